/*
 * Stand-in for the Google Places web service, which cannot be reached here. A small HTTP server on
 * 127.0.0.1 (a free port) that serves nearbysearch/json, details/json and photo under
 * /maps/api/place/ from the made-up places in stubs/places/places.json and the images in
 * stubs/places/photos/. The tests and the start run it in-process and point
 * DataFetchServices.base_url at baseUrl().
 */
package places;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacesServer {
    private static final String PREFIX = "/maps/api/place/";
    private static final int MAX_RADIUS = 50000;
    private static final int MAX_RESULTS = 20;
    private static final String ICON = "icon_generic";

    private final ServerSocket serverSocket;
    private final List<JsonObject> places = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();

    private PlacesServer(File dir) throws IOException {
        JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(new File(dir, "places.json").toPath()), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement place : data.getAsJsonArray("places")) {
            places.add(place.getAsJsonObject());
        }
        for (File photo : new File(dir, "photos").listFiles()) {
            photos.put(photo.getName().replace(".png", ""), Files.readAllBytes(photo.toPath()));
        }
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Loads stubs/places (relative to the project root) and starts serving. */
    public static PlacesServer start() throws IOException {
        final PlacesServer server = new PlacesServer(new File("stubs/places"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        }, "places-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + PREFIX;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread handler = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handle(socket);
                    }
                });
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Reads one request (GET or POST; a POST body is read and ignored) and answers it. */
    private void handle(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            int contentLength = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    contentLength = Integer.parseInt(header.substring(15).trim());
                }
            }
            in.readNBytes(contentLength);

            String[] parts = requestLine.split(" ");
            String target = parts.length > 1 ? parts[1] : "";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> params = params(q < 0 ? "" : target.substring(q + 1));

            OutputStream out = s.getOutputStream();
            // The key parameter is never checked here, whereas the real Places service refuses a
            // request without a valid key with REQUEST_DENIED.
            if (path.equals(PREFIX + "nearbysearch/json")) {
                respond(out, "200 OK", "application/json; charset=utf-8", nearbySearch(params).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(PREFIX + "details/json")) {
                respond(out, "200 OK", "application/json; charset=utf-8", details(params).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(PREFIX + "photo")) {
                photo(out, params);
            } else {
                respond(out, "404 Not Found", "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no HTTP request
        }
    }

    /**
     * Nearby search: location is required; without rankby=distance a radius is required too, with
     * it no radius is allowed and a keyword or a type is. Places are kept by type (any of the
     * values split on |), keyword (in the name, address or types) and distance, then ranked by
     * rating, or by distance for rankby=distance.
     */
    JsonObject nearbySearch(Map<String, String> params) {
        final double[] location = location(params.get("location"));
        String type = params.get("type");
        String keyword = params.get("keyword");
        boolean byDistance = "distance".equals(params.get("rankby"));
        String radiusText = params.get("radius");
        if (location == null
                || (byDistance && (radiusText != null || (type == null && keyword == null)))
                || (!byDistance && (radiusText == null || !radiusText.matches("\\d+(\\.\\d+)?")))) {
            return status("INVALID_REQUEST");
        }
        double radius = byDistance ? MAX_RADIUS : Math.min(Double.parseDouble(radiusText), MAX_RADIUS);

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : places) {
            // Here keyword is matched as a plain substring of name, vicinity and types; the real
            // service matches it against all the content it has indexed for a place.
            if (distance(place, location) <= radius && hasType(place, type) && hasKeyword(place, keyword)) {
                found.add(place);
            }
        }
        if (byDistance) {
            found.sort(Comparator.comparingDouble(place -> distance(place, location)));
        } else {
            // Without rankby=distance this stub ranks by rating alone; the real service ranks by
            // prominence, which is not rating alone.
            found.sort(Comparator.comparingDouble((JsonObject place) -> place.get("rating").getAsDouble()).reversed());
        }

        JsonArray results = new JsonArray();
        // At most 20 results are returned, with no next_page_token, unlike the real nearby search,
        // which offers further pages of 20, up to 60 results.
        for (JsonObject place : found.subList(0, Math.min(found.size(), MAX_RESULTS))) {
            JsonObject result = summary(place);
            if (place.has("photos")) {
                // a search result carries one photo, as the real service's do
                JsonArray first = new JsonArray();
                first.add(photoEntry(place.getAsJsonArray("photos").get(0).getAsString()));
                result.add("photos", first);
            }
            results.add(result);
        }
        JsonObject answer = status(results.size() == 0 ? "ZERO_RESULTS" : "OK");
        answer.add("html_attributions", new JsonArray());
        answer.add("results", results);
        return answer;
    }

    /** Place details by placeid: INVALID_REQUEST without one, NOT_FOUND for an unknown one. */
    JsonObject details(Map<String, String> params) {
        String placeId = params.get("placeid");
        if (placeId == null) {
            return status("INVALID_REQUEST");
        }
        for (JsonObject place : places) {
            if (place.get("place_id").getAsString().equals(placeId)) {
                JsonObject result = summary(place);
                for (String key : Arrays.asList("formatted_address", "formatted_phone_number", "website")) {
                    if (place.has(key)) {
                        result.add(key, place.get(key));
                    }
                }
                if (place.has("weekday_text")) {
                    result.getAsJsonObject("opening_hours").add("weekday_text", place.get("weekday_text"));
                }
                if (place.has("photos")) {
                    JsonArray all = new JsonArray();
                    for (JsonElement reference : place.getAsJsonArray("photos")) {
                        all.add(photoEntry(reference.getAsString()));
                    }
                    result.add("photos", all);
                }
                JsonObject answer = status("OK");
                answer.add("html_attributions", new JsonArray());
                answer.add("result", result);
                return answer;
            }
        }
        return status("NOT_FOUND");
    }

    /** The image stored for photoreference; maxwidth or maxheight is required. */
    private void photo(OutputStream out, Map<String, String> params) throws IOException {
        byte[] image = photos.get(params.get("photoreference"));
        if (image == null || (params.get("maxwidth") == null && params.get("maxheight") == null)) {
            respond(out, "400 Bad Request", "text/plain", "INVALID_REQUEST".getBytes(StandardCharsets.UTF_8));
        } else {
            // The stored image is sent as it is, whatever maxwidth or maxheight asks for; the real
            // photo service scales the image down to fit them and answers with a redirect to it.
            respond(out, "200 OK", "image/png", image);
        }
    }

    /** The fields that both a search result and a details result carry. */
    private JsonObject summary(JsonObject place) {
        JsonObject result = new JsonObject();
        result.add("place_id", place.get("place_id"));
        result.add("name", place.get("name"));
        result.add("vicinity", place.get("vicinity"));
        JsonObject latLng = new JsonObject();
        latLng.add("lat", place.get("lat"));
        latLng.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", latLng);
        result.add("geometry", geometry);
        result.add("rating", place.get("rating"));
        result.add("types", place.get("types"));
        result.addProperty("icon", baseUrl() + "photo?maxwidth=71&photoreference=" + ICON);
        if (place.has("open_now")) {
            JsonObject openingHours = new JsonObject();
            openingHours.add("open_now", place.get("open_now"));
            result.add("opening_hours", openingHours);
        }
        return result;
    }

    private JsonObject photoEntry(String reference) {
        JsonObject photo = new JsonObject();
        photo.addProperty("photo_reference", reference);
        photo.addProperty("width", 64);
        photo.addProperty("height", 48);
        return photo;
    }

    private static boolean hasType(JsonObject place, String type) {
        if (type == null) {
            return true;
        }
        for (String wanted : type.split("\\|")) {
            for (JsonElement placeType : place.getAsJsonArray("types")) {
                if (placeType.getAsString().equals(wanted)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasKeyword(JsonObject place, String keyword) {
        if (keyword == null) {
            return true;
        }
        String text = (place.get("name").getAsString() + " " + place.get("vicinity").getAsString() + " "
                + place.get("types").toString().replace('_', ' ')).toLowerCase();
        return text.contains(keyword.toLowerCase());
    }

    /** "lat,lng", or null when it is missing or not two numbers. */
    private static double[] location(String text) {
        try {
            String[] latLng = text.split(",");
            return new double[]{Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Haversine distance in metres between the place and the location. */
    private static double distance(JsonObject place, double[] location) {
        double lat1 = Math.toRadians(place.get("lat").getAsDouble());
        double lat2 = Math.toRadians(location[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(location[1] - place.get("lng").getAsDouble());
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        if (!status.equals("OK")) {
            answer.add("results", new JsonArray());
        }
        return answer;
    }

    /** Query parameters; an empty value counts as absent. */
    private static Map<String, String> params(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && eq < pair.length() - 1) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static void respond(OutputStream out, String status, String contentType, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
