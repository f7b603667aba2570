// Proximity SDK stand-in: an OAuth server's error body.
package com.ralrelix.proximity.core.service.protocol;

import com.google.gson.annotations.SerializedName;

public final class OAuthServerErrorResponse {
	private String error;
	@SerializedName("error_description")
	private String errorDescription;

	public String getError() {
		return error;
	}

	public String getErrorDescription() {
		return errorDescription;
	}
}
