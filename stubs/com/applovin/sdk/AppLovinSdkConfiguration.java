// Stands in for AppLovin's AppLovinSdkConfiguration: the server never answered, so the country is unknown ("").
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public String getCountryCode() {
        return "";
    }
}
