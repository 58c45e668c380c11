// Stands in for what Google Mobile Ads' full-screen ads (app open, interstitial, rewarded) share: loads and shows without network, reporting what a watched ad reports.
package com.google.android.gms.ads;

import android.app.Activity;

public abstract class FullScreenAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
        responseInfo = new ResponseInfo(new AdapterResponseInfo(getClass().getName()));
    }

    /** Answers the load on the main looper: the ad, or "no fill" while MobileAds.testNoFill is on. */
    protected static <T extends FullScreenAd> void load(T ad, AdLoadCallback<T> callback) {
        MobileAds.onMain(() -> {
            if (MobileAds.noFill) {
                callback.onAdFailedToLoad(MobileAds.noFillError());
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    /**
     * On the main looper: shown, impression, paid event, then the reward (if any); dismissed
     * follows in a later message. An ad shows once; showing it again fails to show.
     */
    protected void show(Activity activity, Runnable reward) {
        boolean again = shown;
        shown = true;
        MobileAds.onMain(() -> {
            if (again) {
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                            new AdError(1, "The ad has already been shown.", MobileAds.ERROR_DOMAIN));
                }
                return;
            }
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdShowedFullScreenContent();
                fullScreenContentCallback.onAdImpression();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(new AdValue(0, "USD", 0));
            }
            if (reward != null) {
                reward.run();
            }
            // The dismissal is posted right after showing; Google Mobile Ads reports it only when
            // the user closes the ad.
            MobileAds.onMain(() -> {
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdDismissedFullScreenContent();
                }
            });
        });
    }
}
