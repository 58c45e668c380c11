/*
 * Loads AdMob interstitial ads for one activity and keeps at most one loaded ad in
 * mInterstitialAd. The constructor reads the consent manager and premium flag, then
 * initFullVideoAd builds the full-screen, paid-event and load callbacks and starts the first load.
 * A successful load attaches the full-screen and paid callbacks to the new ad; dismissal or a
 * failed show clears the reference so loadAd will request again. Paid events become an
 * AdResponseInfo passed to the tracking calls.
 */
package com.priveno.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.priveno.base.AdResponseInfo;
import com.priveno.jungleboyadventure.BinoApplication;
import com.priveno.jungleboyadventure.GameActivity;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Utility class for Interstitial Ads. */
public class AdmobInterstitialAd {
  private static final String LOG_TAG = "SBG.AdmobInterstitialAd";
  private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
  private String adUnitId;
  private boolean mIsPremium = false;
  private FullScreenContentCallback adContentCallback;
  private InterstitialAdLoadCallback adLoadCallback;
  private InterstitialAd mInterstitialAd;
  private OnPaidEventListener onPaidEventListener;
  /**
   * True between a load request and either load callback; together with mInterstitialAd it stops
   * duplicate requests.
   */
  private boolean adIsLoading;
  private String currentPosition;
  private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
  Activity currentActivity;

  /**
   * Incremented on each failed load and used to scale the delay computed there.
   */
  int loadFailCount = 0;
  Handler mHandler = new Handler(Looper.getMainLooper());
  AdRequest adRequest;

  public AdmobInterstitialAd(Activity currentActivity, String adUnitId) {
    this.adUnitId = adUnitId;
    this.currentActivity = currentActivity;
    // The consent manager is obtained with the application context rather than the activity.
    googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(currentActivity.getApplicationContext());
    // The premium flag is copied once here; later changes to BinoApplication.mIsPremium do not
    // reach this object.
    mIsPremium = BinoApplication.mIsPremium;
    initFullVideoAd();
  }

  public void initFullVideoAd() {
    Log.d(LOG_TAG, "AdmobInterstitial initInterstitialAd mIsPremium = " + mIsPremium);
    adContentCallback = new FullScreenContentCallback() {
      @Override
      public void onAdDismissedFullScreenContent() {
        Log.d(LOG_TAG, "AdmobInterstitial was dismissed.");
        // Clearing the ad lets the next loadAd call request a fresh one, since loadAd returns
        // while an ad is held.
        mInterstitialAd = null;
      }

      @Override
      public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when fullscreen content failed to show.
        Log.d(LOG_TAG, "AdmobInterstitial failed to show.");
        mInterstitialAd = null;
      }

      @Override
      public void onAdShowedFullScreenContent() {

        Log.d(LOG_TAG, "AdmobInterstitial was shown.");
      }

      @Override
      public void onAdImpression() {
        // Called when an impression is recorded for an ad.
        Log.d(LOG_TAG, "AdmobInterstitial recorded an impression.");
      }

      @Override
      public void onAdClicked() {
        // Called when ad is clicked.
        Log.d(LOG_TAG, "AdmobInterstitial was clicked.");
      }
    };

    onPaidEventListener = new OnPaidEventListener() {
      @Override
      public void onPaidEvent(@NonNull AdValue adValue) {
        Log.d(LOG_TAG, "AdmobInterstitial onAdRevenuePaid");
        // Revenue is reported only while mInterstitialAd is still set, because the adapter info is
        // read from it.
        if (mInterstitialAd != null) {
          AdapterResponseInfo loadedAdapterResponseInfo = mInterstitialAd.getResponseInfo().getLoadedAdapterResponseInfo();
          if (loadedAdapterResponseInfo == null) return;
          AdResponseInfo adResponseInfo = new AdResponseInfo(loadedAdapterResponseInfo, currentPosition);
          // Converts micros to currency units, for example 50000 micros to 0.05.
          adResponseInfo.adValue = (adValue.getValueMicros() / 1000000.0);
          adResponseInfo.currency = adValue.getCurrencyCode();
          adResponseInfo.adUnitID = adUnitId;
          adResponseInfo.adFormat = "interstitial";
          adResponseInfo.adPosition = currentPosition;
          adResponseInfo.revenuePrecision = String.valueOf(adValue.getPrecisionType());
          TrackingManager.logFirebaseAdsImpression(adResponseInfo);
          TrackingManager.logAppsflyerROASAd(GameActivity.self(), adResponseInfo);
        }
      }
    };

    adLoadCallback = new InterstitialAdLoadCallback() {
      @Override
      public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        Log.i(LOG_TAG, "AdmobInterstitial onAdLoaded");
        adIsLoading = false;
        mInterstitialAd = interstitialAd;
        // Callbacks are attached to each newly loaded ad, since every load yields a new
        // InterstitialAd object.
        mInterstitialAd.setFullScreenContentCallback(adContentCallback);
        mInterstitialAd.setOnPaidEventListener(onPaidEventListener);
        AdapterResponseInfo loadedAdapterResponseInfo = interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo();
        // Ads_Loaded is passed as the position label for this load event.
        AdResponseInfo adResponseInfo = new AdResponseInfo(loadedAdapterResponseInfo,"Ads_Loaded");
        adResponseInfo.adUnitID = adUnitId;
        adResponseInfo.adFormat = "interstitial";
        TrackingManager.logFirebaseAdLoaded("interstitial", adResponseInfo);

      }

      @Override
      public void onAdFailedToLoad(LoadAdError interstitialAdError) {
        super.onAdFailedToLoad(interstitialAdError);
        mInterstitialAd = null;
        adIsLoading = false;
        loadFailCount++;
        // Seconds equal 10 raised to the failure count capped at 6, plus 10000 ms: one failure
        // gives 20000 ms, two give 110000 ms, six or more give 1,000,010,000 ms.
        long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(10, Math.min(6, loadFailCount))) + 10000;
        // loadAd(delay) is called only for the first 14 failures.
        if (loadFailCount < 15) {
          loadAd(delay);
        }

        Log.i(LOG_TAG, String.format("domain: %s, code: %d, message: %s",
                interstitialAdError.getDomain(), interstitialAdError.getCode(),
                interstitialAdError.getMessage()));
      }
    };

    adRequest = new AdRequest.Builder().build();

    loadAd();
  }

  public void loadAd() {
    // Request a new ad if one isn't already loaded or loading.
    if (adIsLoading || mInterstitialAd != null) {
      return;
    }

    // Set before the asynchronous call so repeat calls return early until a load callback resets
    // it.
    adIsLoading = true;
    AdRequest request = new AdRequest.Builder().build();
    // Relies on adLoadCallback having been built by initFullVideoAd before this call.
    InterstitialAd.load(currentActivity, adUnitId, request, adLoadCallback);
  }

  public void loadAd(long delay) {

  }

  private void showInterstitial() {
    // Show the ad if it's ready. Otherwise request a new one if consent allows it.
    if (mInterstitialAd != null) {
      mInterstitialAd.show(currentActivity);
    } else if (googleMobileAdsConsentManager.canRequestAds()) {
      loadAd();
    }
  }
}
