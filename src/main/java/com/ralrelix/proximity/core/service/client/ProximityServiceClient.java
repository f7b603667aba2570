/*
 * Sends the two proximity service calls without blocking. Each method wraps its request in a new
 * task whose submit, from RequestTask, runs the HTTP exchange on the default thread pool. Both
 * methods return at once, and the callback fires later from a pool thread.
 */
package com.ralrelix.proximity.core.service.client;

import com.ralrelix.android.converter.JsonMessageConverter;
import com.ralrelix.proximity.core.service.task.ServiceUrls;
import com.ralrelix.proximity.ProximityCallback;
import com.ralrelix.proximity.core.service.protocol.EmptyResponse;
import com.ralrelix.proximity.core.service.protocol.PostSightingsRequest;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersRequest;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersResponse;
import com.ralrelix.proximity.core.service.task.PostSightingsTask;
import com.ralrelix.proximity.core.service.task.ResolveTransmittersTask;

import org.springframework.web.client.RestTemplate;

public final class ProximityServiceClient {	
	private RestTemplate restTemplate;
	private ServiceUrls requestConfig;
	
	public ProximityServiceClient(RestTemplate restTemplate, ServiceUrls requestConfig, JsonMessageConverter jsonMessageConverter) {
		this.restTemplate = restTemplate;
		this.requestConfig = requestConfig;
		// Changes the caller's RestTemplate; building two clients on one template appends the
		// converter twice.
		this.restTemplate.getMessageConverters().add(jsonMessageConverter);
	}
	
	public final void postSightings(PostSightingsRequest request, ProximityCallback<EmptyResponse> callback){
		// Each call gets a fresh task bound to the same URL config; exceptions thrown during the
		// exchange reach callback.failure.
		new PostSightingsTask(requestConfig).submit(request, callback, restTemplate);
	}
	
	public final void resolveTransmitters(ResolveTransmittersRequest request, ProximityCallback<ResolveTransmittersResponse> callback){
		new ResolveTransmittersTask(requestConfig).submit(request, callback, restTemplate);
	}
}
