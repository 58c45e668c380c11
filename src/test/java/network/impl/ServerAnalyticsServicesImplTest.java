package network.impl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.priveno.jungleboyadventure.BinoApplication;
import com.priveno.manager.PlayerDataModel;
import com.priveno.manager.SharedPrefsManager;

import gameserver.LocalGameServer;

import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerAnalyticsServicesImplTest {

    @Test
    public void playerIdFromServerIsStored() throws Exception {
        LocalGameServer server = new LocalGameServer();
        try {
            System.setProperty("game.server.url", server.baseUrl());
            BinoApplication.currentActivity = Robolectric.setupActivity(Activity.class);
            JsonObject param = new JsonObject();
            param.addProperty("deviceId", "device-a");
            ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
            headers.put("Content-Type", "application/json");

            ServerAnalyticsServicesImpl.getServerPlayerID(headers, param);

            for (int i = 0; i < 200 && SharedPrefsManager.getInstance().getString("playerId").isEmpty(); i++) {
                Thread.sleep(25);
            }
            assertEquals("1000", SharedPrefsManager.getInstance().getString("playerId"));
            assertEquals("1000", PlayerDataModel.getInstance().getUserId());
        } finally {
            server.stop();
            System.clearProperty("game.server.url");
        }
    }
}
