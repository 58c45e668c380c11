/*
 * Checks the player-id request and the traffic-source path of the analytics API against local HTTP
 * servers. answering starts a loopback HttpServer that sends one fixed JSON body and records every
 * request path. servicesAt points a Retrofit client with a Gson converter at that server.
 * awaitPlayerIdOtherThan polls the stored playerId, because getServerPlayerID stores its result on
 * another thread. The first test swaps the static apiInterface for its second server and restores
 * it in finally, so other tests keep the real client.
 */
package network.impl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.priveno.jungleboyadventure.BinoApplication;
import com.priveno.manager.PlayerDataModel;
import com.priveno.manager.SharedPrefsManager;
import com.sun.net.httpserver.HttpServer;

import gameserver.LocalGameServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import network.services.ServerAnalyticsServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class ServerAnalyticsServicesImplTest {

    /** A server that answers every request with the given JSON and keeps the paths asked for. */
    private static HttpServer answering(String json, List<String> paths) throws IOException {
        // Port 0 lets the system pick a free port, which servicesAt reads back through
        // getAddress(). The backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getRawPath());
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The declared length equals the body's byte count, so the client reads exactly this
            // body; close() then ends the exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static ServerAnalyticsServices servicesAt(HttpServer server) {
        // Retrofit rejects a base URL whose path does not end in "/", hence the trailing slash.
        return new Retrofit.Builder().baseUrl("http://localhost:" + server.getAddress().getPort() + "/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ServerAnalyticsServices.class);
    }

    private static void awaitPlayerIdOtherThan(String old) throws InterruptedException {
        // At most 200 checks 25 ms apart, about 5 seconds. On timeout it returns quietly, and the
        // assertion after it reports the failure.
        for (int i = 0; i < 200 && SharedPrefsManager.getInstance().getString("playerId").equals(old); i++) {
            Thread.sleep(25);
        }
    }

    @Test
    public void playerIdFromServerIsStored() throws Exception {
        LocalGameServer server = new LocalGameServer();
        try {
            // Cleared in finally, so later tests don't reach this server's URL.
            System.setProperty("game.server.url", server.baseUrl());
            BinoApplication.currentActivity = Robolectric.setupActivity(Activity.class);
            JsonObject param = new JsonObject();
            param.addProperty("deviceId", "device-a");
            ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
            headers.put("Content-Type", "application/json");

            ServerAnalyticsServicesImpl.getServerPlayerID(headers, param);

            awaitPlayerIdOtherThan("");
            // "1000" is the id this LocalGameServer answers with, and it must reach both the prefs
            // and PlayerDataModel.
            assertEquals("1000", SharedPrefsManager.getInstance().getString("playerId"));
            assertEquals("1000", PlayerDataModel.getInstance().getUserId());
        } finally {
            server.stop();
            System.clearProperty("game.server.url");
        }

        // A server that sends the id as a JSON string: the id is the string's text.
        HttpServer textServer = answering("{\"playerId\":\"p-7\"}", new CopyOnWriteArrayList<>());
        ServerAnalyticsServices api = ServerAnalyticsServicesImpl.apiInterface;
        try {
            ServerAnalyticsServicesImpl.apiInterface = servicesAt(textServer);
            // Empty headers and body are enough, since answering returns the same JSON for any
            // request.
            ServerAnalyticsServicesImpl.getServerPlayerID(new ConcurrentHashMap<>(), new JsonObject());

            // Waits for the value to move off the "1000" stored by the first part; a JSON string
            // id must be stored as its text, without quotes.
            awaitPlayerIdOtherThan("1000");
            assertEquals("p-7", SharedPrefsManager.getInstance().getString("playerId"));
        } finally {
            ServerAnalyticsServicesImpl.apiInterface = api;
            textServer.stop(0);
        }
    }

    @Test
    public void trafficSourceIsPostedUnderThePlayersPath() throws Exception {
        List<String> paths = new CopyOnWriteArrayList<>();
        HttpServer server = answering("{}", paths);
        try {
            servicesAt(server).pushUserSourceAdsInfo("1000", new JsonObject()).execute();
            // execute() is synchronous and the handler records the path before it responds, so the
            // path is already here without waiting. The id passed in is the last path segment.
            assertEquals("/v4/analytics/trafficsource/1000", paths.get(0));
        } finally {
            server.stop(0);
        }
    }
}
