/*
 * Runs the game's lifecycle. onCreate wires the banner, then the engine calls
 * onCreateEngineOptions, onCreateResources, onCreateScene and onPopulateScene in that order,
 * ending on the menu. Scenes reach this activity through self() for banners, interstitials and
 * reward videos, and each ad call reports its outcome through a listener on the engine's update
 * thread. Each full-screen ad type is held one at a time in a field, handed out once, and reloaded
 * after use or on a miss. Preferences count daily reward videos, and per-Text timer handlers drive
 * the sale countdown.
 */
package com.priveno.jungleboyadventure;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.priveno.base.AdResponseInfo;
import com.priveno.base.BaseScene;
import com.priveno.base.CookieInfoDialog;
import com.priveno.manager.AdsManager;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.GoogleMobileAdsConsentManager;
import com.priveno.manager.InAppManager;
import com.priveno.manager.PlayerDataModel;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SceneManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.manager.TrackingManager;
import com.priveno.scene.GameScene;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.ui.activity.BaseGameActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import util.PlayGamesPrefUtil;
import util.UtilMethod;

/**
 * The game's only activity: starts the managers, loads the shared resources, shows the main menu
 * and serves the scenes with ads, purchases, toasts and the sale countdown.
 */
public class GameActivity extends BaseGameActivity {
    private static final String LOG_TAG = "SBG.GameActivity";
    private static final String AD_UNIT_ID_BANNER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String AD_UNIT_ID_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String AD_UNIT_ID_REWARDED = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * RatioResolutionPolicy keeps this 1200:704 aspect on any screen, so scene coordinates always
     * span this size.
     */
    private static final int CAMERA_WIDTH = 1200;
    private static final int CAMERA_HEIGHT = 704;

    /**
     * Set in onCreate, so self() returns null until the activity has been created.
     */
    private static GameActivity instance;

    /**
     * Simple name of the scene or popup in front, kept by BaseScene.
     */
    public String currentPosition;
    /**
     * Copied from BinoApplication at creation and updated by setIsPremium; it gates showBanner and
     * showInterstitial.
     */
    public boolean mIsPremium;
    public PlayGamesPrefUtil mPlayGamesPrefUtil;

    private BoundCamera camera;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    /**
     * Each loading flag works with its ad field so that at most one load per ad type is in flight
     * and at most one ad is held.
     */
    private boolean interstitialLoading;
    private boolean rewardedLoading;
    /**
     * Taken from elapsedRealtime in milliseconds; the first interstitial waits delayToFirstInter
     * after it, compared in the same unit.
     */
    private long startTime;
    /**
     * Set when either kind of full-screen ad is dismissed. It starts at 0, so until the first
     * dismissal only startTime's delay holds interstitials back, provided the device has been up
     * longer than adsInterval.
     */
    private long lastFullScreenAdTime;
    /**
     * Keyed by the Text instance, so repeated calls for the same Text return the same handler.
     */
    private final Map<Text, IUpdateHandler> remainingTimeHandlers = new WeakHashMap<>();
    /**
     * Set by callActionPauseGame and consumed once by onResume.
     */
    private int resumeAction;
    private OnGameResume resumeListener;

    public interface OnGameRewardListener {
        void onRewardSuccess();

        void onRewardFailed();

        void onRewardShowFailed();
    }

    public interface OnInterstitialListener {
        void onGameInterstitialClosed();

        void onGameInterstitialShowFailed();
    }

    public interface OnGameResume {
        void onGameResume(int pAction);
    }

    public static GameActivity self() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        // The managers reach the activity through self() and currentActivity from the first
        // engine callback on, so both are set before the engine starts.
        instance = this;
        BinoApplication.currentActivity = this;
        mIsPremium = BinoApplication.mIsPremium;
        mPlayGamesPrefUtil = PlayGamesPrefUtil.getInstance(this);
        startTime = SystemClock.elapsedRealtime();
        // Each session offers the sale once: the first menu that takes the sale path uses the
        // flag up (MainMenuScene.showPopupSale).
        SharedPrefsManager.getInstance().putBoolean("isPopupSale", true);
        AdsManager.getInstance().setCurrentActivity(this);
        // The banner starts hidden; showBanner reveals it. The paid listener reads currentPosition
        // when the payment arrives, so revenue is logged against the scene in front at that
        // moment.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID_BANNER);
        adView.setVisibility(View.GONE);
        adView.setOnPaidEventListener(adValue -> logAdRevenue(adView.getResponseInfo(), adValue, AD_UNIT_ID_BANNER, "banner", currentPosition));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A fresh banner during play: the status bar makes room for it, and it shows as
                // the level's banner setting says. Dialogs over the level keep their own banner.
                mEngine.runOnUpdateThread(() -> {
                    BaseScene scene = SceneManager.getInstance().getCurrentScene();
                    if (scene instanceof GameScene && scene.getChildScene() == null) {
                        GameScene gameScene = (GameScene) scene;
                        gameScene.redrawGameStatus(adView.getHeight());
                        gameScene.setShowHideBanner();
                    }
                });
            }
        });
        // The engine's view becomes the content in super.onCreate, so the banner is added after it
        // and overlays it at bottom centre with AdsManager's size.
        super.onCreate(pSavedInstanceState);
        Size bannerSize = AdsManager.getInstance().getBannerSize();
        addContentView(adView, new FrameLayout.LayoutParams(bannerSize.getWidth(), bannerSize.getHeight(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public EngineOptions onCreateEngineOptions() {
        camera = new BoundCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
        EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED,
                new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), camera);
        engineOptions.getAudioOptions().setNeedsMusic(true).setNeedsSound(true);
        return engineOptions;
    }

    @Override
    public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback) {
        BinoResourcesManager.prepareManager(mEngine, this, camera, getVertexBufferObjectManager());
        // Devices with more than 1 GB of memory get the full-quality textures.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        BinoResourcesManager.getInstance().ramTotal = memoryInfo.totalMem > 1024L * 1024 * 1024 ? "a1024" : "b1024";

        PlayerDataModel.getInstance().init();
        PlayerDataModel.getInstance().updateRetention();
        // Neither callback waits on the fetch. Remote values are read later where they are used,
        // such as the interstitial delays, and until a fetch lands those reads see whatever
        // RemoteConfigManager holds.
        RemoteConfigManager.init(new RemoteConfigManager.IRemoteConfigFinish() {
            @Override
            public void onFetchRemoteConfigFinish() {
                Log.d(LOG_TAG, "Remote config fetched");
            }

            @Override
            public void onFetchRemoteConfigFailed() {
                Log.d(LOG_TAG, "Remote config fetch failed, cached values stay");
            }
        });
        InAppManager.getInstance().setCurrentActivity(this);
        InAppManager.getInstance().establishConnection(0, new InAppManager.IInitIAPFinish() {
            @Override
            public void onInitIapSuccessCallback() {
                Log.d(LOG_TAG, "Billing connected");
            }

            @Override
            public void onInitIapFailCallback() {
                Log.d(LOG_TAG, "Billing not available");
            }
        });
        // The consent result is handed to AdsManager before SDK initialisation. Every ad load
        // starts only in the initialisation callback, so no request is made before the SDK is
        // ready.
        AdsManager.getInstance().initAOA();
        AdsManager.getInstance().setCanRequestAds(GoogleMobileAdsConsentManager.getInstance(this).canRequestAds());
        MobileAds.initialize(this, initializationStatus -> {
            AdsManager.getInstance().loadAdAOA(this);
            loadInterstitialAd();
            loadRewardedAd();
            adView.loadAd(new AdRequest.Builder().build());
        });

        // Only sounds and the loading screen are loaded before the engine is told resources are
        // done.
        BinoResourcesManager.getInstance().loadSounds();
        BinoResourcesManager.getInstance().loadLoadingScreen();
        pOnCreateResourcesCallback.onCreateResourcesFinished();
    }

    @Override
    public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) {
        // The engine receives whichever scene SceneManager reports as current after these two
        // calls.
        SceneManager.getInstance().createLoadingScene();
        SceneManager.getInstance().loadMenuScene(mEngine);
        pOnCreateSceneCallback.onCreateSceneFinished(SceneManager.getInstance().getCurrentScene());
    }

    @Override
    public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback) {
        // No reference is kept, so the dialog's work all happens inside its constructor.
        new CookieInfoDialog(this);
        pOnPopulateSceneCallback.onPopulateSceneFinished();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the page opened by callActionPauseGame: the waiting scene is told once.
        if (resumeListener != null) {
            // The listener and action are copied and the field is cleared before posting, so a
            // second onResume before the update thread runs cannot tell the listener again.
            final OnGameResume listener = resumeListener;
            final int action = resumeAction;
            resumeListener = null;
            mEngine.runOnUpdateThread(() -> listener.onGameResume(action));
        }
    }

    /**
     * Back goes to the scene in front and goes no further; other keys go to the scene, which
     * tells whether it used them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseScene scene = SceneManager.getInstance().getCurrentScene();
        if (scene == null) return super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            scene.onBackKeyPressed();
            return true;
        }
        return scene.onKeyPressed(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BaseScene scene = SceneManager.getInstance().getCurrentScene();
        if (scene == null) return super.onKeyUp(keyCode, event);
        // Back is swallowed on key up without reaching the scene, so the scene hears back only
        // once, on down. Other keys reach onKeyPressed on both down and up, and the scene tells
        // them apart by the event's action.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return scene.onKeyPressed(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    // ---------------------------------------------
    // Ads
    // ---------------------------------------------

    public void showBanner() {
        // Views must be touched on the UI thread, while callers are usually on the update thread;
        // premium is checked when the lambda runs.
        runOnUiThread(() -> adView.setVisibility(mIsPremium ? View.GONE : View.VISIBLE));
    }

    public void hideBanner() {
        runOnUiThread(() -> adView.setVisibility(View.GONE));
    }

    /**
     * Shows the banner while an overlay is up, hides it when the overlay goes.
     */
    public void setAdVisible(boolean visible) {
        if (visible) {
            showBanner();
        } else {
            hideBanner();
        }
    }

    public boolean isRewardedVideoAvailable() {
        // True only while a loaded ad is held; it turns false as soon as showRewardAd takes the
        // ad.
        return rewardedAd != null;
    }

    /**
     * Exactly one of the listener's methods is called, on the engine's update thread: success when
     * the video was watched to its reward, failed when there is no video or it was closed early,
     * show failed when it could not be shown. Every reward earned counts towards the day's limit.
     */
    public void showRewardAd(final OnGameRewardListener listener, final String placement) {
        runOnUiThread(() -> {
            // No held ad reports failure at once and starts a load for the next request.
            if (rewardedAd == null) {
                mEngine.runOnUpdateThread(listener::onRewardFailed);
                loadRewardedAd();
                return;
            }
            // The field is cleared before showing, so the same ad can never be shown twice.
            final RewardedAd ad = rewardedAd;
            rewardedAd = null;
            // An array lets the reward lambda set the flag; dismissal reads whatever that lambda
            // set by then.
            final boolean[] earned = {false};
            AdsManager.fullScreenAdState = AdsManager.FULL_SCREEN_AD_STATE_REWARDED;
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    AdsManager.fullScreenAdState = AdsManager.FULL_SCREEN_AD_STATE_NON;
                    // A reward video also sets this time, so it pushes the next interstitial back
                    // by adsInterval too.
                    lastFullScreenAdTime = SystemClock.elapsedRealtime();
                    mEngine.runOnUpdateThread(earned[0] ? listener::onRewardSuccess : listener::onRewardFailed);
                    loadRewardedAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    AdsManager.fullScreenAdState = AdsManager.FULL_SCREEN_AD_STATE_NON;
                    mEngine.runOnUpdateThread(listener::onRewardShowFailed);
                    loadRewardedAd();
                }
            });
            ad.setOnPaidEventListener(adValue -> logAdRevenue(ad.getResponseInfo(), adValue, AD_UNIT_ID_REWARDED, "rewarded", placement));
            // Logged when the video is shown, before its outcome is known.
            TrackingManager.logAdsReward(placement);
            ad.show(this, rewardItem -> {
                earned[0] = true;
                countRewardedVideo();
            });
        });
    }

    /**
     * Always ends in one call of the listener on the update thread. Premium players, a missing ad,
     * the first minutes of the session and the pause after the last full-screen ad all end in
     * show failed.
     */
    public void showInterstitial(final OnInterstitialListener listener, final String position) {
        runOnUiThread(() -> {
            long now = SystemClock.elapsedRealtime();
            // Both times are in milliseconds. For example, with adsInterval 30000, an ad dismissed
            // at 100000 blocks interstitials until 130000.
            if (mIsPremium || interstitialAd == null || now - startTime < RemoteConfigManager.delayToFirstInter
                    || now - lastFullScreenAdTime < RemoteConfigManager.adsInterval) {
                mEngine.runOnUpdateThread(listener::onGameInterstitialShowFailed);
                // Premium players never load interstitials; others start a load so a later call
                // may find one.
                if (!mIsPremium) loadInterstitialAd();
                return;
            }
            final InterstitialAd ad = interstitialAd;
            interstitialAd = null;
            AdsManager.fullScreenAdState = AdsManager.FULL_SCREEN_AD_STATE_INTER;
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    AdsManager.fullScreenAdState = AdsManager.FULL_SCREEN_AD_STATE_NON;
                    lastFullScreenAdTime = SystemClock.elapsedRealtime();
                    mEngine.runOnUpdateThread(listener::onGameInterstitialClosed);
                    loadInterstitialAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    AdsManager.fullScreenAdState = AdsManager.FULL_SCREEN_AD_STATE_NON;
                    mEngine.runOnUpdateThread(listener::onGameInterstitialShowFailed);
                    loadInterstitialAd();
                }
            });
            ad.setOnPaidEventListener(adValue -> logAdRevenue(ad.getResponseInfo(), adValue, AD_UNIT_ID_INTERSTITIAL, "interstitial", position));
            TrackingManager.logAdsInter(position);
            ad.show(this);
        });
    }

    private void loadInterstitialAd() {
        // A failed load clears the flag but does not retry on its own; the next show call triggers
        // a new load.
        if (interstitialLoading || interstitialAd != null) return;
        interstitialLoading = true;
        InterstitialAd.load(this, AD_UNIT_ID_INTERSTITIAL, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialLoading = false;
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialLoading = false;
                Log.d(LOG_TAG, "Interstitial failed to load: " + loadAdError.getMessage());
            }
        });
    }

    private void loadRewardedAd() {
        if (rewardedLoading || rewardedAd != null) return;
        rewardedLoading = true;
        RewardedAd.load(this, AD_UNIT_ID_REWARDED, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedLoading = false;
                rewardedAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedLoading = false;
                Log.d(LOG_TAG, "Rewarded ad failed to load: " + loadAdError.getMessage());
            }
        });
    }

    private void logAdRevenue(ResponseInfo responseInfo, AdValue adValue, String adUnitId, String adFormat, String position) {
        // Revenue is logged only when the response names the adapter that served the ad; otherwise
        // the event is dropped.
        AdapterResponseInfo loadedAdapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
        if (loadedAdapterResponseInfo == null) return;
        AdResponseInfo adResponseInfo = new AdResponseInfo(loadedAdapterResponseInfo, position);
        // Micros become currency units, so 2500 micros becomes 0.0025.
        adResponseInfo.adValue = adValue.getValueMicros() / 1000000.0;
        adResponseInfo.currency = adValue.getCurrencyCode();
        adResponseInfo.adUnitID = adUnitId;
        adResponseInfo.adFormat = adFormat;
        adResponseInfo.revenuePrecision = String.valueOf(adValue.getPrecisionType());
        TrackingManager.logFirebaseAdsImpression(adResponseInfo);
        TrackingManager.logAppsflyerROASAd(this, adResponseInfo);
    }

    /**
     * The level map allows 50 reward videos a day; the count is kept per local day.
     */
    private void countRewardedVideo() {
        String key = rewardedVideoCountKey();
        // A read, increment and write of the key for today, stored with apply.
        mPlayGamesPrefUtil.edit().putInt(key, mPlayGamesPrefUtil.getInt(key, 0) + 1).apply();
    }

    /**
     * Local midnight in milliseconds is part of the count key, so each day starts a fresh count
     * at 0. Locale.US keeps the digits ASCII in the key.
     */
    public static String rewardedVideoCountKey() {
        // Every moment of one local day maps to the same midnight value, giving one key per day.
        // The method is public and static so the level map can read the count under the same key.
        Calendar today = new GregorianCalendar();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return String.format(Locale.US, "watchRewardedVideoCount-%d", today.getTimeInMillis());
    }

    // ---------------------------------------------
    // Purchases
    // ---------------------------------------------

    public void buyItem(String sku) {
        InAppManager.getInstance().buyItem(sku);
    }

    public void buyItem(String sku, InAppManager.IPurchaseCallback callback) {
        InAppManager.getInstance().buyItem(sku, callback);
    }

    // ---------------------------------------------
    // Messages
    // ---------------------------------------------

    public void showToastMessage(String message) {
        UtilMethod.showToastMessage(this, message);
    }

    public void showToastID(int stringResId) {
        showToastMessage(getString(stringResId));
    }

    public void alert(final String message) {
        runOnUiThread(() -> new AlertDialog.Builder(this).setMessage(message).setNeutralButton("OK", null).show());
    }

    /**
     * The listener is told the action once, when the player comes back to the game.
     */
    public void callActionPauseGame(int action, OnGameResume listener) {
        // Only one listener can be pending; a second call before the player returns replaces the
        // first.
        resumeAction = action;
        resumeListener = listener;
    }

    // ---------------------------------------------
    // Sale countdown
    // ---------------------------------------------

    /**
     * Time left in today's sale, which ends at local midnight, as HH:MM:SS.
     */
    public String currentTime() {
        Calendar midnight = new GregorianCalendar();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Example: at 22:30:15 local time, seconds is 5385, which formats as 01:29:45.
        long seconds = (midnight.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * A handler that rewrites the text with the time left every second. The same text always gets
     * the same handler, so a caller can unregister it by asking again.
     */
    public IUpdateHandler getRemainingTime(final Text text) {
        IUpdateHandler handler = remainingTimeHandlers.get(text);
        if (handler == null) {
            // The text is set at once so it does not show a stale value until the first one-second
            // tick. Registering the repeating handler with the engine or an entity is left to the
            // caller.
            text.setText(currentTime());
            handler = new TimerHandler(1f, true, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler pTimerHandler) {
                    text.setText(currentTime());
                }
            });
            remainingTimeHandlers.put(text, handler);
        }
        return handler;
    }
}
