package directory;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the station directory API, which can't be reached from here: an HTTP server on
 * 127.0.0.1 that serves the style tree, the stations of a style and a station's tune-in playlist
 * from directory.json, filtering and paging them as the app asks.
 */
public class DirectoryServer {

    private final HttpServer server;
    private final JsonArray genres;
    private final JsonArray stations;
    /** Every request served, path and query, in order: what the app asked for. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The API key the directory takes; a request with another is refused in the body's statusCode. */
    public volatile String key;

    public DirectoryServer(int port) throws IOException {
        JsonObject data = new Gson().fromJson(new InputStreamReader(
                DirectoryServer.class.getResourceAsStream("directory.json"), StandardCharsets.UTF_8), JsonObject.class);
        genres = data.getAsJsonArray("genres");
        stations = data.getAsJsonArray("stations");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/genre/secondary", exchange -> handle(exchange, "genres"));
        server.createContext("/station/advancedsearch", exchange -> handle(exchange, "stations"));
        server.createContext("/sbin/tunein-station.pls", exchange -> handle(exchange, "playlist"));
        server.start();
    }

    /** The base URL of the API, ending in a slash, as RequestUrlConstant.url_api wants it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, String what) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        int status = 200;
        String type = "application/json;charset=utf-8";
        String body;
        try {
            if (!what.equals("playlist") && !key.equals(query.get("k"))) {
                body = "{\"response\":{\"statusCode\":401,\"statusText\":\"Unauthorized\"}}";
            } else if (what.equals("genres")) {
                body = response("genrelist", "genre", styleTree(Integer.parseInt(query.getOrDefault("parentid", "0"))));
            } else if (what.equals("stations")) {
                body = response("stationlist", "station", stationsOf(query));
            } else {
                type = "audio/x-scpls";
                body = playlist(Integer.parseInt(query.get("id")));
                if (body == null) {
                    status = 404;
                    body = "no station " + query.get("id");
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"response\":{\"statusCode\":400,\"statusText\":\"" + e.getClass().getSimpleName() + "\"}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String response(String listName, String itemName, JsonArray items) {
        JsonObject list = new JsonObject();
        list.add(itemName, items);
        JsonObject data = new JsonObject();
        data.add(listName, list);
        JsonObject response = new JsonObject();
        response.addProperty("statusCode", 200);
        response.addProperty("statusText", "Ok");
        response.add("data", data);
        JsonObject root = new JsonObject();
        root.add("response", response);
        return root.toString();
    }

    /** The styles under parentId with their sub-styles and station counts. */
    private JsonArray styleTree(int parentId) {
        JsonArray tree = new JsonArray();
        for (JsonElement element : genres) {
            JsonObject genre = element.getAsJsonObject();
            if (genre.get("parentid").getAsInt() == parentId) {
                int id = genre.get("id").getAsInt();
                JsonArray children = styleTree(id);
                JsonObject style = new JsonObject();
                style.addProperty("id", id);
                style.addProperty("name", genre.get("name").getAsString());
                style.addProperty("count", countStations(id));
                style.addProperty("haschildren", children.size() > 0);
                style.addProperty("parentid", parentId);
                if (children.size() > 0) {
                    JsonObject genreList = new JsonObject();
                    genreList.add("genre", children);
                    style.add("genrelist", genreList);
                }
                tree.add(style);
            }
        }
        return tree;
    }

    private int countStations(int genreId) {
        int count = 0;
        for (JsonElement station : stations) {
            if (inStyle(station.getAsJsonObject(), genreId)) {
                count++;
            }
        }
        return count;
    }

    /** A station is in a style when one of its genres is that style or one of its sub-styles. */
    private boolean inStyle(JsonObject station, int genreId) {
        if (genreId == 0) {
            return true;
        }
        for (JsonElement element : genres) {
            JsonObject genre = element.getAsJsonObject();
            int id = genre.get("id").getAsInt();
            if (id == genreId && hasGenre(station, genre.get("name").getAsString())
                    || genre.get("parentid").getAsInt() == genreId && inStyle(station, id)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasGenre(JsonObject station, String name) {
        for (String key : new String[]{"genre", "genre2", "genre3", "genre4", "genre5"}) {
            if (station.has(key) && station.get(key).getAsString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The stations of genre_id (0 for all) with media type mt, from offset for count rows of "offset,count". */
    private JsonArray stationsOf(Map<String, String> query) {
        int genreId = Integer.parseInt(query.getOrDefault("genre_id", "0"));
        String mt = query.get("mt");
        String[] limit = query.getOrDefault("limit", "0,500").split(",");
        int offset = limit.length > 1 ? Integer.parseInt(limit[0]) : 0;
        int count = Integer.parseInt(limit[limit.length - 1]);
        JsonArray page = new JsonArray();
        int matched = 0;
        for (JsonElement element : stations) {
            JsonObject station = element.getAsJsonObject();
            if ((mt == null || mt.equals(station.get("mt").getAsString())) && inStyle(station, genreId)) {
                if (matched >= offset && page.size() < count) {
                    JsonObject row = station.deepCopy();
                    row.remove("streams");
                    page.add(row);
                }
                matched++;
            }
        }
        return page;
    }

    /** The station's stream URLs as a .pls playlist, or null for an unknown station. */
    private String playlist(int id) {
        for (JsonElement element : stations) {
            JsonObject station = element.getAsJsonObject();
            if (station.get("id").getAsInt() == id) {
                JsonArray streams = station.getAsJsonArray("streams");
                StringBuilder pls = new StringBuilder("[playlist]\nnumberofentries=" + streams.size() + "\n");
                for (int i = 0; i < streams.size(); i++) {
                    pls.append("File").append(i + 1).append('=').append(streams.get(i).getAsString()).append('\n');
                    pls.append("Title").append(i + 1).append('=').append(station.get("name").getAsString()).append('\n');
                    pls.append("Length").append(i + 1).append("=-1\n");
                }
                return pls.append("Version=2\n").toString();
            }
        }
        return null;
    }
}
