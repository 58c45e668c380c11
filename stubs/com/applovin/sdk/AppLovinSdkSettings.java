// Stands in for AppLovin's AppLovinSdkSettings: holds the user identifier.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private String userIdentifier;

    AppLovinSdkSettings() {
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }
}
