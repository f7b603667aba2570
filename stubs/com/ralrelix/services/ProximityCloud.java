// Stand-in for the proximity SDK's cloud, on this machine: answers transmitter lookups from the
// transmitters it holds (404 with a JSON error for an unknown payload) and keeps every posted body by path.
package com.ralrelix.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProximityCloud implements HttpHandler {
	/** Lookup JSON of each transmitter by its payload. */
	public final Map<String, String> transmitters = new ConcurrentHashMap<String, String>();
	public final Map<String, List<String>> posted = new ConcurrentHashMap<String, List<String>>();
	private final HttpServer server;

	public ProximityCloud(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String reply = "{}";
		if ("GET".equals(exchange.getRequestMethod())) {
			String payload = path.substring(path.lastIndexOf('/') + 1);
			reply = transmitters.get(payload);
			if (reply == null) {
				status = 404;
				reply = "{\"code\":404,\"reason\":\"Unknown transmitter " + payload + "\"}";
			}
		} else {
			Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
			posted.putIfAbsent(path, new CopyOnWriteArrayList<String>());
			posted.get(path).add(body.hasNext() ? body.next() : "");
		}
		byte[] bytes = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
