/*
 * Singleton that keeps player counters and values in memory: ad impressions, purchases, revenue,
 * install age, engagement days and sessions. Each change is written to SharedPrefsManager and
 * pushed as a Firebase Analytics user property. init loads the stored values and must run before
 * the update methods; otherwise the zero-valued int and double fields would be incremented and
 * written back over the saved totals. Ad and purchase revenue both flow into updateUserValue, so
 * "ltv" is their sum. updateRetention works out days since install, distinct days of play and the
 * session count from stored dd/MM/yyyy dates. Nearly every method reads
 * BinoApplication.currentActivity and needs it to be non-null.
 */
package com.priveno.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.priveno.jungleboyadventure.BinoApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PlayerDataModel {

    private static String TAG = "SBG.PlayerDataModel";

    private static PlayerDataModel playData;

    private String deviceId;
    private String userId;

    /**
     * The counters and values below mirror SharedPrefsManager keys of similar names, and they only
     * hold real data after init.
     */
    private int bannerAdCount;
    private int interstitialAdCount;
    private int rewardedAdCount;
    private int nativeAdCount;
    private int openAdCount;
    private int iapCount;
    private int dayFromInstall;
    private int dayEngagement;
    /**
     * This field is public, but only updateRetention increments and saves it; a direct write here
     * is not persisted.
     */
    public int sessionNumber;
    private double userValue;
    private double userAdValue;
    private double userIapValue;
    private String location;
    /**
     * Never loaded or saved; it stays 0 unless setPremiumLevel is called.
     */
    private int premiumLevel = 0;
    private int maxStage;
    /**
     * Filled from a comma-separated string; it stays empty when none is stored.
     */
    private List<String> audienceList = new ArrayList<>();
    private int appVersion;
    private int dataVersion;
    private Context context;
    /**
     * Null until the setters below supply them; this class only stores and returns them.
     */
    private Map<String, Object> conversionData = null;
    private Map<String, String> attributionData = null;

    /**
     * Set to true by updateRetention when today's date differs from the last saved open date.
     * Nothing here resets it, so it stays true for the rest of the process.
     */
    private boolean isFirstSessionInDay = false;


    private PlayerDataModel() {

    }

    public static PlayerDataModel getInstance() {
        if (playData == null) {
            playData = new PlayerDataModel();
        }
        return playData;
    }

    public void init() {
        initSavedUserData();
    }


    public boolean getIsFirstSessionInDay() {
        return isFirstSessionInDay;
    }

    /**
     * Reads the stored counters, values and ids back into memory. A stored non-empty player id
     * goes through setUserId again, so the crash, attribution, ad and analytics SDKs receive it on
     * each launch; that step also needs currentActivity to be non-null.
     */
    public void initSavedUserData() {
        userId = SharedPrefsManager.getInstance().getString("playerId");
        if (!userId.equals("")) {
            setUserId(userId);
        }

        deviceId = SharedPrefsManager.getInstance().getString("device_id");
        bannerAdCount = SharedPrefsManager.getInstance().getInt("ad_banner_count");
        interstitialAdCount = SharedPrefsManager.getInstance().getInt("ad_interstitial_count");
        rewardedAdCount = SharedPrefsManager.getInstance().getInt("ad_rewarded_count");
        nativeAdCount = SharedPrefsManager.getInstance().getInt("ad_native_count");
        openAdCount = SharedPrefsManager.getInstance().getInt("ad_open_count");
        iapCount = SharedPrefsManager.getInstance().getInt("iap_count");
        userValue = SharedPrefsManager.getInstance().getDouble("user_value");
        userAdValue = SharedPrefsManager.getInstance().getDouble("user_ad_value");
        userIapValue = SharedPrefsManager.getInstance().getDouble("user_iap_value");
        dayFromInstall = SharedPrefsManager.getInstance().getInt("day_from_install");
        dayEngagement = SharedPrefsManager.getInstance().getInt("day_engagement");
        sessionNumber = SharedPrefsManager.getInstance().getInt("session_number");
        maxStage = SharedPrefsManager.getInstance().getInt("max_stage");
        this.location = SharedPrefsManager.getInstance().getString("location");
        String rawAudienceList = SharedPrefsManager.getInstance().getString("audience_list");

        if (!rawAudienceList.equals("")) {
            // The split trims spaces around commas, so "a , b,c" yields [a, b, c]. The list is
            // replaced, not merged.
            audienceList = new ArrayList<>(Arrays.asList(rawAudienceList.split("\\s*,\\s*")));
        }

        Log.d(TAG, "Player Model Data:" + this.toString());
    }

    /**
     * Unknown formats are ignored. Every branch needs BinoApplication.currentActivity to be
     * non-null.
     */
    public void updateAdImpressionCount(String adFormat) {
        switch (adFormat) {
            case "banner":
                // Each branch increments the in-memory count, saves it, then reports the new
                // total; two banner calls starting from 3 give 5.
                bannerAdCount++;
                SharedPrefsManager.getInstance().putInt("ad_banner_count", bannerAdCount);
                FirebaseAnalytics.getInstance(BinoApplication.currentActivity.getApplicationContext()).setUserProperty("ad_banner_count", String.valueOf(bannerAdCount));
                break;
            case "interstitial":
                interstitialAdCount++;
                SharedPrefsManager.getInstance().putInt("ad_interstitial_count", interstitialAdCount);
                FirebaseAnalytics.getInstance(BinoApplication.currentActivity.getApplicationContext()).setUserProperty("ad_interstitial_count", String.valueOf(interstitialAdCount));
                break;
            case "rewarded":
                rewardedAdCount++;
                SharedPrefsManager.getInstance().putInt("ad_rewarded_count", rewardedAdCount);
                FirebaseAnalytics.getInstance(BinoApplication.currentActivity.getApplicationContext()).setUserProperty("ad_rewarded_count", String.valueOf(rewardedAdCount));
                break;
            case "native":
                nativeAdCount++;
                SharedPrefsManager.getInstance().putInt("ad_native_count", nativeAdCount);
                FirebaseAnalytics.getInstance(BinoApplication.currentActivity.getApplicationContext()).setUserProperty("ad_native_count", String.valueOf(nativeAdCount));
                break;
            case "app_open":
                openAdCount++;
                SharedPrefsManager.getInstance().putInt("ad_open_count", openAdCount);
                // The analytics property is named "ad_app_open_count", while the stored key is
                // "ad_open_count".
                FirebaseAnalytics.getInstance(BinoApplication.currentActivity.getApplicationContext()).setUserProperty("ad_app_open_count", String.valueOf(openAdCount));
                break;
        }
    }

    public void updateUserValue(double userValue) {
        // Adds the delta, so the value is a running total: 0.5 and then 0.25 gives 0.75.
        this.userValue = this.userValue + userValue;
        SharedPrefsManager.getInstance().putDouble("user_value", this.userValue);
        // Unlike the other methods, this one passes the activity itself rather than its
        // application context.
        FirebaseAnalytics.getInstance(BinoApplication.currentActivity).setUserProperty("ltv", String.valueOf(this.userValue));
    }

    public void updateUserAdValue(double userAdValue) {
        this.userAdValue = this.userAdValue + userAdValue;
        SharedPrefsManager.getInstance().putDouble("user_ad_value", this.userAdValue);
        FirebaseAnalytics.getInstance(BinoApplication.currentActivity.getApplicationContext()).setUserProperty("ltv_ad", String.valueOf(this.userAdValue));
        // Called after the ad total is saved, so "ltv" also grows by the same amount. An ad value
        // of 0.02 followed by a purchase of 0.99 leaves ltv at 1.01.
        updateUserValue(userAdValue);
    }

    public void updateUserIapEvent(double userIapValue) {
        this.userIapValue = this.userIapValue + userIapValue;
        // Each call counts one purchase whatever its value, including 0.
        this.iapCount++;
        SharedPrefsManager.getInstance().putDouble("user_iap_value", this.userIapValue);
        SharedPrefsManager.getInstance().putInt("iap_count", this.iapCount);
        FirebaseAnalytics.getInstance(BinoApplication.currentActivity.getApplicationContext()).setUserProperty("ltv_iap", String.valueOf(this.userIapValue));
        FirebaseAnalytics.getInstance(BinoApplication.currentActivity.getApplicationContext()).setUserProperty("iap_count", String.valueOf(this.iapCount));
        updateUserValue(userIapValue);

    }


    /**
     * A call that completes counts one session. It compares today's date string with the stored
     * first and last open dates; equal strings mean the same calendar day in the device's time
     * zone.
     */
    public void updateRetention() {
        try {
            String firstOpenDate;
            String lastOpenDate;
            String currentOpenDate;


            // The pattern keeps day precision only and drops the time, so two launches on the same
            // date compare equal.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            firstOpenDate = SharedPrefsManager.getInstance().getString("first_open_date");
            lastOpenDate = SharedPrefsManager.getInstance().getString("last_open_date");
            currentOpenDate = formatter.format(new Date(System.currentTimeMillis()));

            // First launch ever
            if (firstOpenDate.equals("")) {
                // Today becomes both the first and the last open date. The engagement branch below
                // is therefore skipped on this first call, and the engagement count stays at its
                // loaded value.
                firstOpenDate = currentOpenDate;
                lastOpenDate = currentOpenDate;
                SharedPrefsManager.getInstance().putString("first_open_date", currentOpenDate);
                SharedPrefsManager.getInstance().putString("last_open_date", currentOpenDate);

                try {
                    // The version name of the installed package is recorded once, as the first app
                    // version.
                    PackageInfo packageInfo = BinoApplication.currentActivity.getApplicationContext().getPackageManager().getPackageInfo(BinoApplication.currentActivity.getApplicationContext().getPackageName(), 0);
                    String appVersion = packageInfo.versionName;
                    Log.d(TAG, "checkVersion.DEBUG: App version: " + appVersion);
                    FirebaseAnalytics.getInstance(BinoApplication.currentActivity.getApplicationContext()).setUserProperty("first_app_version", appVersion);
                    FirebaseAnalytics.getInstance(BinoApplication.currentActivity.getApplicationContext()).setUserProperty("first_open_date", currentOpenDate);

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }


                // Writes the loaded engagement count unchanged, so the property exists from the
                // first launch.
                SharedPrefsManager.getInstance().putInt("day_engagement", dayEngagement);
                FirebaseAnalytics.getInstance(BinoApplication.currentActivity.getApplicationContext()).setUserProperty("day_engagement", String.valueOf(dayEngagement));


            }

            // Parsing a stored date that doesn't match the pattern throws ParseException, which
            // the catch below handles.
            Date firstDate = formatter.parse(firstOpenDate);
            Date currentDate = formatter.parse(currentOpenDate);
            long currentMilis = currentDate.getTime();
            long firstMilis = firstDate.getTime();
            // Both dates parse to local midnight, and the gap is rounded to whole days, since a
            // daylight saving change between them makes it an hour short of or over whole days.
            // Dates 10 days apart give 10.
            dayFromInstall = (int) Math.round((currentMilis - firstMilis) / (double) TimeUnit.DAYS.toMillis(1));

            // Only a new calendar day since the last open counts. Opens on day 1, again on day 1,
            // and then on day 3 add one engagement day in total.
            if (!currentOpenDate.equals(lastOpenDate)) {
                dayEngagement++;
                SharedPrefsManager.getInstance().putString("last_open_date", currentOpenDate);
                SharedPrefsManager.getInstance().putInt("day_engagement", dayEngagement);
                FirebaseAnalytics.getInstance(BinoApplication.currentActivity.getApplicationContext()).setUserProperty("day_engagement", String.valueOf(dayEngagement));
                isFirstSessionInDay = true;
            }

            // dayFromInstall is recomputed from the first date on each call, so days without a
            // launch are still counted.
            SharedPrefsManager.getInstance().putInt("day_from_install", dayFromInstall);
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity.getApplicationContext()).setUserProperty("day_from_install", String.valueOf(dayFromInstall));
            // Rises on each call that gets this far, including several calls on the same day.
            sessionNumber++;
            SharedPrefsManager.getInstance().putInt("session_number", sessionNumber);


        } catch (Exception e) {
            // Any exception stops the rest of the update: writes made earlier in this call stay,
            // and later ones are skipped. The anonymous class supplies the enclosing method's name
            // for the log, giving "com.priveno.manager.PlayerDataModel-updateRetention".
            String currentMethodName = this.getClass().getName() + "-" + new Object() {
            }.getClass().getEnclosingMethod().getName();

            Log.e(TAG, currentMethodName + " --> Exception: " + e);
        }


    }

    /**
     * Replaces the list with the split values. An empty string leaves the current list as it is,
     * and nothing is saved here.
     */
    public void setAudienceList(String rawAudienceList) {

        if (!rawAudienceList.equals("")) {
            this.audienceList = new ArrayList<>(Arrays.asList(rawAudienceList.split("\\s*,\\s*")));
        }

    }


    public JsonObject toJson() {
        return null;
    }


    // region Getter - Setter zone

    public String getUserId() {
        return userId;
    }

    /**
     * Saves the id and hands it to Crashlytics, AppsFlyer, AppLovin and Firebase Analytics, so
     * each SDK reports under the same id. Needs currentActivity to be non-null.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        SharedPrefsManager.getInstance().putString("playerId", userId);
        FirebaseCrashlytics.getInstance().setUserId(userId);
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
        AppLovinSdk.getInstance(BinoApplication.currentActivity.getApplicationContext()).getSettings().setUserIdentifier(userId);
        FirebaseAnalytics.getInstance(BinoApplication.currentActivity.getApplicationContext()).setUserId(userId);
    }

    public int getBannerAdCount() {
        return bannerAdCount;
    }

    /**
     * The setters in this region change memory only. Unlike setUserId, they write nothing to
     * SharedPrefsManager or analytics, so the next init replaces their values with the stored
     * ones.
     */
    public void setBannerAdCount(int bannerAdCount) {
        this.bannerAdCount = bannerAdCount;
    }

    public int getInterstitialAdCount() {
        return interstitialAdCount;
    }

    public void setInterstitialAdCount(int interstitialAdCount) {
        this.interstitialAdCount = interstitialAdCount;
    }

    public int getRewardedAdCount() {
        return rewardedAdCount;
    }

    public void setRewardedAdCount(int rewardedAdCount) {
        this.rewardedAdCount = rewardedAdCount;
    }

    public int getNativeAdCount() {
        return nativeAdCount;
    }

    public void setNativeAdCount(int nativeAdCount) {
        this.nativeAdCount = nativeAdCount;
    }

    public int getOpenAdCount() {
        return openAdCount;
    }

    public void setOpenAdCount(int openAdCount) {
        this.openAdCount = openAdCount;
    }

    public double getUserValue() {
        return userValue;
    }

    public double getUserAdValue() {
        return userAdValue;
    }

    public double getUserIapValue() {
        return userIapValue;
    }


    public void setUserValue(float userValue) {
        this.userValue = userValue;
    }

    public int getDayFromInstall() {
        return dayFromInstall;
    }

    public void setDayFromInstall(int dayFromInstall) {
        this.dayFromInstall = dayFromInstall;
    }

    public int getDayEngagement() {
        return dayEngagement;
    }

    public void setDayEngagement(int dayEngagement) {
        this.dayEngagement = dayEngagement;
    }

    public int getSessionNumber() {
        return sessionNumber;
    }

    public void setSessionNumber(int sessionNumber) {
        this.sessionNumber = sessionNumber;
    }

    public int getPremiumLevel() {
        return premiumLevel;
    }

    public void setPremiumLevel(int premiumLevel) {
        this.premiumLevel = premiumLevel;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getMaxStage() {
        return maxStage;
    }

    public void setMaxStage(int maxStage) {
        this.maxStage = maxStage;
    }

    public void setConversionData(Map<String, Object> data) {
        this.conversionData = data;

    }

    public Map<String, Object> getConversionData() {
        return this.conversionData;
    }

    public void setAttributionData(Map<String, String> data) {
        this.attributionData = data;

    }

    public Map<String, String> getAttributionData() {
        return this.attributionData;
    }

    @Override
    public String toString() {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("device_id", deviceId);
        bundle.putInt("ad_banner_count", bannerAdCount);
        bundle.putInt("ad_rewarded_count", rewardedAdCount);
        bundle.putInt("ad_interstitial_count", interstitialAdCount);
        bundle.putInt("ad_open_count", openAdCount);
        bundle.putInt("ad_native_count", nativeAdCount);
        bundle.putInt("iap_count", iapCount);
        bundle.putDouble("user_value", userValue);
        bundle.putDouble("user_ad_value", userAdValue);
        bundle.putInt("day_from_install", dayFromInstall);
        bundle.putInt("day_engagement", dayEngagement);
        bundle.putInt("session_number", sessionNumber);
        bundle.putInt("max_stage", maxStage);
        return bundle.toString();
    }

    // endregion


}
