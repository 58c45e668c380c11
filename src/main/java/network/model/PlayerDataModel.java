/*
 * Keeps one shared in-memory record of a player's ad impression counts, accumulated value and
 * retention figures, loaded from SharedPrefsManager when getInstance first builds it.
 * updateAdImpression, updateUserValue and updateRetention change a field and write the new value
 * back under the same preference key the constructor reads. The plain setters change only the
 * in-memory field, so those values revert to the stored ones the next time the record is loaded.
 */
package network.model;

import android.util.Log;

import com.google.gson.JsonObject;
import com.priveno.manager.SharedPrefsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

//Model holding the player data, loaded from the shared preferences
public class PlayerDataModel {
    /**
     * This holds the single shared record, created on the first getInstance call and reused
     * afterwards.
     */
    private static PlayerDataModel playData;

    //Các thông số của người chơi Player parameters
    private String playerId;
    private String deviceId;
    private float userValue;
    /**
     * premiumLevel is never read from or written to preferences, so it starts at 0 every time the
     * record is built.
     */
    private int premiumLevel = 0;

    //ADS param var
    private int bannerAdCount;
    private int interstitialAdCount;
    private int rewardedAdCount;
    private int nativeAdCount;
    private int openAdCount;

    //User retention data history
    private int dayFromInstall;
    private int dayEngagement;
    private int sessionNumber;
    /**
     * audienceList stays empty unless a non-empty stored string or setAudienceList replaces it.
     */
    private List<String> audienceList = new ArrayList<>();
    private String location;

    private PlayerDataModel() {
        this.playerId = SharedPrefsManager.getInstance().getString("player_id");
        this.deviceId = SharedPrefsManager.getInstance().getString("device_id");
        this.bannerAdCount = SharedPrefsManager.getInstance().getInt("banner_ad_count");
        this.interstitialAdCount = SharedPrefsManager.getInstance().getInt("interstitial_ad_count");
        this.rewardedAdCount = SharedPrefsManager.getInstance().getInt("rewarded_ad_count");
        this.nativeAdCount = SharedPrefsManager.getInstance().getInt("native_ad_count");
        this.openAdCount = SharedPrefsManager.getInstance().getInt("open_ad_count");
        this.userValue = SharedPrefsManager.getInstance().getFloat("user_value");
        this.dayFromInstall = SharedPrefsManager.getInstance().getInt("day_from_install");
        this.dayEngagement = SharedPrefsManager.getInstance().getInt("day_engagement");
        this.sessionNumber = SharedPrefsManager.getInstance().getInt("session_number");
        this.location = SharedPrefsManager.getInstance().getString("location");

        // The stored audiences are one comma-separated string. The split pattern also drops
        // whitespace around each comma, so "a, b ,c" becomes [a, b, c].
        String list = SharedPrefsManager.getInstance().getString("audience_list");
        if (!list.equals("")) {
            this.audienceList = new ArrayList<>(Arrays.asList(list.split("\\s*,\\s*")));
        }
        Log.d("Player Model Data", this.playerId);
    }

    /**
     * The first call reads every field from preferences, and later calls return that same object
     * without reading again.
     */
    public static PlayerDataModel getInstance() {
        if (playData == null) {
            playData = new PlayerDataModel();
        }
        return playData;
    }

    //updateAdImpression method to update the number of impressions for each quantity ads
    public void updateAdImpression(String ads_type) {
        // Each recognised type string adds 1 to its counter and persists the new total, while any
        // other string changes nothing. A null argument throws NullPointerException, as a switch
        // on a String does.
        switch (ads_type){
            case "ad_type_banner":
                this.bannerAdCount = bannerAdCount + 1;
                SharedPrefsManager.getInstance().putInt("banner_ad_count", getBannerAdCount());
                break;
            case "ad_type_interstitial":
                this.interstitialAdCount = interstitialAdCount + 1;
                SharedPrefsManager.getInstance().putInt("interstitial_ad_count", getInterstitialAdCount());
                break;
            case "ad_type_reward":
                this.rewardedAdCount = rewardedAdCount + 1;
                SharedPrefsManager.getInstance().putInt("rewarded_ad_count", getRewardedAdCount());
                break;
            case "ad_type_open":
                this.openAdCount = openAdCount + 1;
                SharedPrefsManager.getInstance().putInt("open_ad_count", getOpenAdCount());
                break;
            case "ad_type_native":
                this.nativeAdCount = nativeAdCount + 1;
                SharedPrefsManager.getInstance().putInt("native_ad_count", getNativeAdCount());
                break;
        }
    }

    // updateUserValue method to update User Value
    public void updateUserValue(float value) {
        // The value accumulates rather than replacing the old one: adding 1.5 and then 0.25 to 0
        // stores 1.75.
        this.userValue = this.userValue + value;
        SharedPrefsManager.getInstance().putFloat("user_value", this.userValue);
    }

    //updateRetention method to update player retention parameters
    public void updateRetention() {
        // The session count rises in memory before the try block. If date parsing fails, the new
        // count is not saved, although the field keeps it.
        this.sessionNumber = this.sessionNumber + 1;
        try {
            // Both dates go through the same day-only pattern, so the time of day is dropped
            // before the difference is taken. For example, a first open three calendar days ago
            // gives dayFromInstall 3. The gap is rounded, since a daylight saving change between
            // the dates makes it an hour short of or over whole days.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            // first_open_date must be stored in the dd/MM/yyyy pattern. If it is absent or cannot
            // be parsed, the exception is caught and nothing in this block is saved.
            String first_open_date = SharedPrefsManager.getInstance().getString("first_open_date");
            String last_open_date = SharedPrefsManager.getInstance().getString("last_open_date");
            String current_open_date = dateFormat.format(new Date(System.currentTimeMillis()));
            Date firstOpen = dateFormat.parse(first_open_date);
            Date currentOpen = dateFormat.parse(current_open_date);
            long diff = currentOpen.getTime() - firstOpen.getTime();
            this.dayFromInstall = (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
            // dayEngagement counts distinct calendar days with at least one session. Three opens
            // on the same day add 1, because only the first differs from last_open_date.
            if (!current_open_date.equals(last_open_date)){
                this.dayEngagement = this.dayEngagement + 1;
                SharedPrefsManager.getInstance().putString("last_open_date", current_open_date);
                SharedPrefsManager.getInstance().putInt("day_engagement", this.dayEngagement);
            }
            // dayFromInstall and sessionNumber are written on every successful call, whether or
            // not the day changed.
            SharedPrefsManager.getInstance().putInt("day_from_install", this.dayFromInstall);
            SharedPrefsManager.getInstance().putInt("session_number", this.sessionNumber);
        }catch (Exception ignored){

        }

    }

    /**
     * Unlike the constructor, an empty string here keeps the previous list instead of clearing it.
     * The new list is not saved to preferences, and a null argument throws from equals.
     */
    public void setAudienceList(String audiences){
        if(!audiences.equals("")){
            this.audienceList = new ArrayList<>(Arrays.asList(audiences.split("\\s*,\\s*")));
        }
    }

    public String getPlayerId() {
        return playerId;
    }

    /**
     * This setter and the others below only change the in-memory field. Preferences are updated
     * solely by the three update methods.
     */
    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public int getBannerAdCount() {
        return bannerAdCount;
    }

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

    public float getUserValue() {
        return userValue;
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

    /**
     * premiumLevel has no stored copy, so a value set here is lost when a new record is built.
     */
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
    public JsonObject toJson(){
        return
                null;
    }
}
