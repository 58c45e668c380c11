/*
 * Asks the server for a player id and, when the reply carries one, stores it as the current user
 * id. Two static Retrofit service proxies are built from NetworkProvider, one from its Firebase
 * client and one from its default client. The lookup here goes through the default one and runs
 * asynchronously.
 */
package network.impl;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.priveno.manager.PlayerDataModel;

import java.util.concurrent.ConcurrentHashMap;

import network.NetworkProvider;
import network.services.ServerAnalyticsServices;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServerAnalyticsServicesImpl {
    public final static String LOG_TAG = "SBG.AnalyticsServices";

    private static Gson helperJson = new Gson();
    public static ServerAnalyticsServices apiFirebase = NetworkProvider.getFirebaseClient().create(ServerAnalyticsServices.class);
    /**
     * Both proxies are created once, when the class is first initialized, and every later call
     * reuses them.
     */
    public static ServerAnalyticsServices apiInterface = NetworkProvider.getClient().create(ServerAnalyticsServices.class);

    /**
     * Asynchronous: this returns at once and the result arrives in a Retrofit callback. Only a
     * successful response with a player id updates the stored user id.
     */
    public static void getServerPlayerID(ConcurrentHashMap<String, String> headers, final JsonObject param) {
        Call<JsonObject> call = apiInterface.getPlayerID(headers, param);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // A failed status, an empty body or a body without the playerId key leaves the
                    // stored id unchanged and logs nothing.
                    if (response.isSuccessful() && response.body() != null && response.body().has("playerId")) {
                        String playerId = response.body().get("playerId").getAsString();
                        PlayerDataModel.getInstance().setUserId(playerId);
                    }

                } catch (Exception e) {
                    Log.e(LOG_TAG, "Get Info Player Error: " + e.getMessage());
                    throw e;
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network and conversion failures end up here and are only logged, so the stored
                // user id stays as it was.
                Log.e(LOG_TAG, "Get Player Info Error: " + t.getMessage());
            }
        });
    }
}
