/*
 * Sends game, ad and purchase analytics to Firebase Analytics and AppsFlyer, and keeps the
 * persisted counters those reports depend on. Most Firebase methods read the is_collect_data
 * remote config string and build and send a Bundle only when UtilMethod.isContainStringTracking
 * accepts that method's key, so each kind of report can be switched on or off from remote config.
 * Every Firebase bundle carries an event_sequence number from updateEventSequence. That number is
 * stored through SharedPrefsManager, so numbering continues across launches. Ad-related methods
 * take their number on the calling thread and then post the bundle work to the main looper through
 * mHandler, so numbers follow call order even though the send happens later; other shared state
 * lives in SharedPrefsManager keys (per-stage play and win counts, a running ad revenue total) and
 * in PlayerDataModel counters.
 */
package com.priveno.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.priveno.base.AdResponseInfo;
import com.priveno.jungleboyadventure.BinoApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import util.PlayGamesPrefUtil;
import util.Purchase;
import util.UtilMethod;

/**
 * Every member is static. Methods that call mHandler.post return at once and do their remote
 * config reads, preference writes and sends later on the main thread. The other methods do all of
 * their work on the caller's thread before returning.
 */
public class TrackingManager {

    /**
     * Preference key that holds the last issued event_sequence. Changing it makes numbering
     * continue from whatever is stored under the new key, not from the old count.
     */
    public static final String PREFS_KEY_SEQUENCE = "event_sequence";
    /**
     * In-memory copy of the last number handed out. It starts at -1 and is overwritten by every
     * updateEventSequence call, which reads the stored value rather than this field, so the field
     * never drives the numbering.
     */
    private static int eventSequence = -1;

    /**
     * Handler bound to the main thread's Looper. Runnables posted to it run one at a time on that
     * thread, so the deferred sends and the revenue-total updates below never run concurrently
     * with each other.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static final String LOG_TAG = "SBG.TrackingManager";

    /**
     * Gets the next number by reading the stored value, adding 1 and writing it back; for example,
     * a stored 41 yields 42 and stores 42. The method is synchronized on the class, so two threads
     * calling at once cannot both read 41 and both return 42. Each caller in this process gets a
     * distinct number, and every Firebase event in this class takes one.
     */
    public static synchronized int updateEventSequence() {
        eventSequence = SharedPrefsManager.getInstance().getInt(PREFS_KEY_SEQUENCE) + 1;
        SharedPrefsManager.getInstance().putInt(PREFS_KEY_SEQUENCE, eventSequence);
        return eventSequence;
    }

    public static void SetUserID(String userID) {
    }

    public static void logFirebaseLevelEvent(int level, int coinShooted, int coinEarned, boolean is_finished,
                                             float position, float widthMap) {
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        // The stage_end key gates this event. logFirebaseStageEnd sends an event with the same
        // name under the same gate, but with a different set of parameters.
        if (UtilMethod.isContainStringTracking("stage_end", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putInt("level", level);
            bundle.putString("userid", SharedPrefsManager.getInstance().getString("playerId"));
            bundle.putString("finished", is_finished ? "Passed" : "Failed");
            bundle.putInt("coin_shoot", coinShooted);
            bundle.putInt("coin_earn", coinEarned);
            // Rounds the position toward zero to a multiple of 10. For example, 137.5 % 10 is 7.5,
            // so 130 is sent. A negative value such as -13 gives -10, because Java's % keeps the
            // sign of the dividend.
            bundle.putFloat("position", position - (position % 10));
            bundle.putFloat("width_map", widthMap);
            // The Firebase instance is looked up from BinoApplication.currentActivity on every
            // send in this class, so that static field must be set before any event can go out.
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("stage_end", bundle);
        }
    }


    /**
     * The event name is the fixed prefix joined directly to position with no separator, so a
     * position of "_home" gives "ads_flash_home". Callers supply any separator, and the joined
     * name must still satisfy Firebase's event-name rules on length and characters.
     */
    public static void logOpenAds(String position) {
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("ads_state", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putString("userid", SharedPrefsManager.getInstance().getString("playerId"));
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("ads_flash" + position, bundle);
        }
    }

    /**
     * Same pattern as logOpenAds under the ads_state gate, with the ads_banner prefix joined
     * directly to position.
     */
    public static void logAdsBanner(String position) {
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("ads_state", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putString("userid", SharedPrefsManager.getInstance().getString("playerId"));
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("ads_banner" + position, bundle);
        }
    }

    /**
     * Same pattern as logOpenAds under the ads_state gate, with the ads_inter prefix joined
     * directly to position.
     */
    public static void logAdsInter(String position) {
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("ads_state", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putString("userid", SharedPrefsManager.getInstance().getString("playerId"));
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("ads_inter" + position, bundle);
        }
    }

    /**
     * Same pattern as logOpenAds under the ads_state gate, with the ads_video prefix joined
     * directly to position.
     */
    public static void logAdsReward(String position) {
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("ads_state", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putString("userid", SharedPrefsManager.getInstance().getString("playerId"));
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("ads_video" + position, bundle);
        }
    }

    /**
     * Unlike most methods here, this one sends on every call with no is_collect_data check.
     * current_coin is the balance stored under coinsCollectedGP in PlayGamesPrefUtil (0 when
     * absent), read at call time. Whether that balance already includes coinChange depends on
     * whether the caller updated it first.
     */
    public static void logFirebaseCoinChange(int coinChange, String source, String detailSource) {
        Bundle bundle = new Bundle();
        bundle.putInt("event_sequence", updateEventSequence());
        bundle.putInt("current_coin", PlayGamesPrefUtil.getInstance(BinoApplication.currentActivity).getInt("coinsCollectedGP", 0));
        bundle.putInt("coin", coinChange);
        bundle.putString("type", source);
        bundle.putString("description", detailSource);
        FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("coin_change", bundle);
    }

    /**
     * Gated by buy_item. The bundle carries only the sequence number and the item type, with no
     * userid, and it is also written to the debug log.
     */
    public static void logFirebaseBuyItem(String item) {
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("buy_item", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putString("type", item);
            Log.d(LOG_TAG, "logFirebaseBuyItem: " + bundle);
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("buy_item", bundle);
        }
    }

    /**
     * Gated by engagement. The time value is passed through unchanged as a long, in whatever unit
     * the caller measures.
     */
    public static void logFirebaseEngagement(long time) {
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("engagement", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putString("userid", SharedPrefsManager.getInstance().getString("playerId"));
            bundle.putLong("time", time);
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("engagement", bundle);
        }
    }

    /**
     * Gated by retention. The claimReward flag is sent as the boolean check_in parameter.
     */
    public static void logFirebaseRetentionCheckIn(boolean claimReward) {
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("retention", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putString("userid", SharedPrefsManager.getInstance().getString("playerId"));
            bundle.putBoolean("check_in", claimReward);
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("retention", bundle);
        }
    }

    /**
     * Gated by playing_time. The duration is stored with putDouble, so the long timeToPass widens
     * to a double; values above 2^53 would lose precision in that conversion.
     */
    public static void logFirebaseTotalTimePass(int level, long timeToPass) {
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("playing_time", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putString("userid", SharedPrefsManager.getInstance().getString("playerId"));
            bundle.putDouble("duration", timeToPass);
            bundle.putInt("level", level);
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("playing_time", bundle);
        }
    }

    /**
     * Gated by open_ads_impression, which is also the event name. The status argument is sent
     * under the position parameter.
     */
    public static void logFirebaseSplashAds(String status) {
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("open_ads_impression", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putString("userid", SharedPrefsManager.getInstance().getString("playerId"));
            bundle.putString("position", status);
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("open_ads_impression", bundle);
        }
    }

    /**
     * Gated by like_facebook. The position argument is sent under the location parameter.
     */
    public static void logFirebaseLikeFacebook(String position) {
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("like_facebook", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putString("userid", SharedPrefsManager.getInstance().getString("playerId"));
            bundle.putString("location", position);
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("like_facebook", bundle);
        }
    }

    /**
     * Gated by times_to_pass. The playCount passed by the caller is sent as times; this method
     * keeps no count of its own.
     */
    public static void logFirebaseAverageTimesToPass(int level, int playCount) {
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("times_to_pass", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putString("userid", SharedPrefsManager.getInstance().getString("playerId"));
            bundle.putInt("level", level);
            bundle.putInt("times", playCount);
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("times_to_pass", bundle);
        }
    }

    /**
     * The gate key use_booster differs from the event name booster, so renaming either one needs a
     * matching change in remote config or in the dashboards that read the event.
     */
    public static void logFirebaseUseBooster(int level, String booster) {
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("use_booster", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putString("userid", SharedPrefsManager.getInstance().getString("playerId"));
            bundle.putString("type", booster);
            bundle.putInt("level", level);
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("booster", bundle);
        }
    }

    /**
     * The gate key use_revive differs from the event name revive, in the same way as the booster
     * event.
     */
    public static void logFirebaseRevive(int level) {
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("use_revive", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putString("userid", SharedPrefsManager.getInstance().getString("playerId"));
            bundle.putInt("level", level);
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("revive", bundle);
        }
    }

    /**
     * Gated by reward_each_scene. The action argument is sent under the screen parameter.
     */
    public static void logFirebaseVideoReward(String action) {
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("reward_each_scene", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putString("userid", SharedPrefsManager.getInstance().getString("playerId"));
            bundle.putString("screen", action);
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("reward_each_scene", bundle);
        }
    }

    /**
     * Increments the counter play_count_stage_<level> before the gate is checked, so the count
     * advances even when the event is not sent. For example, a stored 2 for level 5 becomes 3, and
     * 3 is both saved and sent. logFirebaseStageEnd reads this counter without changing it.
     */
    public static void logFirebaseStageStart(int level, int skinIndex, String skinName, int skinState) {
        int stagePlayCount = SharedPrefsManager.getInstance().getInt("play_count_stage_" + level) + 1;
        SharedPrefsManager.getInstance().putInt("play_count_stage_" + level, stagePlayCount);

        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("stage_start", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putInt("stage", level);
            // The stage number is sent twice, once as an int and once as a string, so either
            // parameter type can be used on the analytics side.
            bundle.putString("stage_string", String.valueOf(level));
            bundle.putInt("char_index", skinIndex);
            bundle.putInt("char_status", skinState);
            bundle.putString("char_name", skinName);
            bundle.putString("day_from_install", String.valueOf(SharedPrefsManager.getInstance().getInt("day_from_install")));
            bundle.putString("day_engagement", String.valueOf(SharedPrefsManager.getInstance().getInt("day_engagement")));
            bundle.putString("session_number", String.valueOf(PlayerDataModel.getInstance().sessionNumber));
            bundle.putString("max_stage", String.valueOf(PlayerDataModel.getInstance().getMaxStage()));
            bundle.putInt("stage_play_count", stagePlayCount);
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("stage_start", bundle);
            Log.d(LOG_TAG, "logFirebaseStageStart: " + bundle);
        }
    }

    /**
     * The event name embeds the stage number, so stage 7 gives stage_7_first_start. The method
     * does not check whether this really is the first start; the caller decides when to call it.
     */
    public static void logFirebaseStageFirstStart(int stage) {

        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("stage_state", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity)
                    .logEvent("stage_" + stage + "_first_start", bundle);
        }
    }

    /**
     * Gated by the shared stage_state key. Sends stage_<n>_pass on every call, with only the
     * sequence number as a parameter.
     */
    public static void logFirebaseStagePass(int stage) {

        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("stage_state", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("stage_" + stage + "_pass", bundle);
        }
    }

    /**
     * Like logFirebaseStageFirstStart, this does not track first passes itself, unlike the
     * is_first_pass flag that logFirebaseStageEnd computes from stored win counts.
     */
    public static void logFirebaseStageFirstPass(int stage) {

        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("stage_state", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity)
                    .logEvent("stage_" + stage + "_first_pass", bundle);
        }
    }

    /**
     * Updates the stored win count for the stage, works out whether this is the first win, and,
     * when stage_end is enabled, sends one large stage_end event. The win-count update happens
     * before the gate, so it persists even when nothing is sent.
     */
    public static void logFirebaseStageEnd(int stage, int score, int coinSpent, int coinEarn, int coinCur,
                                           int bulletCount, int enemyKillCount, double percentComplete,
                                           String result, byte revive, int stagePlayTime, int skinIndex,
                                           String skinName, int skinState) {

        // The win count starts from the stored value for this stage. It is incremented and saved
        // only when result equals "win" exactly; the comparison is case-sensitive, and result must
        // be non-null because equals is called on it. Any other result sends the stored count
        // unchanged, with is_first_pass false.
        int winCount = SharedPrefsManager.getInstance().getInt("win_count_stage_" + stage);
        boolean isFirstPass = false;
        if (result.equals("win")) {
            winCount = winCount + 1;
            SharedPrefsManager.getInstance().putInt("win_count_stage_" + stage, winCount);
            // isFirstPass is true when the saved count reads back as 1. The check that follows
            // also sets it whenever the in-memory count is 1. So with 0 stored wins, a win gives
            // winCount 1 and is_first_pass true; with 3 stored wins, a win gives 4 and false.
            isFirstPass = SharedPrefsManager.getInstance().getInt("win_count_stage_" + stage) == 1;
            if (winCount == 1 && (!isFirstPass)) {
                isFirstPass = true;
            }
        }
        // Only read here. This count is advanced by logFirebaseStageStart, so it reflects how many
        // starts were logged for this stage, including the current one.
        int stagePlayCount = SharedPrefsManager.getInstance().getInt("play_count_stage_" + stage);
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("stage_end", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putInt("stage", stage);
            bundle.putString("stage_string", String.valueOf(stage));
            bundle.putString("day_from_install", String.valueOf(SharedPrefsManager.getInstance().getInt("day_from_install")));
            bundle.putString("day_engagement", String.valueOf(SharedPrefsManager.getInstance().getInt("day_engagement")));
            bundle.putString("session_number", String.valueOf(SharedPrefsManager.getInstance().getInt("session_number")));
            bundle.putString("max_stage", String.valueOf(PlayerDataModel.getInstance().getMaxStage()));
            bundle.putInt("score", score);
            bundle.putInt("char_index", skinIndex);
            bundle.putInt("char_status", skinState);
            bundle.putString("char_name", skinName);
            bundle.putInt("coin_spent", coinSpent);
            bundle.putInt("coin_earn", coinEarn);
            bundle.putInt("coin_current", coinCur);
            bundle.putInt("shoot_bullet_count", bulletCount);
            bundle.putInt("killed_enemies_count", enemyKillCount);
            bundle.putInt("stage_play_count", stagePlayCount);
            bundle.putInt("win_count", winCount);
            bundle.putBoolean("is_first_pass", isFirstPass);
            bundle.putDouble("percent_stage_complete", percentComplete);
            bundle.putString("result", result);
            // The revive count travels as a byte, so callers must keep it within -128 to 127.
            bundle.putByte("revive_count", revive);
            bundle.putInt("stage_play_time", stagePlayTime);
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("stage_end", bundle);
            Log.d(LOG_TAG, "logFirebaseStageEnd: " + bundle);
        }
    }

    public static void logFirebaseStageLose(int stage) {

        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("stage_state", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("stage_" + stage + "_lose", bundle);
        }
    }

    /**
     * Here the gate is checked before a sequence number is taken, so a disabled ads_loaded event
     * uses up no number. The posted methods further down take their number first and check the
     * gate inside the Runnable.
     */
    public static void logFirebaseAdLoaded(final String tag,
                                           final AdResponseInfo adResponseInfo) {
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (!UtilMethod.isContainStringTracking("ads_loaded", isCollectData)) {
            return;
        }


        // The number is taken on the caller's thread so that it reflects call order. The bundle is
        // built later on the main thread from the captured adResponseInfo, so any field values the
        // caller changes before the Runnable runs are the ones that get sent.
        final int currentEventSequence = updateEventSequence();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("event_sequence", currentEventSequence);
                bundle.putString("ad_unit_id", adResponseInfo.adUnitID);
                bundle.putString("ad_platform", adResponseInfo.adPlatform);
                bundle.putString("ad_source", adResponseInfo.adNetwork);
                bundle.putString("ad_format", adResponseInfo.adFormat);
                bundle.putString("ad_placement", adResponseInfo.adPlacement);
                bundle.putString("ad_position", adResponseInfo.adPosition);
                bundle.putString("country", adResponseInfo.country);
                Log.d(LOG_TAG, "logFirebaseAdLoaded Event: " + bundle);
                FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("ads_loaded", bundle);
            }
        });
    }


    /**
     * Sends on every call with no gate. The code argument is sent under the replay_counter
     * parameter.
     */
    public static void logFirebaseUsedGiftCode(String code) {
        Bundle bundle = new Bundle();
        bundle.putInt("event_sequence", updateEventSequence());
        bundle.putString("userid", SharedPrefsManager.getInstance().getString("playerId"));
        bundle.putString("replay_counter", code);
        FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("gift_code", bundle);
    }

    /**
     * Sends on every call with no gate, carrying the player id, level and score.
     */
    public static void logFirebasePostScore(int level, int score) {
        Bundle bundle = new Bundle();
        bundle.putInt("event_sequence", updateEventSequence());
        bundle.putString("userid", SharedPrefsManager.getInstance().getString("playerId"));
        bundle.putInt("level", level);
        bundle.putInt("score", score);
        FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("post_score", bundle);
    }

    /**
     * Generic event in which eventName is both the gate key and the Firebase event name, and info
     * is the single extra parameter. A sequence number is used up even when the gate later rejects
     * the event, so the stored numbering can skip values.
     */
    public static void logFirebaseEvent(final String eventName,
                                        String info) {
        final int currentEventSequence = updateEventSequence();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String isCollectData = RemoteConfigManager.getString("is_collect_data");
                if (UtilMethod.isContainStringTracking(eventName, isCollectData)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("event_sequence", currentEventSequence);
                    bundle.putString("info", info);

                    Log.d(LOG_TAG, "logFirebaseEvent " + eventName + ": " + bundle.toString());
                    FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent(eventName, bundle);
                }
            }
        });
    }

    /**
     * Reports a request to show an ad, gated by ads_show_request. Like logFirebaseEvent, it takes
     * its number before the gate is checked on the main thread.
     */
    public static void logFirebaseShowAdRequest(final String adFormat,
                                                final String position) {
        final int currentEventSequence = updateEventSequence();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String isCollectData = RemoteConfigManager.getString("is_collect_data");
                if (UtilMethod.isContainStringTracking("ads_show_request", isCollectData)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("event_sequence", currentEventSequence);
                    bundle.putString("ad_format", adFormat);
                    bundle.putString("ad_position", position);

                    Log.d(LOG_TAG, "logFirebaseShowAdRequest: " + bundle);
                    FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("ads_show_request", bundle);
                }
            }
        });
    }

    /**
     * Maps the five listed MAX formats to fixed names. Any other format, such as MREC or LEADER,
     * falls through to the SDK's own label. A null format matches no branch and throws at
     * getLabel.
     */
    public static String getAdType(MaxAdFormat adFormat) {
        String adType = "";
        if (adFormat == MaxAdFormat.INTERSTITIAL) {
            adType = "interstitial";
        } else if (adFormat == MaxAdFormat.REWARDED) {
            adType = "rewarded";
        } else if (adFormat == MaxAdFormat.APP_OPEN) {
            adType = "app_open";
        } else if (adFormat == MaxAdFormat.BANNER) {
            adType = "banner";
        } else if (adFormat == MaxAdFormat.NATIVE) {
            adType = "native";
        } else {
            adType = adFormat.getLabel();
        }

        return adType;
    }

    /**
     * Tests substrings of the lowercased name in a fixed order, and the first match wins.
     * "REWARDED_INTERSTITIAL" contains inter, so it maps to interstitial rather than rewarded, and
     * "app_open" reaches the open test and maps to app_open. A name with none of these substrings
     * returns unknown, and a null name throws at toLowerCase.
     */
    public static String getAdType(String adFormat) {
        String adType = "unknown";
        if (adFormat.toLowerCase().contains("inter")) {
            adType = "interstitial";
        } else if (adFormat.toLowerCase().contains("reward")) {
            adType = "rewarded";
        } else if (adFormat.toLowerCase().contains("open")) {
            adType = "app_open";
        } else if (adFormat.toLowerCase().contains("banner")) {
            adType = "banner";
        } else if (adFormat.toLowerCase().contains("native")) {
            adType = "native";
        }

        return adType;
    }

    /**
     * Adds this impression's revenue to a running total stored as a string, and once the total
     * reaches kpi_threshold it reports the whole total to both Firebase and AppsFlyer as one
     * event. Example: a stored 0.03 plus revenue 0.015 with a threshold of 0.04 gives 0.045, which
     * is sent, and 0.0 is written back. With a threshold of 0.05 nothing is sent and 0.045 is
     * written.
     */
    public static void logFirebaseROASAd(final Context context,
                                         final MaxAd impressionData) {
        // The number is taken even when the threshold is not reached and no event is sent.
        final int currentEventSequence = updateEventSequence();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stays 0 on the reporting branch, so the final write resets the stored total; on
                // the other branch it takes the new total.
                double roasAd = 0L;
                SharedPrefsManager prefs = SharedPrefsManager.getInstance();
                // The stored total under total_roas_ad_word_v2 is shared with logAppsflyerROASAd
                // and logFirebaseTaichiROAS, so impressions from all three feed one accumulator.
                // Each read, add and write happens inside a single Runnable on the main thread, so
                // the three methods never interleave their updates.
                String adRoasValue = prefs.getString("total_roas_ad_word_v2", String.valueOf(0.0));
                double total_roas_ad_word = Double.parseDouble(adRoasValue) + impressionData.getRevenue();
                // The accumulated revenue is reset once it reaches the KPI threshold
                if (total_roas_ad_word >= RemoteConfigManager.getDouble("kpi_threshold")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("event_sequence", currentEventSequence);
                    bundle.putDouble("value", total_roas_ad_word);
                    bundle.putString("currency", "USD");

                    FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("ad_impression_bino1", bundle);

                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("ad_revenue", total_roas_ad_word);
                    eventValue.put("ad_currency", "USD");
                    AppsFlyerLib.getInstance().logEvent(context, "ad_impression_bino1", eventValue);
                } else {
                    roasAd = total_roas_ad_word;
                }

                prefs.putString("total_roas_ad_word_v2", String.valueOf(roasAd));
            }
        });
    }

    /**
     * Same accumulator, key, threshold and event as logFirebaseROASAd. The revenue comes from
     * AdResponseInfo.adValue, and the Firebase currency parameter comes from
     * impressionData.currency.
     */
    public static void logAppsflyerROASAd(final Context context,
                                          final AdResponseInfo impressionData) {
        final int currentEventSequence = updateEventSequence();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                double roasAd = 0L;
                SharedPrefsManager prefs = SharedPrefsManager.getInstance();
                String adRoasValue = prefs.getString("total_roas_ad_word_v2", String.valueOf(0.0));
                double total_roas_ad_word = Double.parseDouble(adRoasValue) + impressionData.adValue;
                // The accumulated revenue is reset once it reaches the KPI threshold
                if (total_roas_ad_word >= RemoteConfigManager.getDouble("kpi_threshold")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("event_sequence", currentEventSequence);
                    bundle.putDouble("value", total_roas_ad_word);
                    bundle.putString("currency", impressionData.currency);

                    FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("ad_impression_bino1", bundle);

                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("ad_revenue", total_roas_ad_word);
                    eventValue.put("ad_currency", "USD");
                    AppsFlyerLib.getInstance().logEvent(context, "ad_impression_bino1", eventValue);
                } else {
                    roasAd = total_roas_ad_word;
                }

                prefs.putString("total_roas_ad_word_v2", String.valueOf(roasAd));
            }
        });
    }

    /**
     * Behaves the same as logAppsflyerROASAd: same stored key, threshold, event name and
     * parameters.
     */
    public static void logFirebaseTaichiROAS(final Context context,
                                             final AdResponseInfo impressionData) {
        final int currentEventSequence = updateEventSequence();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                double roasAd = 0L;
                SharedPrefsManager prefs = SharedPrefsManager.getInstance();
                String adRoasValue = prefs.getString("total_roas_ad_word_v2", String.valueOf(0.0));
                double total_roas_ad_word = Double.parseDouble(adRoasValue) + impressionData.adValue;
                // The accumulated revenue is reset once it reaches the KPI threshold
                if (total_roas_ad_word >= RemoteConfigManager.getDouble("kpi_threshold")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("event_sequence", currentEventSequence);
                    bundle.putDouble("value", total_roas_ad_word);
                    bundle.putString("currency", impressionData.currency);

                    FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("ad_impression_bino1", bundle);

                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("ad_revenue", total_roas_ad_word);
                    eventValue.put("ad_currency", "USD");
                    AppsFlyerLib.getInstance().logEvent(context, "ad_impression_bino1", eventValue);
                } else {
                    roasAd = total_roas_ad_word;
                }

                prefs.putString("total_roas_ad_word_v2", String.valueOf(roasAd));
            }
        });
    }

    /**
     * <!--AD IMPRESSION LOG FOR ROAS BY APPLOVIN-->
     */
    public static void logFirebaseAdsImpression(final MaxAd impressionData,
                                                final String position) {
        // Two numbers are taken up front, one for ads_impression and one for ad_impression. They
        // are therefore consecutive and fixed by call order, even if either event is later turned
        // off by its gate.
        final int adsImpressionSequence = updateEventSequence();
        final int adImpressionSequence = updateEventSequence();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The PlayerDataModel ad value and per-format impression count are updated on
                // every impression, before and regardless of either gate.
                PlayerDataModel.getInstance().updateUserAdValue((float) impressionData.getRevenue());

                String adFormat = getAdType(impressionData.getFormat());
                PlayerDataModel.getInstance().updateAdImpressionCount(adFormat);
                Log.d(LOG_TAG, "PlayerData: " + PlayerDataModel.getInstance().toString());

                String isCollectData = RemoteConfigManager.getString("is_collect_data");
                if (UtilMethod.isContainStringTracking("ads_impression", isCollectData)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("event_sequence", adsImpressionSequence);
                    bundle.putString("day_from_install", String.valueOf(SharedPrefsManager.getInstance().getInt("day_from_install")));
                    bundle.putString("day_engagement", String.valueOf(SharedPrefsManager.getInstance().getInt("day_engagement")));
                    bundle.putString("session_number", String.valueOf(SharedPrefsManager.getInstance().getInt("session_number")));
                    bundle.putString("max_stage", String.valueOf(PlayerDataModel.getInstance().getMaxStage()));
                    bundle.putString("ad_unit_id", impressionData.getAdUnitId() != null ? impressionData.getAdUnitId() : "");
                    bundle.putString("ad_platform", "AppLovin");
                    bundle.putString("ad_source", impressionData.getNetworkName() != null ? impressionData.getNetworkName() : "");
                    bundle.putString("ad_format", adFormat);
                    // The placement falls back to the network placement when the MAX placement is
                    // null. The second event below uses an empty string in that case instead.
                    bundle.putString("ad_placement", impressionData.getPlacement() != null ? impressionData.getPlacement() : impressionData.getNetworkPlacement());
                    bundle.putDouble("value", impressionData.getRevenue());
                    bundle.putString("currency", "USD");
                    bundle.putString("ad_network", impressionData.getNetworkName());
                    bundle.putString("revenue_precision", impressionData.getRevenuePrecision() != null ? impressionData.getRevenuePrecision() : "");
                    bundle.putString("ad_position", position);
                    // The country is read from the AppLovin SDK configuration at send time, not at
                    // the time of the call.
                    bundle.putString("country", AppLovinSdk.getInstance(BinoApplication.currentActivity).getConfiguration().getCountryCode());
                    Log.d(LOG_TAG, "ADS_IMPRESSION Event Event: " + bundle);
                    FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("ads_impression", bundle);
                }

                isCollectData = RemoteConfigManager.getString("is_collect_data");
                if (UtilMethod.isContainStringTracking("ad_impression", isCollectData)) {
                    // The second event is skipped when the lowercased network name contains admob,
                    // google or gam. Because these are substring tests, any network name
                    // containing gam anywhere is skipped as well. getNetworkName must return
                    // non-null here, since toLowerCase is called on it.
                    if (!impressionData.getNetworkName().toLowerCase().contains("admob") && !impressionData.getNetworkName().toLowerCase().contains("google") && !impressionData.getNetworkName().toLowerCase().contains("gam")) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("event_sequence", adImpressionSequence);
                        bundle.putString("day_from_install", String.valueOf(SharedPrefsManager.getInstance().getInt("day_from_install")));
                        bundle.putString("day_engagement", String.valueOf(SharedPrefsManager.getInstance().getInt("day_engagement")));
                        bundle.putString("session_number", String.valueOf(SharedPrefsManager.getInstance().getInt("session_number")));
                        bundle.putString("max_stage", String.valueOf(PlayerDataModel.getInstance().getMaxStage()));
                        bundle.putString("ad_platform", "AppLovin");
                        bundle.putString("ad_network", impressionData.getNetworkName());
                        bundle.putString("ad_unit_id", impressionData.getAdUnitId() != null ? impressionData.getAdUnitId() : "");
                        // In this event ad_source carries the DSP name, whereas the first event
                        // uses the network name for ad_source.
                        bundle.putString("ad_source", impressionData.getDspName());
                        bundle.putString("ad_format", adFormat);
                        bundle.putString("ad_placement", impressionData.getPlacement() != null ? impressionData.getPlacement() : "");
                        bundle.putDouble("value", impressionData.getRevenue());
                        bundle.putString("currency", "USD");
                        bundle.putString("revenue_precision", impressionData.getRevenuePrecision() != null ? impressionData.getRevenuePrecision() : "");
                        bundle.putString("ad_position", position);
                        bundle.putString("country", AppLovinSdk.getInstance(BinoApplication.currentActivity).getConfiguration().getCountryCode());

                        FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("ad_impression", bundle);
                    }
                }
            }
        });
    }


    /**
     * Same two-event flow for impressions described by AdResponseInfo. The format string goes
     * through getAdType(String), and max_stage is read from SharedPrefsManager rather than
     * PlayerDataModel.
     */
    public static void logFirebaseAdsImpression(final AdResponseInfo impressionData) {
        final int adsImpressionSequence = updateEventSequence();
        final int adImpressionSequence = updateEventSequence();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "ImpressionData: " + impressionData);
                String adFormat = getAdType(impressionData.adFormat);
                PlayerDataModel.getInstance().updateAdImpressionCount(adFormat);
                Log.d(LOG_TAG, "PlayerData: " + PlayerDataModel.getInstance().toString());

                String isCollectData = RemoteConfigManager.getString("is_collect_data");
                if (UtilMethod.isContainStringTracking("ads_impression", isCollectData)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("event_sequence", adsImpressionSequence);
                    bundle.putString("day_from_install", String.valueOf(SharedPrefsManager.getInstance().getInt("day_from_install")));
                    bundle.putString("day_engagement", String.valueOf(SharedPrefsManager.getInstance().getInt("day_engagement")));
                    bundle.putString("session_number", String.valueOf(SharedPrefsManager.getInstance().getInt("session_number")));
                    bundle.putString("max_stage", String.valueOf(SharedPrefsManager.getInstance().getInt("max_stage")));
                    bundle.putString("ad_unit_id", impressionData.adUnitID);
                    bundle.putString("ad_network", impressionData.adNetwork);
                    bundle.putString("ad_platform", impressionData.adPlatform);
                    bundle.putString("ad_source", impressionData.adSource);
                    bundle.putString("ad_format", adFormat);
                    bundle.putString("ad_campaign", impressionData.adCampaign);
                    bundle.putString("ad_campaign_id", impressionData.adCampaignId);
                    bundle.putString("ad_source_id", impressionData.adSourceId);
                    bundle.putString("ad_placement", impressionData.adPlacement);
                    bundle.putDouble("value", impressionData.adValue);
                    bundle.putString("currency", impressionData.currency);
                    bundle.putString("revenue_precision", impressionData.revenuePrecision);
                    bundle.putString("ad_position", impressionData.adPosition);
                    bundle.putString("country", impressionData.country);
                    Log.d(LOG_TAG, "ADS_IMPRESSION Event: " + bundle);
                    FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("ads_impression", bundle);
                }

                isCollectData = RemoteConfigManager.getString("is_collect_data");
                if (UtilMethod.isContainStringTracking("ad_impression", isCollectData)) {
                    // By De Morgan's law, the event is skipped only when all three conditions
                    // hold: the platform contains admob, RemoteConfigManager.isLinkFirebaseAdmob
                    // is true, and the network contains admob, google or admanager. Example:
                    // platform AdMob with the flag false is sent, while the same platform with the
                    // flag true and network Google is skipped. adPlatform and adNetwork must be
                    // non-null.
                    if (!(impressionData.adPlatform.toLowerCase().contains("admob") && RemoteConfigManager.isLinkFirebaseAdmob)
                            || !(impressionData.adNetwork.toLowerCase().contains("admob") || impressionData.adNetwork.toLowerCase().contains("google") || impressionData.adNetwork.toLowerCase().contains("admanager"))) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("event_sequence", adImpressionSequence);
                        bundle.putString("day_from_install", String.valueOf(SharedPrefsManager.getInstance().getInt("day_from_install")));
                        bundle.putString("day_engagement", String.valueOf(SharedPrefsManager.getInstance().getInt("day_engagement")));
                        bundle.putString("session_number", String.valueOf(SharedPrefsManager.getInstance().getInt("session_number")));
                        bundle.putString("max_stage", String.valueOf(SharedPrefsManager.getInstance().getInt("max_stage")));
                        bundle.putString("ad_unit_id", impressionData.adUnitID);
                        bundle.putString("ad_network", impressionData.adNetwork);
                        bundle.putString("ad_platform", impressionData.adPlatform);
                        bundle.putString("ad_source", impressionData.adSource);
                        bundle.putString("ad_format", adFormat);
                        bundle.putString("ad_campaign", impressionData.adCampaign);
                        bundle.putString("ad_campaign_id", impressionData.adCampaignId);
                        bundle.putString("ad_source_id", impressionData.adSourceId);
                        bundle.putString("ad_placement", impressionData.adPlacement);
                        bundle.putDouble("value", impressionData.adValue);
                        bundle.putString("currency", impressionData.currency);
                        bundle.putString("revenue_precision", impressionData.revenuePrecision);
                        bundle.putString("ad_position", impressionData.adPosition);
                        bundle.putString("country", impressionData.country);
                        Log.d(LOG_TAG, "AD_IMPRESSION Event" + bundle.toString());
                        FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("ad_impression", bundle);
                    }
                }
            }
        });
    }

    /**
     * Copies each non-null value of the AppsFlyer conversion map into the bundle in its toString
     * form and leaves null values out. The map is copied after event_sequence is set, so a map key
     * named event_sequence would replace the number with a string.
     */
    public static void logAppsflyerConversionData(Map<String, Object> conversionData) {

        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("appsflyer", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            for (String key : conversionData.keySet()) {
                if (conversionData.get(key) != null) {
                    bundle.putString(key, Objects.requireNonNull(conversionData.get(key)).toString());
                }
            }
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity)
                    .logEvent("appsflyer_conversion_data", bundle);
        }
    }

    /**
     * Same copying as logAppsflyerConversionData, but the values are already strings. It uses the
     * same appsflyer gate and sends its own event name.
     */
    public static void logAppsflyerAttributionData(Map<String, String> attributionData) {

        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("appsflyer", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            for (String key : attributionData.keySet()) {
                if (attributionData.get(key) != null) {
                    bundle.putString(key, attributionData.get(key));
                }
            }
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity)
                    .logEvent("appsflyer_attribution_data", bundle);
        }
    }

    /**
     * scene and button are joined as "scene: button", so shop and buy give "shop: buy". The event
     * name onclick_event differs from the gate key button_click.
     */
    public static void logFirebaseOnClickButton(final String scene,
                                                final String button) {
        final int currentEventSequence = updateEventSequence();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String isCollectData = RemoteConfigManager.getString("is_collect_data");
                if (UtilMethod.isContainStringTracking("button_click", isCollectData)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("event_sequence", currentEventSequence);
                    bundle.putString("nameButton", scene + ": " + button);
                    Log.d(LOG_TAG, "logFirebaseOnClickButton: " + bundle);
                    FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("onclick_event", bundle);
                }
            }
        });
    }

    /**
     * AppsFlyer-only event carrying just the stored player id. No is_collect_data gate applies to
     * it, or to the other two AppsFlyer methods that follow.
     */
    public static void logAppsflyerLogin(Context context) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("userid", SharedPrefsManager.getInstance().getString("playerId"));
        AppsFlyerLib.getInstance().logEvent(context, "af_login", eventValue);
    }

    public static void logAppsflyerRegistration(Context context) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("userid", SharedPrefsManager.getInstance().getString("playerId"));
        AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", eventValue);
    }

    /**
     * The price comes from the local getPriceBySku table, not from the purchase, and the state
     * comes from getPurchaseState. The coin balance uses BinoResourcesManager's activity as its
     * context, whereas the Firebase calls use BinoApplication.currentActivity.
     */
    public static void logAppsflyerInApp(Context context, Purchase purchase) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("userid", SharedPrefsManager.getInstance().getString("playerId"));

        eventValue.put("sku", purchase.getSku());
        eventValue.put("product_id", purchase.getOrderId());
        eventValue.put("pack_id", purchase.getPackageName());
        eventValue.put("price", getPriceBySku(purchase.getSku()));
        eventValue.put("purchase_state", getPurchaseState(purchase.getPurchaseState()));
        eventValue.put("current_coin", PlayGamesPrefUtil.getInstance(BinoResourcesManager.getInstance().activity).getInt("coinsCollectedGP", 0));

        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue);
    }

    /**
     * The SKU is the first product of the purchase, or an empty string when the purchase or its
     * product list is null or empty; getPriceBySku maps an empty SKU to its default price. The
     * commission is the table price times iap_commission, so coin_default_2 with 0.3 gives 2.99 ×
     * 0.3 = 0.897. That commission goes to PlayerDataModel before the gate, and when the gate
     * passes, updateUserIapEvent is called again with the full table price.
     */
    public static void logFirebasePurchaseEvent(com.android.billingclient.api.Purchase purchase) {
        String skuPurchase = "";
        if (purchase != null && purchase.getProducts() != null && purchase.getProducts().size() > 0) {
            skuPurchase = purchase.getProducts().get(0);
        }
        double commission = RemoteConfigManager.getDouble("iap_commission");
        // Double.valueOf parses the string price, which gives the same figure that
        // getFloatPriceBySku holds, but as a double.
        double iapCommission = Double.valueOf(getPriceBySku(skuPurchase))*commission;
        PlayerDataModel.getInstance().updateUserIapEvent(iapCommission);
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("purchase_success", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());
            bundle.putString("day_from_install", String.valueOf(SharedPrefsManager.getInstance().getInt("day_from_install")));
            bundle.putString("day_engagement", String.valueOf(SharedPrefsManager.getInstance().getInt("day_engagement")));
            bundle.putString("session_number", String.valueOf(SharedPrefsManager.getInstance().getInt("session_number")));
            bundle.putString("max_stage", String.valueOf(PlayerDataModel.getInstance().getMaxStage()));

            bundle.putString("sku", skuPurchase);
            bundle.putString("order_id", purchase.getOrderId());
            bundle.putString("pack_id", purchase.getPackageName());
            bundle.putString("price", getPriceBySku(skuPurchase));
            bundle.putString("value", getPriceBySku(skuPurchase));
            bundle.putString("currency", "USD");
            bundle.putString("purchase_state", getPurchaseState(purchase.getPurchaseState()));
            bundle.putString("token", purchase.getPurchaseToken());
            bundle.putInt("coin_current", PlayGamesPrefUtil.getInstance(BinoResourcesManager.getInstance().activity).getInt("coinsCollectedGP", 0));
            PlayerDataModel.getInstance().updateUserIapEvent(getFloatPriceBySku(skuPurchase));
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("purchase_success", bundle);
        }
    }

    /**
     * Older purchase type, gated by in_app_purchase and sent as the purchase event. It makes no
     * PlayerDataModel update, and it sends the order id under product_id.
     */
    public static void logFirebasePurchaseEvent(Purchase purchase) {
        String isCollectData = RemoteConfigManager.getString("is_collect_data");
        if (UtilMethod.isContainStringTracking("in_app_purchase", isCollectData)) {
            Bundle bundle = new Bundle();
            bundle.putInt("event_sequence", updateEventSequence());

            bundle.putString("userid", SharedPrefsManager.getInstance().getString("playerId"));

            bundle.putString("sku", purchase.getSku());
            bundle.putString("product_id", purchase.getOrderId());
            bundle.putString("pack_id", purchase.getPackageName());
            bundle.putString("price", getPriceBySku(purchase.getSku()));
            bundle.putString("purchase_state", getPurchaseState(purchase.getPurchaseState()));
            bundle.putInt("current_coin", PlayGamesPrefUtil.getInstance(BinoResourcesManager.getInstance().activity).getInt("coinsCollectedGP", 0));
            FirebaseAnalytics.getInstance(BinoApplication.currentActivity).logEvent("purchase", bundle);
        }
    }

    /**
     * Fixed local price table keyed by SKU. Any unknown SKU, including an empty one, falls to the
     * default. getFloatPriceBySku holds the same values and must be kept in step with this table.
     * A null SKU throws, because a switch on a String calls hashCode on it.
     */
    public static String getPriceBySku(String sku) {
        switch (sku) {
            case "coin_default_1":
                return "0.99";
            case "coin_default_2":
                return "2.99";
            case "coin_default_3":
                return "10.99";
            case "coin_default_4":
                return "9.99";
            default:
                return "13";
        }
    }

    /**
     * Float twin of getPriceBySku with the same SKUs and the same default. A change to one table
     * needs the same change in the other, or the IAP values given to PlayerDataModel will disagree
     * with the reported prices.
     */
    public static float getFloatPriceBySku(String sku) {
        switch (sku) {
            case "coin_default_1":
                return 0.99f;
            case "coin_default_2":
                return 2.99f;
            case "coin_default_3":
                return 10.99f;
            case "coin_default_4":
                return 9.99f;
            default:
                return 13;
        }
    }

    /**
     * Maps the billing state code: 1 gives PURCHASED, 2 gives PENDING, and anything else, for
     * example 0, gives UNSPECIFIED_STATE.
     */
    public static String getPurchaseState(int purchaseState) {
        String state = "UNSPECIFIED_STATE";
        switch (purchaseState) {
            case 2:
                state = "PENDING";
                break;
            case 1:
                state = "PURCHASED";
                break;
        }
        return state;
    }
}
