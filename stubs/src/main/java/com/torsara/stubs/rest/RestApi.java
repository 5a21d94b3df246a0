/*
 * Stand-in for the platform's REST API, which cannot be had here; RestClient and RestPublisher
 * (com.torsara.utilities.rest, messaging.sender) call it. Listens on http://127.0.0.1:<port>/ and
 * answers in the platform's envelope: {"Success":true,"Result":...} or
 * {"Success":false,"ErrorCode":...,"ErrorMessage":...}.
 * <any base path>/message/send?token=T: POST keeps the posted message (exchange, routingKey, message,
 * correlationId) for T and returns its message; GET returns everything kept for T. A request without
 * a token is refused in the envelope; any other path is 404. GET / is a plain-text page, not JSON.
 */
package com.torsara.stubs.rest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RestApi implements HttpHandler {

    public static final String SEND_MESSAGE = "/message/send";
    private static final String[] MESSAGE_FIELDS = {"exchange", "routingKey", "message", "correlationId"};

    private final ObjectMapper _mapper = new ObjectMapper();
    private final Map<String, ArrayNode> _kept = new HashMap<>();
    private HttpServer _server;

    /** Starts listening on 127.0.0.1 at the port (0: a free one). */
    public RestApi start(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext("/", this);
        _server.start();
        return this;
    }

    public int getPort() {
        return _server.getAddress().getPort();
    }

    /** The base URL; a Configuration's monitoring_endpoint may be this or any path below it ending in '/'. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        if (_server != null) {
            _server.stop(0);
            _server = null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals("/") && method.equals("GET")) {
                respond(exchange, HttpURLConnection.HTTP_OK, "text/plain", "REST API stand-in. GET or POST <base>" + SEND_MESSAGE.substring(1) + "?token=...\n");
            } else if (!path.endsWith(SEND_MESSAGE)) {
                respond(exchange, HttpURLConnection.HTTP_NOT_FOUND, error("NotFound", "No endpoint at " + path + "."));
            } else if (!method.equals("GET") && !method.equals("POST")) {
                respond(exchange, HttpURLConnection.HTTP_BAD_METHOD, error("MethodNotAllowed", method + " is not allowed."));
            } else {
                respond(exchange, HttpURLConnection.HTTP_OK, sendMessage(exchange, method.equals("POST")));
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized ObjectNode sendMessage(HttpExchange exchange, boolean isPost) throws IOException {
        String token = queryParameter(exchange, "token");
        if (token == null || token.isEmpty()) {
            return error("InvalidToken", "A token is required.");
        }
        ArrayNode kept = _kept.get(token);
        if (kept == null) {
            kept = _mapper.createArrayNode();
            _kept.put(token, kept);
        }
        if (!isPost) {
            return success(kept);
        }
        JsonNode posted;
        try {
            posted = _mapper.readTree(exchange.getRequestBody());
        } catch (IOException e) {
            posted = null;
        }
        if (posted == null || !posted.isObject()) {
            return error("InvalidMessage", "The body is not a JSON message.");
        }
        ObjectNode message = kept.addObject();
        for (String field : MESSAGE_FIELDS) {
            message.set(field, posted.get(field));
        }
        return success(message.get("message"));
    }

    private static String queryParameter(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
                if (key.equals(name)) {
                    return equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private ObjectNode success(JsonNode result) {
        ObjectNode envelope = _mapper.createObjectNode();
        envelope.put("Success", true);
        envelope.set("Result", result);
        return envelope;
    }

    private ObjectNode error(String code, String message) {
        ObjectNode envelope = _mapper.createObjectNode();
        envelope.put("Success", false);
        envelope.put("ErrorCode", code);
        envelope.put("ErrorMessage", message);
        return envelope;
    }

    private void respond(HttpExchange exchange, int status, JsonNode body) throws IOException {
        respond(exchange, status, "application/json", _mapper.writeValueAsString(body));
    }

    private static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Usage: RestApi PORT. Runs until the process is ended. */
    public static void main(String[] args) throws Exception {
        final RestApi api = new RestApi().start(Integer.parseInt(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(api::stop));
        System.out.println("REST API stand-in listening on " + api.getUrl());
        Thread.currentThread().join();
    }
}
