// Stands in for Firebase Messaging's message (com.google.firebase.messaging.RemoteMessage): a is the raw bundle, b the data map built from it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public class RemoteMessage {
    public Bundle a;
    public Map<String, String> b;

    public RemoteMessage(Bundle bundle) {
        this.a = bundle;
    }
}
