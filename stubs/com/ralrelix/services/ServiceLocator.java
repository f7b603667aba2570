// Proximity SDK stand-in: gives the client of the SDK cloud, whose base URL is the system property
// proximity.cloud.url (by default a port on this machine).
package com.ralrelix.services;

import com.ralrelix.android.converter.JsonMessageConverter;
import com.ralrelix.proximity.core.service.client.ProximityServiceClient;
import com.ralrelix.proximity.core.service.task.ServiceUrls;

import org.springframework.web.client.RestTemplate;

public final class ServiceLocator {
	private static final ServiceLocator instance = new ServiceLocator();

	public static ServiceLocator getInstance() {
		return instance;
	}

	public String getBaseUrl() {
		return System.getProperty("proximity.cloud.url", "http://127.0.0.1:8089");
	}

	public ProximityServiceClient getProximityServiceClient() {
		return new ProximityServiceClient(new RestTemplate(), new ServiceUrls(getBaseUrl()), new JsonMessageConverter());
	}
}
