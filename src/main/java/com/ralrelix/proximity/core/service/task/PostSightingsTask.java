/*
 * Sends a sightings request as the body of a POST to the sightings URL. The HTTP status decides
 * the outcome: success gets the decoded body, and any other returned status gets failure. It runs
 * inside the runnable built by RequestTask.submit, which reports thrown exceptions as failures.
 */
package com.ralrelix.proximity.core.service.task;

import com.ralrelix.internal.InternalUtils;
import com.ralrelix.proximity.core.service.task.ServiceUrls;
import com.ralrelix.logging.Logger;
import com.ralrelix.proximity.ProximityCallback;
import com.ralrelix.proximity.core.service.protocol.EmptyResponse;
import com.ralrelix.proximity.core.service.protocol.PostSightingsRequest;

import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class PostSightingsTask extends RequestTask<PostSightingsRequest, EmptyResponse> {
	private static final Logger logger = InternalUtils.getLogger(PostSightingsTask.class.getName());

	public PostSightingsTask(ServiceUrls requestContext) {
		super(requestContext);
	}

	/**
	 * @see com.ralrelix.proximity.core.service.task.RequestTask#execute(Object,
	 *      ProximityCallback, RestTemplate)
	 */
	@Override
	public final void execute(PostSightingsRequest t, ProximityCallback<EmptyResponse> callback,
			RestTemplate restTemplate) {
		String url = urls.sightingsUrl();
		
		// Empty headers, so the body's encoding is left to the RestTemplate's message converters.
		HttpEntity<PostSightingsRequest> requestEntity = new HttpEntity<PostSightingsRequest>(t, new HttpHeaders());

		// The empty map supplies no URI template variables, so the URL is used as given.
		ResponseEntity<EmptyResponse> response = restTemplate.exchange(url, HttpMethod.POST, requestEntity,
				EmptyResponse.class, new HashMap<String, Object>());

		// Only 200 counts as success; a 204 reply, for example, reaches failure as (204, "No
		// Content").
		if (response.getStatusCode() == HttpStatus.OK) {
			EmptyResponse postSightingResponse = response.getBody();
			callback.success(postSightingResponse);
		}
		else {
			callback.failure(response.getStatusCode().value(), response.getStatusCode().getReasonPhrase());
		}
	}
}
