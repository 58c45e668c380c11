// Stands in for AppLovin's AppLovinSdkSettings: there is no AppLovin server to tell the user identifier.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setUserIdentifier(String userIdentifier) {
    }
}
