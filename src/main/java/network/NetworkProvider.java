/*
 * Lazily creates two Retrofit instances with a Gson converter and returns the same one on every
 * later call. synchronized keeps two threads from building one twice. Each property is read only
 * on the first call, so setting it later has no effect.
 */
package network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients once each. Base URLs come from the system properties
 * game.server.url and game.firebase.url and default to this machine.
 */
public class NetworkProvider {
    private static final String DEFAULT_URL = "http://localhost:8080/";

    private static Retrofit client;
    private static Retrofit firebaseClient;

    public static synchronized Retrofit getClient() {
        if (client == null) {
            client = build(System.getProperty("game.server.url", DEFAULT_URL));
        }
        return client;
    }

    public static synchronized Retrofit getFirebaseClient() {
        if (firebaseClient == null) {
            firebaseClient = build(System.getProperty("game.firebase.url", DEFAULT_URL));
        }
        return firebaseClient;
    }

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so property values must keep
     * one.
     */
    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
