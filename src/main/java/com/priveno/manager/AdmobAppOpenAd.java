/*
 * Keeps at most one app open ad loaded and shows it when the whole app returns to the foreground.
 * The constructor registers the object with the process lifecycle, so onStart runs on each app
 * start; it picks the game activity and calls showAdIfAvailable, which checks consent, premium, an
 * ad already showing and ad freshness before showing. Loading and showing share the appOpenAd,
 * isLoadingAd, isShowingAd and loadTime fields, and each dismissal or show failure clears the ad
 * and starts the next load. Paid events of a shown ad go to the tracking calls with revenue
 * converted from micros.
 */
package com.priveno.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.priveno.base.AdResponseInfo;
import com.priveno.jungleboyadventure.GameActivity;

import java.util.Date;

/** Utility class for App Open Ads. */
public class AdmobAppOpenAd implements DefaultLifecycleObserver {
    private static final String LOG_TAG = "SBG.AdmobAppOpenAd";
    public boolean isLoadingAd = false;
    public boolean isShowingAd = false;
    /**
     * Epoch milliseconds of the last successful load; stays 0 until an ad has loaded.
     */
    public long loadTime = 0;
    /**
     * Used both as the load context and as the activity the ad is shown in; set by
     * setCurrentActivity or by onStart.
     */
    private Activity currentActivity;
    public AppOpenAd appOpenAd = null;
    private String adUnitId;
    /**
     * Starts false and changes only through setPremium; when true, showAdIfAvailable shows no ad.
     */
    private boolean isPremium = false;
    private boolean canRequestAds = true;

    /** Interface definition for a callback to be invoked when an app open ad is complete. */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    /**
     * Constructor.
     *
     * @param adUnitId is the ad unit ID for App Open ads.
     */
    public AdmobAppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
        // Observing the process lifecycle means onStart fires when the app as a whole comes to the
        // foreground, not on each activity switch.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /** Request an ad. */
    public void loadAd(Context context) {
        // Do not load ad if there is an unused ad or one is already loading.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }

        // Set before the asynchronous load so a second call arriving before a callback returns
        // early; both load callbacks reset it.
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(
                context,
                adUnitId,
                request,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoadingAd = false;
                        // Stamps the load so isAdAvailable can reject ads older than four hours.
                        loadTime = (new Date()).getTime();
                        Log.d(LOG_TAG, "AOA Admob onAdLoaded.");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Only the flag is reset, so a later showAdIfAvailable or dismissal can
                        // start a fresh load.
                        isLoadingAd = false;
                        Log.d(LOG_TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                    }
                });
    }

    /** Check if ad was loaded less than n hours ago. */
    public boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Example: loaded at 1,000,000 ms and checked at 15,400,000 ms with numHours 4 gives a
        // difference of 14,400,000, equal to the 4-hour limit, so the result is false.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        // The null check comes first, so with no ad held the age test is not reached.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public void setCanRequestAds(boolean canRequestAds) {
        this.canRequestAds = canRequestAds;
    }

    public void showAdIfAvailable() {
        // Passes a listener that does nothing, for callers that need no completion signal.
        showAdIfAvailable(
                new OnShowAdCompleteListener() {
                    @Override
                    public void onShowAdComplete() {
                    }
                });
    }

    /** Shows the ad if one isn't already showing. */
    public void showAdIfAvailable(@NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {
        // Each early return calls the listener first, so a caller waiting on it continues even
        // when no ad appears.
        if (!canRequestAds){
            Log.d(LOG_TAG, "This user cancel consent");
            onShowAdCompleteListener.onShowAdComplete();
            return;
        }

        if (isPremium){
            Log.d(LOG_TAG, "This user is premium user");
            onShowAdCompleteListener.onShowAdComplete();
            return;
        }


        if (isShowingAd) {
            Log.d(LOG_TAG, "The app open ad is already showing.");
            onShowAdCompleteListener.onShowAdComplete();
            return;
        }

        // If the app open ad is not available yet, invoke the callback then load the ad.
        if (!isAdAvailable()) {
            Log.d(LOG_TAG, "The app open ad is not ready yet.");
            onShowAdCompleteListener.onShowAdComplete();
            // The load started here does not show the ad when it finishes; it only fills appOpenAd
            // for the next call.
            loadAd(currentActivity);
            return;
        }

        Log.d(LOG_TAG, "Will show ad.");

        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null;
                        isShowingAd = false;
                        Log.d(LOG_TAG, "onAdDismissedFullScreenContent.");
                        onShowAdCompleteListener.onShowAdComplete();
                        // This reload can proceed only because appOpenAd was cleared above; with
                        // the ad still held, isAdAvailable would be true and loadAd would return.
                        loadAd(currentActivity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Same cleanup as a dismissal, so a failed show also frees the slot and
                        // starts a new load.
                        appOpenAd = null;
                        isShowingAd = false;
                        Log.d(LOG_TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        onShowAdCompleteListener.onShowAdComplete();
                        loadAd(currentActivity);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The paid listener is attached only once the ad has actually been shown.
                        // It keeps the shown ad, since its event may come after the dismissal has
                        // cleared appOpenAd.
                        final AppOpenAd shownAd = appOpenAd;
                        shownAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(@NonNull AdValue adValue) {
                                AdapterResponseInfo loadedAdapterResponseInfo = shownAd.getResponseInfo().getLoadedAdapterResponseInfo();
                                if (loadedAdapterResponseInfo == null) return;
                                Log.e(LOG_TAG, "AOA  onAdRevenuePaid: " + loadedAdapterResponseInfo);
                                AdResponseInfo adResponseInfo = new AdResponseInfo(loadedAdapterResponseInfo, "AOA");
                                // Revenue arrives in micros; for example 25000 micros becomes
                                // 0.025 in the reported currency.
                                adResponseInfo.adValue = (adValue.getValueMicros() / 1000000.0);
                                adResponseInfo.currency = adValue.getCurrencyCode();
                                adResponseInfo.adUnitID = shownAd.getAdUnitId();
                                // The format label is the enum name in lowercase.
                                adResponseInfo.adFormat = AdFormat.APP_OPEN_AD.name().toLowerCase();
                                adResponseInfo.revenuePrecision = String.valueOf(adValue.getPrecisionType());
                                TrackingManager.logFirebaseAdsImpression(adResponseInfo);
                                TrackingManager.logAppsflyerROASAd(GameActivity.self(), adResponseInfo);
                            }
                        });
                    }
                });
        // Marked before show so a start event arriving during display hits the isShowingAd check
        // instead of showing a second ad.
        isShowingAd = true;
        appOpenAd.show(currentActivity);
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        Log.d(LOG_TAG, "AOA onStart Begin - Show ad if available");
        // When GameActivity.self() returns an instance it replaces any activity set earlier;
        // otherwise the last stored one is kept.
        if (GameActivity.self() != null){
            currentActivity = GameActivity.self();
        }
        if (currentActivity != null && currentActivity instanceof GameActivity) {
            // Ads show only while the current activity is the game activity and
            // AdsManager.fullScreenAdState is 0.
            if (AdsManager.fullScreenAdState == 0){
                showAdIfAvailable();
            }
        }
    }

}
