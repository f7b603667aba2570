// Proximity SDK stand-in: posts the places the user is at to the SDK cloud.
package com.ralrelix.internal.placestate;

import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.json.JsonWriteException;
import com.ralrelix.internal.net.api.Endpoints;
import com.ralrelix.internal.net.api.ServiceRequester;
import com.ralrelix.internal.placeevents.visits.PlaceState;
import com.zalsavo.faar.service.ServiceCallback;

import java.util.List;

public final class PlaceStateUploader {
	private final ServiceRequester requester;

	public PlaceStateUploader(ServiceRequester requester) {
		this.requester = requester;
	}

	public void upload(List<PlaceState> places, final ServiceCallback<Void> callback) throws JsonWriteException {
		requester.post(requester.buildUrl(new String[] {Endpoints.PLACE_STATE}), new JsonMapper().writeValueAsString(places),
				new ServiceCallback<String>() {
					@Override
					public void success(String reply) {
						callback.success(null);
					}

					@Override
					public void failure(int statusCode, String message) {
						callback.failure(statusCode, message);
					}
				});
	}
}
