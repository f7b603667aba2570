// Stand-in for Facebook's Graph web API (graph.facebook.com, which no run here may reach): a small
// JSON server on 127.0.0.1 answering GET /{user-id}/friends for the account given to the Session
// stand-in, with that account's access token only: the account's "friends" field (a list of
// {"id", "name"} maps). Anything else is an error, as Graph answers it.
package com.facebook;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;

public class GraphStandIn implements HttpHandler {

    /** Starts on an ephemeral port of 127.0.0.1 and returns the Graph base URL (ending in /). */
    public String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getQuery();
        Object answer;
        int status = 200;
        // A query that merely contains the token passes here; Graph checks the token itself.
        if (Session.user == null || query == null || !query.contains("access_token=" + Session.userToken)) {
            status = 400;
            // Graph's error object also carries type and code fields; here it holds only a
            // message.
            answer = Collections.singletonMap("error", Collections.singletonMap("message", "An active access token must be used."));
        } else if (path.equals("/" + Session.user.getId() + "/friends")) {
            Object friends = Session.user.getProperty("friends");
            answer = Collections.singletonMap("data", friends == null ? new ArrayList<Object>() : friends);
        } else {
            status = 400;
            answer = Collections.singletonMap("error", Collections.singletonMap("message", "Unsupported get request."));
        }
        byte[] body = new Gson().toJson(answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
