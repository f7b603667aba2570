// Proximity SDK stand-in: builds URLs on the SDK cloud's base and posts JSON bodies to them.
package com.ralrelix.internal.net.api;

import com.zalsavo.faar.service.ServiceCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class ServiceRequester {
	private final String baseUrl;

	public ServiceRequester(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String buildUrl(String[] parts) {
		StringBuilder b = new StringBuilder(baseUrl);
		for (String part : parts) {
			b.append('/').append(part);
		}
		return b.toString();
	}

	/** Posts the body and reports the reply on the callback before returning. */
	public void post(String url, String body, ServiceCallback<String> callback) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			int code = c.getResponseCode();
			if (code / 100 != 2) {
				callback.failure(code, c.getResponseMessage());
				return;
			}
			try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
				callback.success(s.useDelimiter("\\A").hasNext() ? s.next() : "");
			}
		} catch (IOException e) {
			callback.failure(-1, e.getMessage());
		}
	}
}
