/*
 * Declares the Retrofit endpoints used for analytics and player data. They read audience and
 * player info, post traffic source data, log level, purchase and ad events, and rename the player.
 * Others read and update a leaderboard or create a player id. Each method returns an unsent Call,
 * which the caller must execute or enqueue. Every endpoint except getPlayerID carries the same
 * fixed pn, p and Content-Type headers, while getPlayerID takes its headers at call time instead.
 */
package network.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ServerAnalyticsServices {

    @Headers({ "pn: com.example.game", "p: 1", "Content-Type: application/json" })
    @GET("v4/games/players/audiencewelfare")
    Call<JsonObject> getAudienceAds(@Query("playerId") String playerId);

    @Headers({ "pn: com.example.game", "p: 1", "Content-Type: application/json" })
    @GET("playerInfo")
    Call<JsonObject> getPlayerInfo(@Query("playerId") String playerId);

    /**
     * The playerId fills the path segment and is URL-encoded by Retrofit, while the JSON body is
     * written by the client's converter.
     */
    @Headers({ "pn: com.example.game", "p: 1", "Content-Type: application/json" })
    @POST("v4/analytics/trafficsource/{playerId}")
    Call<JsonObject> pushUserSourceAdsInfo(
            @Path("playerId") String playerId,
            @Body JsonObject body);

    // log level events
    @Headers({ "pn: com.example.game", "p: 1", "Content-Type: application/json" })
    @POST("v4/eventlog/level")
    Call<JsonArray> logInfoLevel(@Body JsonObject body);

    // log iap events
    @Headers({ "pn: com.example.game", "p: 1", "Content-Type: application/json" })
    @POST("v4/eventlog/iap")
    Call<JsonArray> logInfoIAP(@Body JsonObject body);

    /**
     * Like the level and purchase logs, this expects a JSON array in reply, unlike the other
     * endpoints here, which return objects or nothing.
     */
    @Headers({ "pn: com.example.game", "p: 1", "Content-Type: application/json" })
    @POST("v4/eventlog/ad")
    Call<JsonArray> pushInfoAds(@Body JsonObject body);

    // CHANGE NAME PLAYER
    @Headers({ "pn: com.example.game", "p: 1", "Content-Type: application/json" })
    @POST("v3/games/players/name")
    Call<Void> changeNamePlayer(@Body JsonObject body);

    // get top players
    @Headers({ "pn: com.example.game", "p: 1", "app-version:4.4.30.4117", "Content-Type: application/json" })

    @GET("v3/games/leaderboards/2342393/scopes/frozen")
    Call<JsonObject> getTopPlayerGlobal(@Query("limit") String limit,
                                        @Query("aboveCount") String aboveCount,
                                        @Query("belowCount") String belowCount,
                                        @Query("playerId") String playerId);

    /**
     * Like the global read above, this takes limit, aboveCount and belowCount as strings sent as
     * query parameters, and Retrofit leaves any null one out of the URL.
     */
    @Headers({ "pn: com.example.game", "p: 1", "app-version:4.4.30.4117", "Content-Type: application/json" })

    @GET("v3/games/leaderboards/2342393/scopes/frozen/friend")
    Call<JsonObject> getTopPlayerFriend(@Query("limit") String limit,
                                        @Query("aboveCount") String aboveCount,
                                        @Query("belowCount") String belowCount,
                                        @Query("playerId") String playerId);

    /**
     * Differs from the friend read only in its last path segment, and only these three reads also
     * send the app-version header.
     */
    @Headers({ "pn: com.example.game", "p: 1", "app-version:4.4.30.4117", "Content-Type: application/json" })

    @GET("v3/games/leaderboards/2342393/scopes/frozen/country")
    Call<JsonObject> getTopPlayerCountry(@Query("limit") String limit,
                                        @Query("aboveCount") String aboveCount,
                                        @Query("belowCount") String belowCount,
                                        @Query("playerId") String playerId);

    /**
     * Posts a score to the same leaderboard id that the three reads query.
     */
    @Headers({ "pn: com.example.game", "p: 1", "Content-Type: application/json" })
    @POST("v3/games/leaderboards/2342393/update")
    Call<JsonObject> pushScore(@Body JsonObject params);

    /**
     * The caller's map supplies all of this request's headers, and Retrofit rejects a null map or
     * a null key in it.
     */
    @POST("v3/games/players")
    Call<JsonObject> getPlayerID(@HeaderMap ConcurrentHashMap<String, String> headers, @Body JsonObject params);

}
