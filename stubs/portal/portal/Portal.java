/*
 * Stand-in for the exam authority's portal (http://203.0.113.10), which can't be had here: a small
 * server on the JDK's com.sun.net.httpserver that runs in-process on a free loopback port and is
 * named as the HTTP proxy, so Sender's requests for the portal reach it (with the absolute URI).
 * It answers from content.json beside it: by the last segment of the path, the language `l`
 * ("c" Chinese, "e" English) and the `id` or `d` parameter; any other path is the file of that
 * name under stubs/portal; anything unknown is a 404.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Portal implements HttpHandler {
    private static final File DIR = new File("stubs/portal");

    /** The answers by language, then by API name; a test may change them. */
    public final JSONObject content;
    private final HttpServer server;

    private Portal() throws IOException, JSONException {
        content = new JSONObject(new String(Files.readAllBytes(new File(DIR, "content.json").toPath()),
                StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the portal and points the HTTP proxy setting at it. */
    public static Portal start() throws IOException, JSONException {
        Portal portal = new Portal();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(portal.server.getAddress().getPort()));
        return portal;
    }

    /** Stops answering: requests then fail as they would with the portal down. */
    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        try {
            body = answer(path.substring(path.lastIndexOf('/') + 1), params(exchange.getRequestURI().getRawQuery()));
        } catch (JSONException e) {
            body = null;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private byte[] answer(String name, Map<String, String> params) throws IOException, JSONException {
        if (!name.startsWith("api")) {
            File file = new File(DIR, name);
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        JSONObject api = content.optJSONObject(String.valueOf(params.get("l")));
        // The events come with the subjects, so both APIs give the same list.
        Object node = api == null ? null : api.opt(name.equals("apiAllEvent.php") ? "apiAllSubject.php" : name);
        String key = params.containsKey("id") ? params.get("id") : params.get("d");
        if (key != null && node instanceof JSONObject) {
            node = ((JSONObject) node).opt(key);
        }
        return node == null ? null : node.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
