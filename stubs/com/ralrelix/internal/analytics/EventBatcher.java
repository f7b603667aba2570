// Proximity SDK stand-in: queues analytics events as JSON and posts them as one batch on fetch.
package com.ralrelix.internal.analytics;

import com.ralrelix.internal.net.api.ServiceRequester;
import com.zalsavo.faar.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

public final class EventBatcher {
	private final List<String> queue = new ArrayList<String>();
	private final ServiceRequester requester;

	public EventBatcher(ServiceRequester requester) {
		this.requester = requester;
	}

	public synchronized void enqueue(String json) {
		if (json != null) {
			queue.add(json);
		}
	}

	public void fetch(String url, final ServiceCallback<String> callback) {
		final List<String> batch;
		synchronized (this) {
			batch = new ArrayList<String>(queue);
		}
		StringBuilder body = new StringBuilder("[");
		for (String json : batch) {
			body.append(body.length() > 1 ? "," : "").append(json);
		}
		requester.post(url, body.append(']').toString(), new ServiceCallback<String>() {
			@Override
			public void success(String reply) {
				synchronized (EventBatcher.this) {
					queue.removeAll(batch);
				}
				callback.success(reply);
			}

			@Override
			public void failure(int statusCode, String message) {
				callback.failure(statusCode, message);
			}
		});
	}
}
