// Proximity SDK stand-in: job that reports this client (device, push destination and token) to the SDK cloud.
package com.ralrelix.internal.client;

import android.content.Context;

import com.ralrelix.android.retry.PeriodicTask;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.KeyValueStore;
import com.ralrelix.internal.net.api.Endpoints;
import com.ralrelix.internal.push.PushManager;
import com.ralrelix.internal.rest.api.ServerProtocol;

import java.util.HashMap;
import java.util.Map;

public final class ClientService extends PeriodicTask {
	private final String destination;
	private final Map<String, String> deviceInfo;
	private final ServerProtocol protocol;
	private final PushManager pushManager;

	public ClientService(Context context, KeyValueStore store, Clock clock, String destination, Map<String, String> deviceInfo,
			ServerProtocol protocol, PushManager pushManager) {
		super(store, clock, "ClientService");
		this.destination = destination;
		this.deviceInfo = deviceInfo;
		this.protocol = protocol;
		this.pushManager = pushManager;
	}

	@Override
	public void doWork() throws Exception {
		Map<String, String> client = new HashMap<String, String>(deviceInfo);
		client.put("destination", destination);
		client.put("pushToken", pushManager.getToken());
		protocol.post(Endpoints.CLIENTS, client);
	}
}
