/*
 * Process-wide singleton that fronts the AdMob app open ad and works out banner sizes. It keeps
 * the current activity, a premium flag and a flag for whether ads may be requested. Each change
 * made after initAOA is passed on to the AdmobAppOpenAd that initAOA creates. Show and load calls
 * first record their activity through setCurrentActivity, and premium users get the completion
 * callback at once with no ad. getBannerSize reads the current activity to choose phone or tablet
 * formats from AdMob and AppLovin.
 */
package com.priveno.manager;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.ads.AdSize;

import util.UtilMethod;

public class AdsManager {
    private static final String LOG_TAG = "SBG.AdsManager";
    /**
     * Created lazily on the first getInstance call.
     */
    private static AdsManager instance;
    private AdmobAppOpenAd appOpenAdManager;
    /**
     * Last activity passed to setCurrentActivity or to a load or show call. getBannerSize and the
     * no-argument loadAdAOA need it to be non-null.
     */
    private Activity currentActivity;
    private boolean isPremium = false;

    public static final String AD_UNIT_ID_AOA = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";


    public int maxBannerWidth = 0;

    /**
     * Byte codes for fullScreenAdState. That field starts at 0, the same value as
     * FULL_SCREEN_AD_STATE_NON, and this class never changes it.
     */
    public static final byte FULL_SCREEN_AD_STATE_NON = 0;
    public static final byte FULL_SCREEN_AD_STATE_REWARDED = 1;
    public static final byte FULL_SCREEN_AD_STATE_INTER = 2;
    public static final byte FULL_SCREEN_AD_STATE_AOA = 3;
    public static byte fullScreenAdState = 0;

    private boolean canRequestAds = true;



    /**
     * Placement tags for interstitial and rewarded ads; nothing in this class reads them.
     */
    public enum InterstitialPosition {
        I_Main_Shop, I_Main_Rating, I_Main_Setting, I_Main_Play, I_Main_Sale,
        I_WorldMap_ChooseLevel, I_WorldMap_Shop, I_WorldMap_Back,
        I_Setting_Close, I_Setting_FanPage,
        I_Rating_Rate, I_Rating_Close,
        I_Gameplay_Pause, I_Gameplay_Shop, I_Booster_NoThanks, I_Pause_Shop, I_Pause_WorldMap, I_Pause_Replay, I_Pause_Resume, I_Gameplay_Timeout, I_Revive_Skip, I_GameOver_Shop, I_GameOver_WorldMap, I_GameOver_Replay,
        I_Gameplay_LevelCompleted, I_LevelComplete_Next, I_LevelComplete_WorldMap, I_LevelComplete_Replay,
        I_Shop_Back_Main, I_Shop_Back_WorldMap, I_Shop_Back_Gameplay, I_Shop_Back_Pause, I_Shop_Back_GameOver,
        I_GameComplete_Replay, I_GameComplete_WorldMap,

        I_Gameplay_InGame1, I_Gameplay_InGame2
    }

    public enum RewardedPosition {
        R_Respawn_Revive, R_Shop_50Coins, R_Shop_Char, R_Booster_GetBooster, R_LevelComplete_XCoin, R_SuggestReward_50Coins,
        R_WorldMap_50Coins, R_MainMenu_50Coins, R_MainMenu_Try_Skin
    }


    private AdsManager() {
    }

    public static AdsManager getInstance() {
        if (instance == null) instance = new AdsManager();

        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Updates memory only, not SharedPrefsManager. The next initAOA reloads the stored "isPremium"
     * flag and overrides this value.
     */
    public void setIsPremium(boolean isPremium) {
        this.isPremium = isPremium;

        if (appOpenAdManager != null) {
            appOpenAdManager.setPremium(this.isPremium);
        }
    }

    /**
     * Replaces any earlier app open manager with a fresh one. It hands over currentActivity as it
     * is at this moment, which may be null; a later setCurrentActivity or load call brings the
     * activity up to date.
     */
    public void initAOA() {
        isPremium = SharedPrefsManager.getInstance().getBoolean("isPremium");
        appOpenAdManager = new AdmobAppOpenAd(AD_UNIT_ID_AOA);
        appOpenAdManager.setCurrentActivity(currentActivity);
        appOpenAdManager.setPremium(isPremium);
    }

    public AdmobAppOpenAd getAOAManager() {
        return appOpenAdManager;
    }

    /**
     * Returns false before initAOA, so callers can check without a null test.
     */
    public boolean isAOALoaded() {
        return appOpenAdManager != null && appOpenAdManager.isAdAvailable();
    }

    //region Set current activity for requesting AOA
    public void setCurrentActivity(Activity currentActivity) {
        Log.d(LOG_TAG, "AdsManager setCurrentActivity: " + currentActivity);
        this.currentActivity = currentActivity;
        if (appOpenAdManager != null) {
            if (currentActivity != null) {
                Log.d(LOG_TAG, "AdsManager setCurrentActivity: " + currentActivity.getLocalClassName());
            } else {
                Log.d(LOG_TAG, "AdsManager setCurrentActivity null ");
            }
            // Keeps the app open manager's activity in step with this one, and clears it when null
            // is passed.
            this.appOpenAdManager.setCurrentActivity(this.currentActivity);


        }

    }
    //endregion


    public void setCanRequestAds(boolean canRequestAds) {
        this.canRequestAds = canRequestAds;
        // The flag is stored even before initAOA, but it is only forwarded to a manager that
        // already exists.
        if (appOpenAdManager != null) {
            appOpenAdManager.setCanRequestAds(canRequestAds);
        }
    }

    public void showAdIfAvailable(final Activity activity, AdmobAppOpenAd.OnShowAdCompleteListener listener) {
        // Recorded first, so the app open manager holds this activity before it is asked to show.
        setCurrentActivity(activity);

        // Premium users skip the app open ad
        if (appOpenAdManager != null && !isPremium) {
            appOpenAdManager.showAdIfAvailable(listener);
        } else {
            listener.onShowAdComplete();
        }


    }


    public void loadAdAOA(Activity activity) {
        // A null activity keeps the previous currentActivity, so the load can still go ahead with
        // it.
        if (activity != null) {
            setCurrentActivity(activity);
        }
        if (appOpenAdManager != null && currentActivity != null) {
            appOpenAdManager.loadAd(currentActivity);
        }


    }

    /**
     * Works like the overload but never changes currentActivity. It does nothing until both
     * initAOA and setCurrentActivity have run.
     */
    public void loadAdAOA() {
        if (appOpenAdManager != null && currentActivity != null) {
            appOpenAdManager.loadAd(currentActivity);
        }


    }


    /**
     * Returns pixels. The width is half the real screen width; the height is the taller of the
     * AdMob and AppLovin banner heights, capped at a limit that depends on the device. Needs
     * currentActivity to be non-null.
     */
    public Size getBannerSize() {

        AdSize adSize;
        MaxAdFormat adFormat;

        boolean isTablet = AppLovinSdkUtils.isTablet(currentActivity);
        int maxHeightDp;
        int maxWidthDp;

        // Tablets use leaderboard formats with a 90 dp cap, and phones use standard banners with a
        // 60 dp cap.
        if (isTablet) {
            adSize = AdSize.LEADERBOARD;
            adFormat = MaxAdFormat.LEADER;
            maxHeightDp = 90;
            maxWidthDp = 728;

        } else {
            adSize = AdSize.BANNER;
            adFormat = MaxAdFormat.BANNER;
            maxHeightDp = 60;
            maxWidthDp = 360;
        }

        int admobHeight = adSize.getHeight();
        int maxHeight = adFormat.getAdaptiveSize(currentActivity).getHeight();

        // Both heights are dp values converted with dpToPx. The larger one is kept so the slot is
        // tall enough for either network's banner, and the min below then caps it.
        int heightPx = Math.max(UtilMethod.dpToPx(currentActivity, admobHeight), UtilMethod.dpToPx(currentActivity, maxHeight));
        int maxHeightPx = UtilMethod.dpToPx(currentActivity, maxHeightDp);

        heightPx = Math.min(heightPx, maxHeightPx);

        int admobBannerWidth = adSize.getWidth();
        int maxBannerWidth_Max = adFormat.getAdaptiveSize(currentActivity).getWidth();


        int maxWidthPx = Math.max(Math.max(UtilMethod.dpToPx(currentActivity, admobBannerWidth), UtilMethod.dpToPx(currentActivity, maxBannerWidth_Max)), UtilMethod.dpToPx(currentActivity, maxWidthDp));
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics give the full display width in pixels, without subtracting system bars.
        currentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realScreenWidthPx = metrics.widthPixels;
        // A 1080 px wide screen gives a 540 px banner width. Integer division drops an odd pixel,
        // so a 1081 px screen also gives 540.
        int bannerWidthPx = realScreenWidthPx / 2;

        return new Size(bannerWidthPx, heightPx);
    }
}
