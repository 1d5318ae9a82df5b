// Replacement for the Google Drive v3 server, which can't be had here: an in-memory HTTP server on
// 127.0.0.1 that answers the requests DriveServiceHelper sends (a files list filtered by q, create,
// a resumable media update and an alt=media download). It makes its own ids and keeps the bytes sent.
package localdrive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class LocalDriveServer {
    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files/";
    private static final Pattern TERM = Pattern.compile("'(.*)' in parents|(\\w+) = '?(.*?)'?");

    private final HttpServer server;
    private final Map<String, JSONObject> files = new ConcurrentHashMap<>();
    private final Map<String, byte[]> contents = new ConcurrentHashMap<>();

    public LocalDriveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The root URL to hand to Drive.Builder.setRootUrl. */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The bytes Drive holds for a file. */
    public byte[] getContent(String fileId) {
        return contents.get(fileId);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestHeaders().containsKey("X-HTTP-Method-Override")
                    ? exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override") : exchange.getRequestMethod();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = readBody(exchange);
            if (path.equals(FILES) && method.equals("GET")) {
                JSONArray found = new JSONArray();
                for (JSONObject file : files.values()) {
                    // Any term other than a field equality or an in-parents test, such as an or, a
                    // not or a contains, makes this reply 400, and so does a list with no q, where
                    // Drive accepts all of these. Every match comes back in one page with every
                    // stored field, whatever pageSize or fields asks for.
                    if (matches(file, parameter(query, "q"))) {
                        found.put(file);
                    }
                }
                sendJson(exchange, new JSONObject().put("files", found));
            } else if (path.equals(FILES) && method.equals("POST")) {
                JSONObject file = new JSONObject(new String(body, StandardCharsets.UTF_8));
                // Ids here are id1, id2 and so on, counted from the map size, unlike Drive's
                // opaque ids. The reply echoes the sent metadata plus id and trashed, not Drive's
                // default fields.
                String id = "id" + (files.size() + 1);
                file.put("id", id).put("trashed", false);
                files.put(id, file);
                contents.put(id, new byte[0]);
                sendJson(exchange, file);
            } else if (path.startsWith(FILES + "/") && "media".equals(parameter(query, "alt"))) {
                // An unknown id gets 400 here, not Drive's 404, because its null content fails
                // inside send.
                send(exchange, 200, "application/octet-stream", contents.get(path.substring(FILES.length() + 1)));
            } else if (path.startsWith(UPLOAD) && method.equals("PATCH")) {
                String id = path.substring(UPLOAD.length());
                JSONObject metadata = new JSONObject(new String(body, StandardCharsets.UTF_8));
                if (metadata.has("name")) {
                    files.get(id).put("name", metadata.getString("name"));
                }
                exchange.getResponseHeaders().set("Location", getRootUrl() + UPLOAD.substring(1) + id + "?upload_id=" + id);
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (path.startsWith(UPLOAD) && method.equals("PUT")) {
                String id = path.substring(UPLOAD.length());
                contents.put(id, body);
                sendJson(exchange, files.get(id));
            } else {
                send(exchange, 404, "text/plain", ("No route for " + method + " " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean matches(JSONObject file, String q) {
        for (String term : q.split(" and ")) {
            Matcher m = TERM.matcher(term.trim());
            if (!m.matches()) {
                throw new IllegalArgumentException("Unknown term " + term);
            }
            boolean holds = m.group(1) != null
                    ? inParents(file, m.group(1))
                    : String.valueOf(file.opt(m.group(2))).equals(m.group(3));
            if (!holds) {
                return false;
            }
        }
        return true;
    }

    private static boolean inParents(JSONObject file, String parentId) {
        JSONArray parents = file.optJSONArray("parents");
        for (int i = 0; parents != null && i < parents.length(); i++) {
            if (parentId.equals(parents.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static String parameter(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name) && parts.length == 2) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
