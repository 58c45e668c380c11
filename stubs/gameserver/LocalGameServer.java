// Stands in for the game's player server: a local HTTP server that answers POST v3/games/players with a player id, one per distinct request body.
package gameserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LocalGameServer {
    private final HttpServer server;
    /** Player ids by the request body that registered them. */
    private final Map<String, Long> players = new HashMap<>();

    /** Starts on a free port of the loopback address. */
    public LocalGameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v3/games/players", this::players);
        server.start();
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void players(HttpExchange exchange) throws IOException {
        int status = 404;
        String answer = "{}";
        if (exchange.getRequestMethod().equals("POST") && exchange.getRequestURI().getPath().equals("/v3/games/players")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                String key = JsonParser.parseString(body).getAsJsonObject().toString();
                long id;
                synchronized (players) {
                    id = players.computeIfAbsent(key, k -> 1000L + players.size());
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("playerId", id);
                status = 200;
                answer = reply.toString();
            } catch (RuntimeException e) {
                status = 400;
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
