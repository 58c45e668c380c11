// Stands in for the notification SDK's result callback (com.sdk.core.AdUnitIdCallback).
package com.sdk.core;

import org.json.JSONObject;

public interface AdUnitIdCallback {
    void onResult(JSONObject result);
}
