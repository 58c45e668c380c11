/*
 * Keeps one shared instance, created on the first getInstance call, whose only query always
 * answers yes. The context argument is never used, and the instance is created without locking.
 */
package com.priveno.manager;

import android.content.Context;

/**
 * Answers whether ads may be requested for this user. The build carries no consent SDK and shows
 * no consent form, so consent is never required and ad requests are allowed.
 */
public class GoogleMobileAdsConsentManager {
    private static GoogleMobileAdsConsentManager instance;

    private GoogleMobileAdsConsentManager() {
    }

    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager();
        }
        return instance;
    }

    public boolean canRequestAds() {
        return true;
    }
}
