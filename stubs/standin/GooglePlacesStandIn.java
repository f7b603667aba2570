// Stand-in for Google's Places and Geocoding web API (which no run here may reach): a small JSON
// server on 127.0.0.1 over the places and areas of the plain data file stubs/standin/places.json,
// answering nearbysearch, textsearch, autocomplete, queryautocomplete, details, geocode and photo
// with the fields the app reads.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GooglePlacesStandIn implements HttpHandler {
    private static final int PAGE = 20;
    private final JsonArray places;
    private final JsonArray areas;
    private final byte[] photo;
    private final Map<String, Map<String, String>> pages = new HashMap<>();
    private HttpServer server;

    public GooglePlacesStandIn(File dir) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "places.json").toPath()), "UTF-8")).getAsJsonObject();
        places = data.getAsJsonArray("places");
        areas = data.getAsJsonArray("areas");
        photo = Files.readAllBytes(new File(dir, "photo.png").toPath());
    }

    /** Starts on an ephemeral port of 127.0.0.1 and returns the API base URL (ending in /maps/api/). */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/maps/api/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/maps/api/".length());
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JsonObject answer = new JsonObject();
        // Any non-empty key passes in this stub, while Google also answers REQUEST_DENIED for a
        // key that is not valid.
        if (!q.containsKey("key") || q.get("key").isEmpty()) {
            answer.addProperty("status", "REQUEST_DENIED");
        } else if (path.equals("place/photo")) {
            if (find("photo_reference", q.get("photoreference")) != null) {
                // The PNG is sent at once and neither maxwidth nor maxheight is needed; Google's
                // photo request needs one of them and answers with a redirect to the image.
                send(exchange, 200, "image/png", photo);
                return;
            }
            send(exchange, 404, "text/plain", "no such photo".getBytes("UTF-8"));
            return;
        } else if (path.equals("place/nearbysearch/json") || path.equals("place/textsearch/json")) {
            search(q, answer);
        } else if (path.equals("place/autocomplete/json") || path.equals("place/queryautocomplete/json")) {
            JsonArray predictions = new JsonArray();
            String input = q.containsKey("input") ? q.get("input").toLowerCase(Locale.US) : "";
            for (JsonElement e : "(cities)".equals(q.get("types")) ? new JsonArray() : places) {
                String description = text(e, "name") + ", " + text(e, "vicinity");
                // Predictions carry only a description here, while Google's also carry place_id,
                // terms and matched substrings.
                if (!input.isEmpty() && description.toLowerCase(Locale.US).contains(input)) predictions.add(prediction(description));
            }
            for (JsonElement e : areas)
                if (!input.isEmpty() && text(e, "formatted_address").toLowerCase(Locale.US).contains(input))
                    predictions.add(prediction(text(e, "formatted_address")));
            answer.add("predictions", predictions);
            answer.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        } else if (path.equals("place/details/json")) {
            JsonObject place = find("reference", q.get("reference"));
            if (place == null) place = find("place_id", q.get("placeid"));
            if (place != null) answer.add("result", place);
            answer.addProperty("status", place == null ? "NOT_FOUND" : "OK");
        } else if (path.equals("geocode/json")) {
            JsonArray results = new JsonArray();
            String address = q.containsKey("address") ? q.get("address").replace('+', ' ').trim().toLowerCase(Locale.US) : "";
            for (JsonElement e : areas)
                if (!address.isEmpty() && text(e, "formatted_address").toLowerCase(Locale.US).contains(address)) results.add(e);
            answer.add("results", results);
            answer.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        } else {
            send(exchange, 404, "text/plain", "unknown API".getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes("UTF-8"));
    }

    /** Nearby or text search: places within the radius that match the words and types, a page at a time. */
    private synchronized void search(Map<String, String> q, JsonObject answer) {
        int from = 0;
        if (q.containsKey("pagetoken") && !pages.containsKey(q.get("pagetoken"))) {
            answer.addProperty("status", "INVALID_REQUEST");
            return;
        } else if (q.containsKey("pagetoken")) {
            from = Integer.parseInt(q.get("pagetoken").split("-")[1]);
            q = pages.get(q.get("pagetoken"));
        }
        String words = q.containsKey("query") ? q.get("query") : q.get("keyword");
        String[] location = q.containsKey("location") ? q.get("location").split(",") : null;
        final double lat = location == null ? 0 : Double.parseDouble(location[0]);
        final double lng = location == null ? 0 : Double.parseDouble(location[1]);
        // No location is needed here and a radius still filters under rankby=distance; Google's
        // nearby search needs a location and refuses a radius together with rankby=distance.
        double radius = q.containsKey("radius") ? Double.parseDouble(q.get("radius")) : Double.MAX_VALUE;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : places) {
            JsonObject place = e.getAsJsonObject();
            if (location != null && distance(place, lat, lng) > radius) continue;
            if (!matches(place, words) || (q.containsKey("types") && !matchesType(place, q.get("types").split("\\|"))))
                continue;
            found.add(place);
        }
        if (location != null && "distance".equals(q.get("rankby")))
            found.sort(Comparator.comparingDouble(p -> distance(p, lat, lng)));
        JsonArray results = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + PAGE); i++) results.add(found.get(i));
        answer.add("results", results);
        // Tokens here work at once and come for every further page; Google's token becomes valid
        // only after a short delay, and its results stop after three pages of twenty.
        if (from + PAGE < found.size()) {
            String token = pages.size() + "-" + (from + PAGE);
            pages.put(token, q);
            answer.addProperty("next_page_token", token);
        }
        answer.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
    }

    private static boolean matches(JsonObject place, String words) {
        if (words == null || words.trim().isEmpty()) return true;
        String hay = (text(place, "name") + " " + text(place, "vicinity") + " " + place.get("types")).toLowerCase(Locale.US);
        for (String word : words.toLowerCase(Locale.US).split("[+\\s]+"))
            if (!word.isEmpty() && hay.contains(word)) return true;
        return false;
    }

    private static boolean matchesType(JsonObject place, String[] types) {
        for (JsonElement t : place.getAsJsonArray("types"))
            for (String type : types)
                if (t.getAsString().equals(type)) return true;
        return false;
    }

    /** Metres between the place and the point. */
    private static double distance(JsonObject place, double lat, double lng) {
        JsonObject at = place.getAsJsonObject("geometry").getAsJsonObject("location");
        double dLat = Math.toRadians(at.get("lat").getAsDouble() - lat), dLng = Math.toRadians(at.get("lng").getAsDouble() - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(at.get("lat").getAsDouble())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject find(String field, String value) {
        if (value == null || value.isEmpty()) return null; // no place has an empty reference or id
        for (JsonElement e : places) {
            JsonObject place = e.getAsJsonObject();
            if (value.equals(text(place, field))) return place;
            if (place.has("photos"))
                for (JsonElement ph : place.getAsJsonArray("photos"))
                    if (value.equals(text(ph, field))) return place;
        }
        return null;
    }

    private static String text(JsonElement e, String field) {
        JsonElement v = e.getAsJsonObject().get(field);
        return v == null || !v.isJsonPrimitive() ? "" : v.getAsString();
    }

    private static JsonObject prediction(String description) {
        JsonObject p = new JsonObject();
        p.addProperty("description", description);
        return p;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
