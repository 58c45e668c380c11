/*
 * Loads game settings from Firebase Remote Config, caches them in SharedPreferences through
 * SharedPrefsManager, and exposes the results as static fields that the rest of the game reads.
 * init must run first. It registers in-app defaults, restores cached values from preferences at
 * once, and starts an asynchronous fetch. When that fetch succeeds, fetchRemoteConfigValue
 * overwrites ad timings, banner flags, the character list and the internet-check rules with live
 * values. Character data comes from preferences, built-in defaults or a fetched JSON list, and
 * updateCharacterData turns it into characterMap with each item's type, price label and status.
 * All state is static and shared, and the typed getters start init on demand if it has not run.
 */
package com.priveno.manager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.priveno.jungleboyadventure.BinoApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import util.UtilMethod;

public class RemoteConfigManager {

    /**
     * Parameter keys in Remote Config. Several of them are also the SharedPreferences keys under
     * which a fetched value is cached, so renaming one leaves the cached copy on existing installs
     * under the old key.
     */
    public static final String KPI_THRESHOLD = "kpi_threshold";
    public static final String RC_BULLET_COIN_PRICE = "bullet_coin_price";
    public static final String RC_LOAD_BANNER_INTERVAL = "load_banner_interval";
    public static final String RC_SHOOT_BY_COIN_ENABLED = "shoot_by_coin_enabled";
    public static final String RC_REWARD_BONUS_COIN = "reward_bonus_coin";
    public static final String RC_REWARD_LIKE_FAN_PAGE_COIN = "reward_like_fanpage_coin";
    public static final String RC_LEVEL_COMPLETED_REWARD_MIN_COIN = "level_completed_reward_min_coin";
    public static final String RC_COLLECT_DATA_USER = "is_collect_data";
    public static final String RC_GIFT_CODE_NEW_ONE = "gift_code_new_one";
    public static final String RC_GIFT_CODE_EVENT = "gift_code_anni";
    public static final String RC_IS_SALE = "sale";
    public static final String RC_IS_EVENT = "is_event";
    public static final String RC_GENERAL = "rc_general";
    public static final String RC_POLICY_URL = "rc_policy_url";
    public static final String RC_ADS_CONFIG = "ads_config";
    public static final String RC_ADS_BANNER_BY_LEVEL = "rc_ads_banner_by_level";
    public static final String RC_PLAY_INTERNET_CONDITION = "play_internet_condition";
    public static final String RC_DISCOUNT_COEFFICIENT = "rc_discount_coefficient";
    public static final String RC_PAUSE_ADS_INTERVAL = "pause_ads_interval";
    public static final String RC_ADS_INTERVAL = "ads_interval";
    public static final String RC_TERM_OF_USE = "rc_term_of_use_url";

    /**
     * Written only into the locally built general map, holding the link key's name as its value.
     */
    private static final String RC_IS_EXIST_VALUES = "rc_is_exist_values";

    private static final String LOG_TAG = "SBG.RemoteConfig";
    private static final String RC_SHOW_BANNER_TYPE = "rc_show_banner_type";
    private static final String RC_LINK_FIREBASE_ADMOB = "rc_link_firebase_admob";
    /**
     * Derived from linkFirebaseAdmob: true when that byte is below 2, so a stored 0 or 1 both give
     * true. It is reset to true whenever fetchRemoteConfigValue fails.
     */
    public static boolean isLinkFirebaseAdmob = true;
    public static byte linkFirebaseAdmob;
    /**
     * Bit mask built from the SHOW_BANNER_* flags. It defaults to 1, which is
     * SHOW_BANNER_OUT_GAMEPLAY_MAX alone, and init replaces a stored 0 with 1.
     */
    public static byte showBannerType = 1;
    /**
     * Tracks the fetch: NONE until init runs, START once init begins, then SUCCESS or FAILED when
     * the asynchronous fetch completes.
     */
    public static byte remoteInitStatus = RemoteConfigManager.REMOTE_INIT_STATUS_NONE;
    /**
     * Milliseconds between interstitials. The remote value is in seconds and is multiplied by
     * 1000, so 30 gives 30000.
     */
    public static long adsInterval = 30 * 1000;
    /**
     * Taken from the remote value without unit conversion, unlike adsInterval. No in-app default
     * is registered for its key, and the 30000 here comes back only when fetchRemoteConfigValue
     * fails.
     */
    public static long loadBannerInterval = 30 * 1000;
    /**
     * Milliseconds before the first interstitial, taken from the delayToFirstInter seconds in
     * adsConfig. The default 180 gives 180000, matching this 3 * 60 * 1000 fallback.
     */
    public static long delayToFirstInter = 3 * 60 * 1000;
    /**
     * Local general settings map, loaded from cached JSON in preferences or built from defaults by
     * initGeneralRemoteConfig. getGeneralJsonValue reads from this map, not from Firebase.
     */
    public static Map<String, Object> mapRemoteConfigGeneral;
    /**
     * Parsed ads JSON from the last fetch that reached that step. It stays null until then and is
     * not reset when a later step fails.
     */
    public static JsonObject adsConfig = null;
    /**
     * Internet-check rules read by isContinuePlay. On bad input fetchRemoteConfigInternetCondition
     * falls back to 3, 2 and an empty set, which differ from the 5 and 2 in the default JSON.
     */
    private static int startCheckLevel = 5;
    private static int checkLevelInterval = 1;
    /**
     * Kept as Gson JsonElements so that isContinuePlay can compare a level converted the same way.
     * It is null until init runs fetchRemoteConfigInternetCondition, which assigns it on every
     * branch.
     */
    private static Set<JsonElement> checkLevels;
    /**
     * Null until init runs, and the typed getters use that as the signal to start init lazily.
     */
    private static FirebaseRemoteConfig sRemoteConfig = null;
    private static Gson gsonFactory = new Gson();
    /**
     * Values for remoteInitStatus.
     */
    public static final byte REMOTE_INIT_STATUS_NONE = 0;
    public static final byte REMOTE_INIT_STATUS_START = 1;
    public static final byte REMOTE_INIT_STATUS_SUCCESS = 2;
    public static final byte REMOTE_INIT_STATUS_FAILED = 3;
    /**
     * Banner placement per level, with four entries by default. fetchRemoteConfigAdsBanner
     * replaces the whole map with the fetched or cached one, and init registers the map held at
     * that moment as a default.
     */
    public static HashMap<Integer, String> mapLevelToPlatformGravity = new HashMap<Integer, String>() {{
        put(1, "000000");
        put(2, "000000");
        put(3, "000000");
        put(4, "000000");
    }};
    public static ArrayList<Integer> priceCharacter = new ArrayList<Integer>() {{
        add(0);
        add(1000);
        add(1000);
    }};
    /**
     * Ordered character catalogue. updateCharacterData walks the first characterCount entries and
     * uses each position as the item's index.
     */
    public static ArrayList<CharacterItem> characterList = new ArrayList<>();
    /**
     * Lookup by sku, rebuilt from characterList by updateCharacterData.
     */
    public static HashMap<String, CharacterItem> characterMap = new HashMap<>();
    private static Gson helperGson = new Gson();
    /**
     * Bit flags within showBannerType, which is parsed from the remote string in base 2. For
     * example, "101" gives 5, meaning SHOW_BANNER_OUT_GAMEPLAY_MAX plus
     * SHOW_BANNER_IN_GAMEPLAY_MAX, and "1000" gives 8, meaning SHOW_BANNER_IN_GAMEPLAY_ADMOB
     * alone.
     */
    public static final byte SHOW_BANNER_OUT_GAMEPLAY_MAX = 0b001;
    public static final byte SHOW_BANNER_OUT_GAMEPLAY_ADMOB = 0b010;
    public static final byte SHOW_BANNER_IN_GAMEPLAY_MAX = 0b100;
    public static final byte SHOW_BANNER_IN_GAMEPLAY_ADMOB = 0b1000;
    /**
     * Number of entries updateCharacterData processes. It is set to characterList's size whenever
     * a list is loaded, and it must not exceed that size or characterList.get throws.
     */
    public static int characterCount = 8;

    public static void init(IRemoteConfigFinish remoteConfigFinish) {
        // Get Remote
        sRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Set before any asynchronous work so that callers can see a fetch is under way.
        remoteInitStatus = REMOTE_INIT_STATUS_START;
        // Allows a new network fetch at most once every 30 seconds.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(30)
                .build();
        sRemoteConfig.setConfigSettingsAsync(configSettings);

        // In-app defaults that Remote Config serves for keys the console does not define, or
        // before any fetch has been activated.
        final Map<String, Object> defaultConfigMap = new HashMap<>();
        defaultConfigMap.put(RC_BULLET_COIN_PRICE, 30);
        defaultConfigMap.put(RC_ADS_INTERVAL, 30);
        defaultConfigMap.put(RC_SHOOT_BY_COIN_ENABLED, true);
        defaultConfigMap.put(RC_IS_EVENT, false);
        defaultConfigMap.put(KPI_THRESHOLD, 0.000001);
        defaultConfigMap.put(RC_REWARD_BONUS_COIN, 50);
        defaultConfigMap.put(RC_REWARD_LIKE_FAN_PAGE_COIN, 200);
        defaultConfigMap.put(RC_LEVEL_COMPLETED_REWARD_MIN_COIN, 60);
        defaultConfigMap.put(RC_GIFT_CODE_NEW_ONE, "bino100, 500, 5, true");
        defaultConfigMap.put(RC_GIFT_CODE_EVENT, "bino100, 500, 5, true");
        defaultConfigMap.put(RC_PAUSE_ADS_INTERVAL, 60);
        defaultConfigMap.put(RC_SHOW_BANNER_TYPE, "1");
        defaultConfigMap.put(RC_PLAY_INTERNET_CONDITION, "{start_check_level=5.0, check_level_interval=2.0, check_levels=[10,15,20,40]}");
        defaultConfigMap.put(RC_COLLECT_DATA_USER, "gift_code, device_info");
        defaultConfigMap.put(RC_POLICY_URL, "https://policy.vendor.example");
        defaultConfigMap.put(RC_TERM_OF_USE, "https://term-of-use.vendor.example");
        // Default ads JSON. fetchRemoteConfigValue reads only delayToFirstInter from it, in
        // seconds.
        defaultConfigMap.put(RC_ADS_CONFIG, "{\n" +
                "  \"delayToFirstInter\": 180,\n" +
                "  \"timeInterval\": 30,\n" +
                "  \"timeDelayAfterRewarded\": 30,\n" +
                "  \"position\": [\n" +
                "    \"splash\"\n" +
                "  ],\n" +
                "  \"adsNetwork\": [\n" +
                "    \"ironsource\",\n" +
                "    \"mopub\"\n" +
                "  ],\n" +
                "  \"logNetwork\": [\n" +
                "    \"firebase\",\n" +
                "    \"facebook\"\n" +
                "  ]\n" +
                "}");
        defaultConfigMap.put(RC_ADS_BANNER_BY_LEVEL, mapLevelToPlatformGravity);
        // Local state is restored from preferences before the fetch starts, so the game has a
        // general map and a character list even when offline.
        initGeneralRemoteConfig();
        initCharacterList();
        sRemoteConfig.setDefaultsAsync(defaultConfigMap);
        // The listener is tied to the current activity and is removed if that activity stops
        // first. On success, fetched values are applied through fetchRemoteConfigValue before the
        // callback runs, so the callback sees the updated fields.
        sRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(BinoApplication.currentActivity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            remoteInitStatus = REMOTE_INIT_STATUS_SUCCESS;
                            fetchRemoteConfigValue();
                            // The callback may be null.
                            if (remoteConfigFinish != null) {
                                remoteConfigFinish.onFetchRemoteConfigFinish();
                            }
                        } else {
                            remoteInitStatus = REMOTE_INIT_STATUS_FAILED;
                            if (remoteConfigFinish != null) {
                                remoteConfigFinish.onFetchRemoteConfigFailed();
                            }
                        }
                    }
                });
        // Runs right after the fetch is started, not after it finishes, so these fields first take
        // the values cached by an earlier fetchRemoteConfigValue.
        linkFirebaseAdmob = (byte) SharedPrefsManager.getInstance().getInt(RC_LINK_FIREBASE_ADMOB);
        if (linkFirebaseAdmob < 2) {
            isLinkFirebaseAdmob = true;
        } else {
            isLinkFirebaseAdmob = false;
        }

        // A stored 0 means nothing usable was cached, so it falls back to 1.
        showBannerType = (byte) SharedPrefsManager.getInstance().getInt(RC_SHOW_BANNER_TYPE);
        if (showBannerType == 0) {
            showBannerType = 1;
        }
        // Restores the cached internet rules now; a successful fetch replaces them later.
        fetchRemoteConfigInternetCondition(SharedPrefsManager.getInstance().getString(RC_PLAY_INTERNET_CONDITION));
    }

    /**
     * Loads the general settings map from its cached JSON. Gson's untyped HashMap parse turns
     * numbers into Double and nested objects into maps. With no cache, it builds defaults and
     * writes them back, so later launches take the first branch.
     */
    public static void initGeneralRemoteConfig() {
        String mapGeneral = SharedPrefsManager.getInstance().getString(RemoteConfigManager.RC_GENERAL);
        if (!mapGeneral.equals("")) {
            mapRemoteConfigGeneral = helperGson.fromJson(mapGeneral, HashMap.class);
        } else {
            mapRemoteConfigGeneral = new HashMap<String, Object>();
            mapRemoteConfigGeneral.put(RC_BULLET_COIN_PRICE, 30);
            mapRemoteConfigGeneral.put(RC_SHOOT_BY_COIN_ENABLED, true);
            mapRemoteConfigGeneral.put(RC_IS_EVENT, false);
            mapRemoteConfigGeneral.put(KPI_THRESHOLD, 0.000001);
            mapRemoteConfigGeneral.put(RC_REWARD_BONUS_COIN, 50);
            mapRemoteConfigGeneral.put(RC_PLAY_INTERNET_CONDITION, "{start_check_level=5.0, check_level_interval=2.0, check_levels=[10,15,20,40]}");
            mapRemoteConfigGeneral.put(RC_REWARD_LIKE_FAN_PAGE_COIN, 200);
            mapRemoteConfigGeneral.put(RC_LEVEL_COMPLETED_REWARD_MIN_COIN, 60);
            mapRemoteConfigGeneral.put(RemoteConfigManager.RC_GIFT_CODE_NEW_ONE, "bino100, 500, 5, true");
            mapRemoteConfigGeneral.put(RemoteConfigManager.RC_GIFT_CODE_EVENT, "bino100, 500, 5, true");
            mapRemoteConfigGeneral.put(RemoteConfigManager.RC_COLLECT_DATA_USER, "gift_code, device_info");
            mapRemoteConfigGeneral.put(RC_POLICY_URL, "https://policy.vendor.example");
            mapRemoteConfigGeneral.put(RC_IS_EXIST_VALUES, RC_LINK_FIREBASE_ADMOB);
            // The Integer keys become JSON object names in the saved text.
            mapRemoteConfigGeneral.put(RC_ADS_BANNER_BY_LEVEL, mapLevelToPlatformGravity);
            SharedPrefsManager.getInstance().putString(RemoteConfigManager.RC_GENERAL, helperGson.toJson(mapRemoteConfigGeneral));
        }
    }

    /**
     * Overlays every key from the fetched rc_general JSON onto the given map, replacing matching
     * entries and keeping keys the remote map lacks.
     */
    public static void updateMapFirebaseRemoteConfigGeneral(Map<String, Object> oldValueMap) {
        // MapFirebaseRemoteConfigGeneral: Value mới được cấu hình trên firebase console!
        Map<String, Object> newValueMap = getMapFirebaseRemoteConfigGeneral();
        for (String key : newValueMap.keySet()) {
            oldValueMap.put(key, newValueMap.get(key));
        }
    }

    /**
     * Parses the live rc_general value as an untyped map. A parse exception leaves the empty map
     * as the result.
     */
    public static Map<String, Object> getMapFirebaseRemoteConfigGeneral() {
        Map<String, Object> map = new HashMap<>();
        try {
            String mapGeneral = RemoteConfigManager.getValue(RemoteConfigManager.RC_GENERAL);
            map = helperGson.fromJson(mapGeneral, HashMap.class);
        } catch (Exception ignored) {
        }
        return map;
    }

    /**
     * Applies freshly activated values and is called from init's success handler. Steps in the try
     * block run in order, so a failure midway keeps earlier assignments and preference writes,
     * while the catch resets only the fields it lists.
     */
    public static void fetchRemoteConfigValue() {
        // These three run before the try block, so the catch below does not cover them.
        fetchRemoteConfigAdsBanner();
        fetchRemoteConfigInternetCondition(getString(RC_PLAY_INTERNET_CONDITION));
        fetchRemoteConfigCharacterItems();
        try {
            // Narrowed to a byte, so large values wrap: 200 becomes -56 and counts as linked.
            linkFirebaseAdmob = (byte) getLong(RC_LINK_FIREBASE_ADMOB);
            if (linkFirebaseAdmob < 2) {
                isLinkFirebaseAdmob = true;
            } else {
                isLinkFirebaseAdmob = false;
            }
            // Parsed in base 2 into the SHOW_BANNER_* bit mask. Text that is not binary, or is
            // above 1111111 (127), throws and sends control to the catch.
            showBannerType = Byte.parseByte(getString(RC_SHOW_BANNER_TYPE), 2);
            // save into sharedPrefs;
            SharedPrefsManager.getInstance().putInt(RC_LINK_FIREBASE_ADMOB, linkFirebaseAdmob);
            SharedPrefsManager.getInstance().putInt(RC_SHOW_BANNER_TYPE, showBannerType);
            adsInterval = getLong(RC_ADS_INTERVAL) * 1000;
            loadBannerInterval = getLong(RC_LOAD_BANNER_INTERVAL);
            String adsConfigStr = getString(RC_ADS_CONFIG);
            adsConfig = gsonFactory.fromJson(adsConfigStr, JsonObject.class);
            // Converts seconds to milliseconds. A missing delayToFirstInter field makes get return
            // null, which throws here and lands in the catch.
            delayToFirstInter = adsConfig.get("delayToFirstInter").getAsLong() * 1000;
            String policyUrl = getString(RC_POLICY_URL);
            SharedPrefsManager.getInstance().putString(RC_POLICY_URL, policyUrl);
            String termOfUse = getString(RC_TERM_OF_USE);
            SharedPrefsManager.getInstance().putString(RC_TERM_OF_USE, termOfUse);
            // Narrowed to float for storage in preferences.
            SharedPrefsManager.getInstance().putFloat("kpi", (float) getDouble(KPI_THRESHOLD));
        } catch (Exception ex) {
            // These fallbacks match the field initialisers.
            Log.e(LOG_TAG, "fetchRemoteConfigValue Exception: " + ex);
            isLinkFirebaseAdmob = true;
            showBannerType = 1;
            adsInterval = 30 * 1000;
            loadBannerInterval = 30 * 1000;
            delayToFirstInter = 3 * 60 * 1000;
        }
    }

    /**
     * Restores the character catalogue from cached JSON, or builds the built-in eight when nothing
     * is cached. Either way it then derives per-item state.
     */
    public static void initCharacterList() {
        Type listType = new TypeToken<ArrayList<CharacterItem>>() {
        }.getType();
        String listCharacter = SharedPrefsManager.getInstance().getString("character_list");
        if (!listCharacter.isEmpty()) {
            characterList = gsonFactory.fromJson(listCharacter, listType);
            // The count follows the loaded list so that updateCharacterData does not index past
            // its end.
            characterCount = characterList.size();
            updateCharacterData();
        } else {
            initDefaultCharacterItems();
            updateCharacterData();
        }
    }

    /**
     * Replaces the catalogue with the fetched JSON list and caches it. An empty remote value
     * leaves the current list, count and map untouched.
     */
    public static void fetchRemoteConfigCharacterItems() {
        Type listType = new TypeToken<ArrayList<CharacterItem>>() {
        }.getType();
        String listCharacterJson = getString("character_list");
        if (!listCharacterJson.isEmpty()) {
            characterList = gsonFactory.fromJson(listCharacterJson, listType);
            characterCount = characterList.size();
            SharedPrefsManager.getInstance().putString("character_list", listCharacterJson);
            updateCharacterData();
        }
        gsonFactory.toJson(characterList, listType);
    }

    /**
     * Rebuilds characterMap from the first characterCount items and fills in each item's index,
     * type, price label and status. A saved "status_<sku>" of 0 means none was recorded, so the
     * currency decides the starting status; other saved values are kept. It is synchronized on the
     * class, so two calls cannot rebuild the shared map at the same time.
     */
    public synchronized static void updateCharacterData() {
        characterMap.clear();
        for (int i = 0; i < characterCount; i++) {
            CharacterItem characterItem = characterList.get(i);
            characterItem.index = i;
            characterItem.status = (byte) SharedPrefsManager.getInstance().getInt("status_" + characterItem.sku);
            if (characterItem.currency.equals("Free")) {
                characterItem.type = CharacterItem.CHAR_TYPE_FREE;
                characterItem.formatPrice = "";
                if (characterItem.status == 0) {
                    characterItem.status = CharacterItem.CHAR_STATUS_UNLOCK;
                }
            } else if (characterItem.currency.equals("Coin")) {
                characterItem.formatPrice = characterItem.price + " Coin";
                characterItem.type = CharacterItem.CHAR_TYPE_PAY_BY_COIN;
                if (characterItem.status == 0) {
                    characterItem.status = CharacterItem.CHAR_STATUS_LOCK;
                }
            } else if (characterItem.currency.equals("Video")) {
                characterItem.type = CharacterItem.CHAR_TYPE_REWARDED_VIDEO;
                characterItem.formatPrice = characterItem.price + " Video";
                // Progress towards a video unlock, shown as the text of the count saved under
                // "video_count_char_<sku>".
                characterItem.extraData = String.valueOf(SharedPrefsManager.getInstance().getInt("video_count_char_" + characterItem.sku));

                if (characterItem.status == 0) {
                    characterItem.status = CharacterItem.CHAR_STATUS_VIDEO_PLAYABLE;
                }
            } else {
                // Any other currency, such as USD in the defaults, is treated as an in-app
                // purchase. Its sku is added to InAppManager.productIds only if not already there,
                // and a missing status defaults to 2.
                characterItem.type = 3;
                characterItem.formatPrice = "Buy Now";
                if (!InAppManager.productIds.contains(characterItem.sku)) {
                    InAppManager.productIds.add(characterItem.sku);
                }
                if (characterItem.status == 0) {
                    characterItem.status = 2;
                }
            }
            // A duplicate sku overwrites the earlier item in the map, while both stay in the list.
            characterMap.put(characterItem.sku, characterItem);
        }
    }

    /**
     * Adds the built-in eight characters only when the list is empty, but sets characterCount to 8
     * either way. The map entries added here are rebuilt by the updateCharacterData call that
     * follows in initCharacterList.
     */
    public static void initDefaultCharacterItems() {
        characterCount = 8;
        if (characterList.isEmpty()) {
            CharacterItem item = new CharacterItem("Bino Boy", "sku_0", 0, 0, "Free", "Funny Adventure", CharacterItem.CHAR_STATUS_UNLOCK);
            characterList.add(item);
            characterMap.put(item.sku, item);

            item = new CharacterItem("Halloween", "sku_1", 1, 50, "Coin", "Aghast Halloween", CharacterItem.CHAR_STATUS_LOCK);
            characterList.add(item);
            characterMap.put(item.sku, item);

            item = new CharacterItem("Santa Bino", "sku_2", 2, 100, "Coin", "Noel Night", CharacterItem.CHAR_STATUS_LOCK);
            characterList.add(item);
            characterMap.put(item.sku, item);

            item = new CharacterItem("Bino Man", "sku_3", 3, 3, "Video", "Funny Adventure", CharacterItem.CHAR_STATUS_VIDEO_TRIABLE);
            characterList.add(item);
            characterMap.put(item.sku, item);

            item = new CharacterItem("Zombie", "sku_4", 4, 5, "Video", "Aghast Halloween", CharacterItem.CHAR_STATUS_VIDEO_TRIABLE);
            characterList.add(item);
            characterMap.put(item.sku, item);

            item = new CharacterItem("Santa Clause", InAppManager.SKU_CHARACTER_5, 5, 1.99f, "USD", "Noel Night", (byte) 2);
            characterList.add(item);
            characterMap.put(item.sku, item);

            item = new CharacterItem("Bino Boy 1", InAppManager.SKU_CHARACTER_6, 6, 2.99f, "USD", "Funny Adventure", (byte) 2);
            characterList.add(item);
            characterMap.put(item.sku, item);

            item = new CharacterItem("Halloween 1", InAppManager.SKU_CHARACTER_7, 7, 4.99f, "USD", "Aghast Halloween", (byte) 2);
            characterList.add(item);
            characterMap.put(item.sku, item);
        }
        Log.d(LOG_TAG, "initDefaultCharacterItems: " + gsonFactory.toJson(characterList));
    }

    /**
     * Parses internet-check rules from JSON text and caches that text. With the default text, this
     * gives startCheckLevel 5, interval 2 and listed levels 10, 15, 20 and 40. Null, empty text,
     * an empty object, a missing field or any parse error falls back to starting at level 3,
     * checking every 2 levels, with no listed levels.
     */
    public static void fetchRemoteConfigInternetCondition(String playInternetCondition) {
        if (playInternetCondition != null && !playInternetCondition.isEmpty()) {
            try {
                // Parsing is lenient, which is why the default text's unquoted names and =
                // separators are accepted.
                JsonObject asJsonObject = JsonParser.parseString(playInternetCondition).getAsJsonObject();
                if (asJsonObject != null &&
                        !asJsonObject.isEmpty()) {
                    // Cached as soon as the text parses to a non-empty object, before its fields
                    // are read. init passes this cached text back in on the next launch.
                    SharedPrefsManager.getInstance().putString(RC_PLAY_INTERNET_CONDITION, playInternetCondition);
                    startCheckLevel = asJsonObject.get("start_check_level").getAsInt();
                    checkLevelInterval = asJsonObject.get("check_level_interval").getAsInt();
                    JsonArray checkLevelsJson = asJsonObject.get("check_levels").getAsJsonArray();
                    // Elements keep their JsonElement form for the comparison in isContinuePlay.
                    checkLevels = new HashSet<>(checkLevelsJson.asList());
                    String.format("checkInternetCondition startCheckLevel: %d, checkLevelInterval: %d, checkLevels: %s",
                            startCheckLevel,
                            checkLevelInterval,
                            checkLevels);
                } else {
                    startCheckLevel = 3;
                    checkLevelInterval = 2;
                    checkLevels = new HashSet<>();
                }
            } catch (Exception e) {
                startCheckLevel = 3;
                checkLevelInterval = 2;
                checkLevels = new HashSet<>();
            }
        } else {
            startCheckLevel = 3;
            checkLevelInterval = 2;
            checkLevels = new HashSet<>();
        }
    }

    /**
     * Reads the same rules from the local general map instead of Firebase. If the map has no such
     * entry, the current values are left unchanged, and missing fields throw to the caller.
     */
    public static void getRemoteConfigInternetCondition() {
        JsonObject jsonObject = getGeneralJsonValue(RC_PLAY_INTERNET_CONDITION);
        Log.d(LOG_TAG, "onFetchRemoteDataFinish checkInternetCondition: " + jsonObject);
        if (jsonObject != null) {
            startCheckLevel = jsonObject.get("start_check_level").getAsInt();
            checkLevelInterval = jsonObject.get("check_level_interval").getAsInt();
            JsonArray checkLevelsJson = jsonObject.get("check_levels").getAsJsonArray();
            checkLevels = new HashSet<>(checkLevelsJson.asList());

            Log.d(LOG_TAG, "checkInternetCondition: " + String.format("checkInternetCondition startCheckLevel: %d, checkLevelInterval: %d, checkLevels: %s",
                    startCheckLevel,
                    checkLevelInterval,
                    checkLevels));
        }
    }

    /**
     * Uses the fetched per-level banner JSON when it is non-empty and caches it; otherwise it
     * falls back to the cached copy. Gson turns the object names into Integer level keys. A parse
     * failure is logged and keeps the previous map.
     */
    public static void fetchRemoteConfigAdsBanner() {
        // save show banner for each level into sharedPrefs;
        String adsBanner = getString(RC_ADS_BANNER_BY_LEVEL);
        Type mapType = new TypeToken<Map<Integer, String>>() {
        }.getType();
        try {
            if (adsBanner.isEmpty()) {
                adsBanner = SharedPrefsManager.getInstance().getString(RC_ADS_BANNER_BY_LEVEL);
            } else {
                SharedPrefsManager.getInstance().putString(RC_ADS_BANNER_BY_LEVEL, adsBanner);
            }

            if (adsBanner != null && !adsBanner.isEmpty()) {
                mapLevelToPlatformGravity = helperGson.fromJson(adsBanner, mapType);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception: " + e);
        }
        Log.d(LOG_TAG, "RC_ADS_BANNER_SHOW: " + mapLevelToPlatformGravity.toString());
    }

    /**
     * Returns discount factors by key: the fetched JSON when non-empty (and caches it), else the
     * cached JSON, else two built-in factors. A parsed map replaces the built-ins entirely, so any
     * key it lacks is absent from the result. Errors are logged, and the map held at that point is
     * returned.
     */
    public static Map<String, Float> fetchRemoteConfigDiscountCoefficient() {
        Map<String, Float> mapDiscountCoefficient = new HashMap<String, Float>() {{
            put("coin_default_4", 2.0f);
            put("star", 2.2f);
        }};
        Type mapType = new TypeToken<Map<String, Float>>() {
        }.getType();
        try {
            String discountCoefficient = getString(RemoteConfigManager.RC_DISCOUNT_COEFFICIENT);
            if (discountCoefficient.isEmpty()) {
                discountCoefficient = SharedPrefsManager.getInstance().getString(RemoteConfigManager.RC_DISCOUNT_COEFFICIENT);
            } else {
                SharedPrefsManager.getInstance().putString(RemoteConfigManager.RC_DISCOUNT_COEFFICIENT, discountCoefficient);
            }
            if (discountCoefficient != null && !discountCoefficient.isEmpty()) {
                mapDiscountCoefficient = helperGson.fromJson(discountCoefficient, mapType);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception: " + e);
        }
        return mapDiscountCoefficient;
    }

    /**
     * Each typed getter starts init with no-op callbacks when Remote Config has not been set up,
     * and returns a placeholder at once instead of waiting. The placeholders are 0 here, 0.0,
     * false, null from getString and an empty string from getValue. Later calls read the default
     * or activated value.
     */
    public static long getLong(String key) {
        if (sRemoteConfig == null) {
            init(new IRemoteConfigFinish() {
                @Override
                public void onFetchRemoteConfigFinish() {

                }

                @Override
                public void onFetchRemoteConfigFailed() {

                }
            });
            return 0;
        }
        return sRemoteConfig.getLong(key);
    }

    public static double getDouble(String key) {
        if (sRemoteConfig == null) {
            init(new IRemoteConfigFinish() {
                @Override
                public void onFetchRemoteConfigFinish() {

                }

                @Override
                public void onFetchRemoteConfigFailed() {

                }
            });
            return 0.0;
        }
        return sRemoteConfig.getDouble(key);
    }

    public static boolean getBoolean(String key) {
        if (sRemoteConfig == null) {
            init(new IRemoteConfigFinish() {
                @Override
                public void onFetchRemoteConfigFinish() {

                }

                @Override
                public void onFetchRemoteConfigFailed() {

                }
            });
            return false;
        }
        return sRemoteConfig.getBoolean(key);
    }

    public static String getString(String key) {
        if (sRemoteConfig == null) {
            init(new IRemoteConfigFinish() {
                @Override
                public void onFetchRemoteConfigFinish() {

                }

                @Override
                public void onFetchRemoteConfigFailed() {

                }
            });
            return null;
        }
        return sRemoteConfig.getString(key);
    }

    public static String getValue(String key) {
        if (sRemoteConfig == null) {
            init(new IRemoteConfigFinish() {
                @Override
                public void onFetchRemoteConfigFinish() {

                }

                @Override
                public void onFetchRemoteConfigFailed() {

                }
            });
            return "";
        }
        return sRemoteConfig.getValue(key).asString();
    }

    /**
     * Turns one entry of the local general map into a JsonObject by parsing the entry's toString
     * text. Returns null when the map is missing or lacks the key.
     */
    public static JsonObject getGeneralJsonValue(String key) {
        JsonObject jsonObject = null;
        if (mapRemoteConfigGeneral != null && mapRemoteConfigGeneral.containsKey(key)) {
            String valueString = mapRemoteConfigGeneral.get(key).toString();
            Log.d(LOG_TAG, valueString);
            jsonObject = gsonFactory.fromJson(valueString, JsonObject.class);
            Log.d(LOG_TAG, "getGeneralJsonValue: jsonObject = " + jsonObject);
        }

        return jsonObject;
    }

    /**
     * Throws IllegalArgumentException when init has not run, unlike the getters, which start init
     * themselves.
     */
    private static void checkConditional() {
        if (sRemoteConfig == null) {
            throw new IllegalArgumentException("RemoteConfigManager is not initialized!");
        }
    }

    /**
     * Returns false only when the level needs an internet check and the device is offline. A check
     * applies only to a level above the saved max_stage, and then only if the level is in
     * checkLevels or lies on the interval grid from startCheckLevel. With start 5, interval 2 and
     * levels 10, 15, 20 and 40, level 7 is checked because (7 - 5) % 2 is 0, level 15 is checked
     * because it is listed, and level 8 is not checked.
     */
    public static boolean isContinuePlay(Context context, int level) {
        // Converted to a JsonElement so that the HashSet lookup matches the parsed entries, which
        // JsonPrimitive compares by integral value.
        JsonElement levelJson = gsonFactory.fromJson(String.valueOf(level), JsonElement.class);
        Log.d(LOG_TAG, "isContinuePlay: " + (RemoteConfigManager.checkLevels.contains(levelJson)) + RemoteConfigManager.getString(RemoteConfigManager.RC_PLAY_INTERNET_CONDITION));
        if (level > SharedPrefsManager.getInstance().getInt("max_stage")) {
            // Internet is required on listed levels, and from startCheckLevel on every checkLevelInterval levels
            if ((RemoteConfigManager.checkLevels != null &&
                    RemoteConfigManager.checkLevels.contains(levelJson)) ||
                    (level >= RemoteConfigManager.startCheckLevel &&
                            RemoteConfigManager.checkLevelInterval > 0 &&
                            (level - RemoteConfigManager.startCheckLevel) % RemoteConfigManager.checkLevelInterval == 0)) {
                Log.d(LOG_TAG, "isContinuePlay Check Condition");
                if (!UtilMethod.isInternetConnected(context)) {
                    Log.d(LOG_TAG, "isContinuePlay Internet Connected");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Completion callback for init's fetch. The finish method runs after fetched values are
     * applied, and the failed method runs when the fetch fails.
     */
    public interface IRemoteConfigFinish {
        void onFetchRemoteConfigFinish();

        void onFetchRemoteConfigFailed();
    }
}
