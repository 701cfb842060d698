package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Stand-in for the app's backend server (not available here): the JDK's HTTP server on a loopback
 * port, state in memory. Each endpoint is registered by the last segment of its path, so the app's
 * URLs keep their paths whatever host they name. Every request is logged; an unknown path gets 404.
 * Backend registers the endpoints; run alone: java backend.Backend [port].
 */
public class BackendServer {

    /** One request as the endpoint sees it: its path, and its fields from the query, a form or a JSON body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public JsonObject json = new JsonObject();

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String get(String name) {
            return fields.get(name);
        }
    }

    /** Answers one path; the returned object is sent as JSON. */
    public interface Endpoint {
        Object handle(Request request);
    }

    private static final Logger LOG = Logger.getLogger("backend");
    private final Gson gson = new Gson();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private HttpServer server;

    public void register(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        LOG.info("backend stand-in listening on " + baseUrl());
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path);
        readFields(request, exchange.getRequestURI().getRawQuery(), exchange);
        String name = path.substring(path.lastIndexOf('/') + 1);
        Endpoint endpoint = endpoints.get(name);
        LOG.info(request.method + " " + path + " " + request.fields);
        int status = 200;
        String body;
        if (endpoint == null) {
            status = 404;
            body = "{\"success\":false,\"message\":\"not found\"}";
        } else {
            try {
                body = gson.toJson(endpoint.handle(request));
            } catch (RuntimeException e) {
                status = 500;
                body = gson.toJson(Map.of("success", false, "message", String.valueOf(e)));
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void readFields(Request request, String query, HttpExchange exchange) throws IOException {
        readForm(request, query);
        String body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.isEmpty()) {
            return;
        }
        if (type != null && type.contains("json") || body.startsWith("{")) {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject()) {
                request.json = element.getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : request.json.entrySet()) {
                    JsonElement v = e.getValue();
                    request.fields.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else {
            readForm(request, body);
        }
    }

    private static void readForm(Request request, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            request.fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
