/*
 * Turns a JSON OAuth error body into a ServerError. The result carries the generic
 * unknown-auth-failure code and a reason built from the error and its description. A body that
 * fails JSON parsing yields null rather than an exception.
 */
package com.ralrelix.proximity.core.service.protocol.parser;

import com.ralrelix.internal.InternalUtils;
import com.ralrelix.proximity.ProximityServerError;
import com.ralrelix.proximity.core.error.ProximityErrorCode;
import com.ralrelix.proximity.core.error.ProximityException;
import com.ralrelix.proximity.core.service.protocol.OAuthServerErrorResponse;
import com.ralrelix.proximity.core.service.protocol.ServerError;

public class OAuthServerErrorParser implements ServerErrorParser{
	
	@Override
	public ServerError parse(String errorText) {
		OAuthServerErrorResponse result = null;
		try {
			result = InternalUtils.fromJson(errorText, OAuthServerErrorResponse.class);
		} catch (ProximityException e) {
			// Only the JSON parse error code is swallowed, leaving result null; any other
			// ProximityException propagates.
			if(e.getErrorCode().equals(ProximityErrorCode.PROXIMITY_INTERNAL_JSON_PARSE_ERROR)){
				//just accept it
			}else{
				throw e;
			}
		}
		
		ServerError serverError = null;
		if(result != null){
			// For error "invalid_grant" with no description this gives "invalid_grant: null".
			String message = String.format("%s: %s", result.getError(), result.getErrorDescription());
			serverError = new ServerError();
			serverError.setCode(ProximityServerError.PROXIMITY_UNKNOWN_AUTH_FAILURE.getCode());
			serverError.setReason(message);
		}
		return serverError;
	}
}
