// Proximity SDK stand-in: the SDK cloud's REST calls that the session's jobs make.
package com.ralrelix.internal.rest.api;

import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.net.api.ServiceRequester;
import com.ralrelix.internal.session.BlockingCallback;

public final class ServerProtocol {
	private final ServiceRequester requester;

	public ServerProtocol(ServiceRequester requester) {
		this.requester = requester;
	}

	/** Posts the body as JSON to the endpoint; a failed call throws. */
	public void post(String endpoint, Object body) throws Exception {
		BlockingCallback<String> callback = new BlockingCallback<String>();
		requester.post(requester.buildUrl(new String[] {endpoint}), new JsonMapper().writeValueAsString(body), callback);
		callback.getResult();
	}
}
