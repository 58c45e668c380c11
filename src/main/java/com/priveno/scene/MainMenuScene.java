/*
 * Builds and runs the game's main menu: a full-screen background, a menu child scene of tappable
 * items (play, settings, rate, reward video, coin store, sale, remove ads), a character picker
 * with arrow buttons, and an action button whose label and behaviour follow the selected
 * character's status. createScene sets up sound volumes, music, counters and an opening popup,
 * then builds the picker. Coins live in a shared-preferences counter read by updateCoins, changed
 * by addCoin and buyCharacterByCoin, and shown in a text on the store item. Ad, reward and
 * purchase callbacks from GameActivity drive most item clicks, and the store, reward and resume
 * listener interfaces route results back here.
 */
package com.priveno.scene;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;
import com.priveno.base.BaseScene;
import com.priveno.extras.LikeFacebookPageScreen;
import com.priveno.extras.PopupGiftCodeWindow;
import com.priveno.extras.PopupSaleWindow;
import com.priveno.extras.PopupSuggestReward;
import com.priveno.extras.RateWindow;
import com.priveno.extras.SettingAdjustScreen;
import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.AdsManager;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.CharacterItem;
import com.priveno.manager.InAppManager;
import com.priveno.manager.PlayerDataModel;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SceneManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.manager.TrackingManager;
import com.priveno.object.Player;

import java.util.Locale;
import java.util.Random;

import org.andengine.audio.music.Music;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.EntityModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationByModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.scene.menu.item.IMenuItem;
import org.andengine.entity.scene.menu.item.SpriteMenuItem;
import org.andengine.entity.scene.menu.item.decorator.ScaleMenuItemDecorator;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontUtils;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.modifier.IModifier;

import util.PlayGamesPrefUtil;
import util.SoundPrefUtil;
import util.UtilMethod;

/**
 * Acts as its own menu click listener, store-close listener, rewarded-video listener for the
 * main-menu reward button, and resume listener. The menu child scene is kept in a field so that
 * clearChildScene and onStoreSceneClosed can always put it back.
 */
public class MainMenuScene extends BaseScene implements MenuScene.IOnMenuItemClickListener, StoreScene.IStoreSceneListener, GameActivity.OnGameRewardListener, GameActivity.OnGameResume {
    private static final String LOG_TAG = "SBG.MainMenuScene";
    /**
     * Item IDs passed to each SpriteMenuItem; onMenuItemClicked switches on them, so each ID must
     * stay unique.
     */
    private final int MENU_PLAY = 0;
    private final int MENU_OPTIONS = 1;
    private final int MENU_EXIT = 2;
    private final int MENU_SETTING = 3;
    private final int MENU_RATE = 4;
    private final int MENU_SHARE = 5;
    private final int MENU_OTHER = 6;
    private static final int MENU_VIDEO_REWARD = 7;
    private static final int MENU_STORE = 8;
    private static final int MENU_MORE_GAMES = 9;
    private static final int MENU_PROFILE = 10;
    private static final int MENU_FP_FB = 11;
    private static final int MENU_BINO_SALE = 12;
    private static final int MENU_REMOVE_ADS = 13;
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Sprite of the selected character; setNextCharacter detaches and replaces it on every change.
     */
    AnimatedSprite character;
    /**
     * Button under the character; setActionButton detaches and rebuilds it for the current
     * character's status.
     */
    ButtonSprite actionButton;
    public Text star;
    Text actionText;
    private Sprite mCoinIcon;
    private Sprite mCoinBackground;
    private Text mCoinText;
    public Music music;
    public MenuScene menuChildScene;
    private SharedPreferences facebookPrefs;
    private boolean isSoundEnabled = true;
    private Sprite soundDisabled;
    private SoundPrefUtil soundPrefUtil;
    /**
     * Regions whose textures cleanBitmapTextures unloads when the scene detaches; a null array
     * makes that step do nothing.
     */
    private ITextureRegion[] textureRegions;
    private IMenuItem playMenuItem;
    private IMenuItem removeAds;
    private Entity mAdContainer;
    /**
     * Store scene built on a store or sale click; kept until the interstitial callback shows it,
     * and set to null again when the store closes.
     */
    private StoreScene storeScene;
    SequenceEntityModifier modifier = null;

    /**
     * Order matters: the background and menu child scene are built first because updateCoins
     * writes to mCoinText and createSelectCharacter attaches to menuChildScene, both of which
     * exist only after createMenuChildScene.
     */
    @Override
    public void createScene() {
        resourcesManager.activity.setAdVisible(false);
        setTouchAreaBindingOnActionDownEnabled(true);
        createBackground();
        createMenuChildScene();
        camera.setChaseEntity(null);
        soundPrefUtil = SoundPrefUtil.getInstance(resourcesManager.activity);
        SharedPreferences.Editor editorSound = soundPrefUtil.edit();
        // Counts menu openings under "firstStart"; the new value goes into the editor here and is
        // written by the apply call inside the sound block.
        int firstStart = soundPrefUtil.getInt("firstStart", 0);
        editorSound.putInt("firstStart", firstStart + 1);
        // Volumes are set only when the engine and both audio managers exist.
        if (BinoResourcesManager.getInstance().engine != null
                && BinoResourcesManager.getInstance().engine.getMusicManager() != null
                && BinoResourcesManager.getInstance().engine.getSoundManager() != null) {
            if (soundPrefUtil != null) {
                // A stored value below zero, including the -100 default for a missing key, means
                // "never set", so the defaults 0.2 for music and 1.0 for effects are stored first.
                if (soundPrefUtil.getFloat("sound_music", -100.f) < 0) {
                    editorSound.putFloat("sound_music", 0.2f);
                }
                if (soundPrefUtil.getFloat("sound_effects", -100.f) < 0) {
                    editorSound.putFloat("sound_effects", 1.0f);
                }
                editorSound.apply();
                // Master volumes are read back from the preferences after the defaults are stored,
                // so a first run gets 0.2 and 1.0 and later runs get the saved values.
                BinoResourcesManager.getInstance().engine.getMusicManager().setMasterVolume(
                        soundPrefUtil.getFloat("sound_music", 1.0f));
                BinoResourcesManager.getInstance().engine.getSoundManager().setMasterVolume(
                        soundPrefUtil.getFloat("sound_effects", 1.0f));
            } else {
                BinoResourcesManager.getInstance().engine.getMusicManager().setMasterVolume(0.2f);
                BinoResourcesManager.getInstance().engine.getSoundManager().setMasterVolume(1.0f);
            }
        }
        // The menu music starts only if it is loaded and not already playing, so reopening the
        // menu does not restart it.
        music = BinoResourcesManager.getInstance().menu_music;
        if (music != null && !music.isPlaying()) music.play();
        facebookPrefs = activity.getSharedPreferences("facebook", 0);
        BinoResourcesManager.getInstance().loadFontGame();
        // The countdown scene is built here with the menu music so it can control the same track.
        BinoResourcesManager.getInstance().countDownScene = new CountDownScene(resourcesManager, vbom, this, music);
        PlayGamesPrefUtil playGamesPrefUtil = PlayGamesPrefUtil.getInstance(BinoResourcesManager.getInstance().activity);
        playGamesPrefUtil.edit().putInt("timesPlayedGP", playGamesPrefUtil.getInt("timesPlayedGP", 0) + 1).apply();
        updateCoins();
        BinoResourcesManager.getInstance().mainMenuScene = this;
        // The suggest-reward popup is shown only on the first session of a day, when sessionNumber
        // is above 1 and the "isSuggestRewardPopup" flag is false; the flag is then set, so the
        // next createScene takes the other branch, clears it and tries the sale popup.
        if (!(PlayerDataModel.getInstance().getIsFirstSessionInDay() && PlayerDataModel.getInstance().sessionNumber > 1
                && !SharedPrefsManager.getInstance().getBoolean("isSuggestRewardPopup"))) {
            SharedPrefsManager.getInstance().putBoolean("isSuggestRewardPopup", false);
            showPopupSale();
        } else {
            SharedPrefsManager.getInstance().putBoolean("isSuggestRewardPopup", true);
            resourcesManager.loadSuggestGraphics();
            TrackingManager.logFirebaseRetentionCheckIn(true);
            setChildScene(new PopupSuggestReward(vbom, this, menuChildScene));
        }
        createSelectCharacter();
    }

    @Override
    public SceneManager.SceneType getSceneType() {
        return SceneManager.SceneType.SCENE_MENU;
    }

    /**
     * Plays the click sound, then dispatches on the item ID; returns true for every known ID, even
     * those that do nothing, and false otherwise.
     */
    @Override
    public boolean onMenuItemClicked(MenuScene pMenuScene, IMenuItem pMenuItem, float pMenuItemLocalX, float pMenuItemLocalY) {
        if (resourcesManager.bubble_sound != null)
            resourcesManager.bubble_sound.play();
        switch (pMenuItem.getID()) {
            case MENU_SETTING:
                TrackingManager.logFirebaseOnClickButton("MAIN_MENU", "SETTING_BUTTON");
                BinoResourcesManager.getInstance().loadOptionGraphics();
                setChildScene(new SettingAdjustScreen(vbom, this, menuChildScene), false, true, true);
                return true;
            case MENU_PROFILE:
                return true;
            case MENU_VIDEO_REWARD:
                TrackingManager.logFirebaseOnClickButton("MAIN_MENU", "50_REWARD_BUTTON");
                showRewardVideo();
                return true;
            case MENU_STORE:
                // The store scene is built and its close listener set before the interstitial, so
                // either interstitial outcome can show it at once.
                resourcesManager.loadStoreGraphics();
                storeScene = new StoreScene(camera, resourcesManager, vbom, this, engine, false, 0, null, false, false);
                storeScene.setStoreSceneListener(this);
                resourcesManager.activity.showInterstitial(new GameActivity.OnInterstitialListener() {
                    @Override
                    public void onGameInterstitialClosed() {
                        try {
                            // storeScene is null again once onStoreSceneClosed has run, so the
                            // check skips showing a closed store.
                            if (storeScene != null) {
                                setChildScene(storeScene, false, true, true);
                            }
                        } catch (NullPointerException ignore) {
                        }
                    }

                    @Override
                    public void onGameInterstitialShowFailed() {
                        try {
                            if (storeScene != null) {
                                setChildScene(storeScene, false, true, true);
                            }
                        } catch (NullPointerException ignore) {
                        }
                    }
                }, AdsManager.InterstitialPosition.I_Main_Shop.name());
                TrackingManager.logFirebaseOnClickButton("MAIN_MENU", "STORE_BUTTON");
                return true;
            case MENU_PLAY:
                TrackingManager.logFirebaseOnClickButton("MAIN_MENU", "PLAY_BUTTON");
                // A character with status 5 opens the popup scene instead of starting play; any
                // other status shows the play interstitial first and loads level select when it
                // closes or fails to show.
                if (RemoteConfigManager.characterList.get(resourcesManager.currentCharacterIndex).status == 5) {
                    SceneManager.getInstance().showPopupScene(this);
                }
                else {
                    resourcesManager.activity.showInterstitial(new GameActivity.OnInterstitialListener() {
                        @Override
                        public void onGameInterstitialClosed() {
                            SceneManager.getInstance().loadLevelSelectScene(engine);
                        }

                        @Override
                        public void onGameInterstitialShowFailed() {
                            SceneManager.getInstance().loadLevelSelectScene(engine);
                        }
                    }, AdsManager.InterstitialPosition.I_Main_Play.name());
                }
                return true;
            case MENU_RATE:
                BinoResourcesManager.getInstance().loadOptionGraphics();
                // The rate window opens after the interstitial whether it closed or failed, so the
                // button always ends in the window.
                resourcesManager.activity.showInterstitial(new GameActivity.OnInterstitialListener() {
                    @Override
                    public void onGameInterstitialClosed() {
                        setChildScene(new RateWindow(vbom, MainMenuScene.this, menuChildScene), false, true, true);
                    }

                    @Override
                    public void onGameInterstitialShowFailed() {
                        setChildScene(new RateWindow(vbom, MainMenuScene.this, menuChildScene), false, true, true);
                    }
                }, AdsManager.InterstitialPosition.I_Main_Rating.name());
                TrackingManager.logFirebaseOnClickButton("MAIN_MENU", "RATE_BUTTON");
                return true;
            case MENU_OTHER:
                TrackingManager.logFirebaseOnClickButton("INSTALL", "CROSS_ADS");
                // Opens the store listing through startActivitySafely; if no activity handles the
                // intent the same intent is tried once more and any further failure is swallowed,
                // so the click never throws.
                try {
                    startActivitySafely(BinoResourcesManager.getInstance().activity, new Intent(
                            Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id=com.example.crosspromo&referrer=utm_source%3Dbino%26utm_campaign%3DBino_direct")));
                } catch (ActivityNotFoundException anfe) {
                    try {
                        startActivitySafely(BinoResourcesManager.getInstance().activity, new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.crosspromo&referrer=utm_source%3Dbino%26utm_campaign%3DBino_direct")));
                    } catch (Exception e) {

                    }
                }
                return true;
            // Logs the click and opens the fan-page screen over the menu after loading the option
            // graphics it uses.
            case MENU_FP_FB:
                TrackingManager.logFirebaseOnClickButton("MAIN_MENU", "LIKE_FB_BUTTON");
                TrackingManager.logFirebaseLikeFacebook("MAIN_SCREEN");
                resourcesManager.loadOptionGraphics();
                setChildScene(new LikeFacebookPageScreen(vbom, this, menuChildScene), false, true, true);
                return true;

            case MENU_MORE_GAMES:
                return true;

            case MENU_OPTIONS:
                return true;
            // Same flow as MENU_STORE, except the interstitial is requested for the sale position
            // and the click is logged as the sale button.
            case MENU_BINO_SALE:

                resourcesManager.loadStoreGraphics();
                storeScene = new StoreScene(camera, resourcesManager, vbom, this, engine, false, 0, null, false, false);
                storeScene.setStoreSceneListener(this);
                resourcesManager.activity.showInterstitial(new GameActivity.OnInterstitialListener() {
                    @Override
                    public void onGameInterstitialClosed() {
                        try {
                            if (storeScene != null) {
                                setChildScene(storeScene, false, true, true);
                            }
                        } catch (NullPointerException ignore) {
                        }
                    }

                    @Override
                    public void onGameInterstitialShowFailed() {
                        try {
                            if (storeScene != null) {
                                setChildScene(storeScene, false, true, true);
                            }
                        } catch (NullPointerException ignore) {
                        }
                    }
                }, AdsManager.InterstitialPosition.I_Main_Sale.name());
                TrackingManager.logFirebaseOnClickButton("MAIN_MENU", "BINO_SALE_BUTTON");
                return true;
            // Starts the in-app purchase for the remove-ads item; nothing changes in the menu
            // unless the purchase callback reports success.
            case MENU_REMOVE_ADS:
                resourcesManager.activity.buyItem("com.priveno1.removeads", new InAppManager.IPurchaseCallback() {
                    @Override
                    public void onPurchaseSuccess() {
                        // Once remove-ads is bought, its menu item and touch area leave the menu.
                        menuChildScene.unregisterTouchArea(removeAds);
                        menuChildScene.detachChild(removeAds);
                    }
                });
                return true;
            default:
                return false;
        }
    }

    /**
     * Passes this scene as the reward listener, so a finished video lands in onRewardSuccess and
     * grants the bonus coins.
     */
    private void showRewardVideo() {
        resourcesManager.activity.showRewardAd(this, "MAIN_MENU_SCREEN");
    }

    /**
     * Shows the saved coin total without animation; totals above 99999 are shortened to thousands,
     * e.g. 123456 becomes "123k".
     */
    public void updateCoins() {
        int totalCoins = PlayGamesPrefUtil.getInstance(resourcesManager.activity).getInt("coinsCollectedGP", 0);
        String formatedText = String.valueOf(totalCoins);
        if (totalCoins > 99999) {
            formatedText = String.format(Locale.US, "%dk", totalCoins / 1000);
        }
        mCoinText.setText(formatedText);
        // The text is re-measured so it can be placed by its width; e.g. a width of 60 puts the
        // text at x 250 and the icon at x 185, so the icon shifts left as the number grows.
        float pWidth = FontUtils.measureText(resourcesManager.fontRegularMain, formatedText);
        mCoinText.setWidth(pWidth);
        mCoinText.setX(280 - pWidth / 2);
        mCoinIcon.setX(245 - pWidth);
    }

    /**
     * Animates the coin text from the old total, totalCoins minus addedCoins, to the saved
     * totalCoins; the caller must store the new total first, since it is read here as the end
     * point.
     */
    public void updateCoins(int addedCoins) {
        int totalCoins = PlayGamesPrefUtil.getInstance(activity).getInt("coinsCollectedGP", 0);
        // Counts the displayed coins up or down towards the new total
        mCoinText.registerEntityModifier(new EntityModifier() {
            // The count starts at the value shown before the change.
            int runningCoin = totalCoins - addedCoins;
            // The per-frame step is a hundredth of the change, or ±1 for changes under 100; e.g.
            // +250 gives step 2 and -50 gives step -1.
            int step = addedCoins / 100 == 0 ?
                    Math.abs(addedCoins) / addedCoins : addedCoins / 100;
            Random rand = new Random();

            @Override
            public float onUpdate(float pSecondsElapsed, IEntity pItem) {
                // Each frame adds the step plus 0 or 1 extra in the direction of the change, so
                // +250 moves by 2 or 3 per frame and ends in about 100 frames.
                int add = step + (Math.abs(addedCoins) / addedCoins * (rand.nextInt(2)));
                int newScore = runningCoin + add;
                runningCoin = newScore;
                // Once the running value reaches or passes the target in the change's direction,
                // the exact total is shown and the modifier removes itself.
                if (addedCoins > 0 && newScore >= totalCoins
                        || addedCoins < 0 && newScore <= totalCoins) {
                    // Text shown here has a leading space and no "k" shortening, unlike the plain
                    // updateCoins.
                    mCoinText.setText(" " + totalCoins);
                    mCoinText.unregisterEntityModifier(this);
                    return 0;
                }
                mCoinText.setText(" " + newScore);
                Log.d(LOG_TAG, "updateCoins onUpdate: " + newScore);
                return 0;
            }

            @Override
            public float getSecondsElapsed() {
                return 0;
            }

            // Zero duration and elapsed time mean the modifier never finishes by time; it ends
            // only by unregistering itself.
            @Override
            public float getDuration() {
                return 0;
            }

            @Override
            public void reset() {

            }

            @Override
            public IEntityModifier deepCopy() throws IModifier.DeepCopyNotSupportedException {
                return null;
            }
        });
    }

    /**
     * Adds the background sprite; on any exception while building it the process exits.
     */
    private void createBackground() {
        try {
            // AndEngine positions sprites by their centre, so a 1200 by 704 sprite at 600, 352
            // covers the area from 0, 0 to 1200, 704.
            attachChild(new Sprite(600, 352, 1200, 704, resourcesManager.main_background, vbom) {
                @Override
                protected void preDraw(GLState pGLState, Camera pCamera) {
                    // Each draw forces full opacity and turns on dithering for the background
                    // only.
                    super.preDraw(pGLState, pCamera);
                    this.setAlpha(1f);
                    pGLState.enableDither();
                }
            });
        } catch (Exception e) {
            System.exit(0);
        }
    }

    /**
     * Builds the stand, logo, arrows and initial character; any exception is logged and the rest
     * of the picker is skipped.
     */
    private void createSelectCharacter() {
        try {
            // Press plays the click sound and release steps one character back; the right arrow
            // does the same forwards.
            final ButtonSprite left = new ButtonSprite(390, 432, resourcesManager.arrow_button, vbom) {
                @Override
                public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                    if (pSceneTouchEvent.isActionUp()) {
                        setNextCharacter(-1);
                    } else if (pSceneTouchEvent.isActionDown()) {
                        if (resourcesManager.bubble_sound != null) {
                            resourcesManager.bubble_sound.play();
                        }
                    }
                    return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                }
            };
            Sprite standSprite = new Sprite(595, 390, resourcesManager.main_stand, vbom);
            standSprite.setScale(0.68f);
            // The logo is a child of the stand, so its position is relative to the stand and it
            // inherits the stand's 0.68 scale.
            Sprite logoSprite = new Sprite(standSprite.getWidth() / 2 + 8, 35, resourcesManager.logo_region, vbom);
            // Scales the logo to 1.1 times the stand's width across and 1.5 times it vertically;
            // e.g. a 400 wide stand and 200 wide logo give scales 2.2 and 3.0.
            logoSprite.setScale(standSprite.getWidth() / logoSprite.getWidth() * 1.1f, standSprite.getWidth() / logoSprite.getWidth() * 1.5f);
            standSprite.attachChild(logoSprite);
            menuChildScene.attachChild(standSprite);
            // This button is replaced by setActionButton, which setNextCharacter(0) calls at the
            // end of this method.
            actionButton = new ButtonSprite(600, 200, resourcesManager.video_action_button, vbom) {
                @Override
                public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                    if (pSceneTouchEvent.isActionUp()) {
                        Log.d(LOG_TAG, "Try New Skin");
                        GameActivity.self().showRewardAd(new GameActivity.OnGameRewardListener() {
                            @Override
                            public void onRewardSuccess() {
                                SceneManager.getInstance().loadLevelSelectScene(engine);
                            }

                            @Override
                            public void onRewardFailed() {
                                UtilMethod.showToastMessage(GameActivity.self(), "You don't load the Rewarded Video");
                            }

                            @Override
                            public void onRewardShowFailed() {
                                UtilMethod.showToastMessage(GameActivity.self(), "You don't load the Rewarded Video");
                            }
                        }, AdsManager.RewardedPosition.R_MainMenu_Try_Skin.name());
                    } else if (pSceneTouchEvent.isActionDown()) {
                        if (resourcesManager.bubble_sound != null) {
                            resourcesManager.bubble_sound.play();
                        }
                    }
                    return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                }
            };
            // Uses the same arrow texture as the left button, which is rotated 180 degrees below
            // so the two point opposite ways.
            final ButtonSprite right = new ButtonSprite(810, 432, resourcesManager.arrow_button, vbom) {
                @Override
                public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                    if (pSceneTouchEvent.isActionUp()) {
                        setNextCharacter(1);
                    } else if (pSceneTouchEvent.isActionDown()) {
                        if (resourcesManager.bubble_sound != null) {
                            resourcesManager.bubble_sound.play();
                        }
                    }
                    return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                }
            };
            // Both arrows are drawn on the menu child scene but registered as touch areas of this
            // scene.
            left.setRotation(180);
            left.setScale(2f);
            right.setScale(2f);
            menuChildScene.attachChild(left);
            menuChildScene.attachChild(right);
            registerTouchArea(left);
            registerTouchArea(right);
            // A step of 0 keeps the current index and only builds the character sprite and action
            // button.
            setNextCharacter(0);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception createSelectCharacter: " + e);
        }
    }

    /**
     * Moves the selected index by step (-1, 0 or 1), wrapping round the character list and
     * skipping characters with status 6, then rebuilds the sprite and action button.
     */
    private void setNextCharacter(int step) {
        Log.d(LOG_TAG, "setCurrentCharacter: Show The Video");
        CharacterItem characterItem;
        // The start index lets the loop stop after a full lap, so a list where every other
        // character has status 6 ends back where it began.
        byte startIndex = resourcesManager.currentCharacterIndex;

        // Step through the characters, wrapping around, and skip those with status 6
        do {
            // Wrapping example: with 4 characters, index 3 plus 1 becomes 0, and index 0 minus 1
            // becomes 3; if the character at 3 has status 6 the loop steps again to 2.
            resourcesManager.currentCharacterIndex += step;
            Log.d(LOG_TAG, "setCurrentCharacter: currentCharacterIndex = " + resourcesManager.currentCharacterIndex);
            if (resourcesManager.currentCharacterIndex >= RemoteConfigManager.characterCount) {
                resourcesManager.currentCharacterIndex -= RemoteConfigManager.characterCount;
            } else if (resourcesManager.currentCharacterIndex < 0) {
                resourcesManager.currentCharacterIndex += RemoteConfigManager.characterCount;
            }
            // With step 0 the index equals startIndex, so the loop body runs exactly once.
            characterItem = RemoteConfigManager.characterList.get(resourcesManager.currentCharacterIndex);
        } while (startIndex != resourcesManager.currentCharacterIndex && characterItem.status == 6);

        // The previous character sprite and its touch area are removed before its replacement is
        // attached at the same spot.
        if (character != null) {
            unregisterTouchArea(character);
            menuChildScene.detachChild(character);
        }
        // The sprite uses the texture at the character's indexSkin; releasing a touch on it opens
        // the character store with this scene as its close listener.
        character = new AnimatedSprite(615, 462, resourcesManager.player_regions.get(characterItem.indexSkin), vbom) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if (pSceneTouchEvent.isActionUp()) {
                    TrackingManager.logFirebaseOnClickButton("STORE", "CHARACTER_BUTTON");
                    resourcesManager.loadStoreGraphics();
                    StoreCharacterScene storeCharacterScene = new StoreCharacterScene(camera, resourcesManager, vbom, MainMenuScene.this, engine, false, 0, null, false, false);
                    storeCharacterScene.setStoreSceneListener(MainMenuScene.this);
                    setChildScene(storeCharacterScene, false, true, true);
                } else if (pSceneTouchEvent.isActionDown()) {
                    if (resourcesManager.bubble_sound != null) {
                        resourcesManager.bubble_sound.play();
                    }
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };

        character.setScale(2f);
        // Plays the animation with Player.poweredSwimDurations as its frame durations.
        character.animate(Player.poweredSwimDurations);
        registerTouchArea(character);
        menuChildScene.attachChild(character);
        // The action button depends on the newly selected character, so it is rebuilt after every
        // character change.
        setActionButton();
    }

    /**
     * Chooses the play item or an action button from the selected character's status and type:
     * status 1 or type 0 shows the play item and no action button; status 3 a "Try Skin" video
     * button; status 4 a "Try Now" button; status 2 or 5 a price button.
     */
    public void setActionButton() {
        Log.d(LOG_TAG, "setPlayButton: resourcesManager.currentCharacterIndex: " + resourcesManager.currentCharacterIndex);
        ITextureRegion iconRegion = null;
        ITiledTextureRegion actionRegion = null;
        // sx and sy scale the button, sx2 and sy2 scale the price icon, and heightOffset raises
        // the icon above the button's middle.
        float sx = 1f, sy = 1f, sx2 = 1f, sy2 = 1f;
        float heightOffset = 2;
        String text = "";
        CharacterItem characterItem = RemoteConfigManager.characterList.get(resourcesManager.currentCharacterIndex);
        // The old button is removed first, so the free-character path, which builds no button,
        // leaves none on screen.
        if (actionButton != null) {
            unregisterTouchArea(actionButton);
            menuChildScene.detachChild(actionButton);
        }
        Log.d(LOG_TAG, "setPlayButton: characterItem " + new Gson().toJson(characterItem));
        // Free characters show the play item at y 200; the other branches hide it and move it to y
        // -400, off screen, which also keeps it from being tapped.
        if (characterItem.status == 1 || characterItem.type == 0) {
            text = "";
            if (playMenuItem != null) {
                playMenuItem.setVisible(true);
                playMenuItem.setY(200);
            }
            Log.d(LOG_TAG, "setPlayButton: Play The Game: CHAR_STATUS_TYPE_FREE");
        } else if (characterItem.status == 3) {
            if (playMenuItem != null) {
                playMenuItem.setVisible(false);
                playMenuItem.setY(-400);
            }
            actionRegion = resourcesManager.video_action_button;
            text = "Try Skin";
            Log.d(LOG_TAG, "setPlayButton: Try The Skin With Video: CHAR_STATUS_VIDEO_TRIABLE");
        } else if (characterItem.status == 4) {
            Log.d(LOG_TAG, "setPlayButton Try Playing: CHAR_STATUS_VIDEO_PLAYABLE");
            if (playMenuItem != null) {
                playMenuItem.setVisible(false);
                playMenuItem.setY(-400);
            }
            actionRegion = resourcesManager.main_action_button;
            text = "Try Now";
            sx = 1.6f;
            sy = 1.8f;
        } else if (characterItem.status == 2 || characterItem.status == 5) {
            if (playMenuItem != null) {
                playMenuItem.setVisible(false);
                playMenuItem.setY(-400);
            }
            actionRegion = resourcesManager.main_action_button;
            Log.d(LOG_TAG, "setCurrentCharacter Pay Action: CHAR_STATUS_LOCK");
            sx = 1.6f;
            sy = 1.8f;
            // Type 2 shows the coin price with a coin icon, type 1 shows videos watched over
            // videos needed (e.g. "2/5") with a video icon, and any other type shows formatPrice
            // text.
            if (characterItem.type == 2) {
                text = String.format("%.0f", characterItem.price);
                iconRegion = resourcesManager.coin_icon_region;
                sx2 = 0.8f;
                sy2 = 0.8f;
            } else if (characterItem.type == 1) {
                text = characterItem.extraData + "/" + String.format("%.0f", characterItem.price);
                iconRegion = resourcesManager.rewarded_icon;
                sx2 = 0.5f;
                sy2 = 0.6f;
                heightOffset = 4;
            } else {
                text = characterItem.formatPrice;
            }
        }
        // No button is built unless a branch picked a region; the free-character branch picks
        // none.
        if (actionRegion != null) {
            // The click reads characterItem.status at touch time, so a status changed by a reward
            // (3 to 4) changes what the same button does before it is rebuilt.
            actionButton = new ButtonSprite(600, 200, actionRegion, vbom) {
                @Override
                public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                    if (pSceneTouchEvent.isActionUp()) {
                        Log.d(LOG_TAG, "setPlayButton: Click Action Button");
                        // A finished video changes status 3 to 4, saves it under "status_" plus
                        // the sku, and starts play; a failed or unshown video only shows a toast.
                        if (characterItem.status == 3) {
                            Log.d(LOG_TAG, "setPlayButton - click event: Action: CHAR_STATUS_VIDEO_TRIABLE");
                            GameActivity.self().showRewardAd(new GameActivity.OnGameRewardListener() {
                                @Override
                                public void onRewardSuccess() {
                                    characterItem.status = 4;
                                    SharedPrefsManager.getInstance().putInt("status_" + characterItem.sku, 4);
                                    SceneManager.getInstance().loadLevelSelectScene(engine);
                                }

                                @Override
                                public void onRewardFailed() {
                                    UtilMethod.showToastMessage(GameActivity.self(), "You don't load the Rewarded Video");
                                }

                                @Override
                                public void onRewardShowFailed() {
                                    UtilMethod.showToastMessage(GameActivity.self(), "You don't load the Rewarded Video");
                                }
                            }, AdsManager.RewardedPosition.R_MainMenu_Try_Skin.name());
                        } else if (characterItem.status == 4) {
                            // Status 4 goes straight to level select without another video.
                            Log.d(LOG_TAG, "setPlayButton - click event: Try Playing: CHAR_STATUS_VIDEO_PLAYABLE");
                            SceneManager.getInstance().loadLevelSelectScene(engine);
                        } else if (characterItem.status == 2 || characterItem.status == 5) {
                            // Locked characters are bought by coins (type 2), by watched videos
                            // counted in rewardedProcess (type 1), or by in-app purchase for any
                            // other type.
                            Log.d(LOG_TAG, "setPlayButton - click event: Pay Action: CHAR_STATUS_LOCK");
                            if (characterItem.type == 2) {
                                buyCharacterByCoin(characterItem);
                            } else if (characterItem.type == 1) {
                                resourcesManager.activity.showRewardAd(new GameActivity.OnGameRewardListener() {
                                    @Override
                                    public void onRewardSuccess() {
                                        rewardedProcess(characterItem);
                                    }

                                    @Override
                                    public void onRewardFailed() {
                                        UtilMethod.showToastMessage(activity, "The video rewarded is not available");
                                    }

                                    @Override
                                    public void onRewardShowFailed() {
                                        UtilMethod.showToastMessage(activity, "The video rewarded is not available");
                                    }
                                }, AdsManager.RewardedPosition.R_Shop_Char.name());
                            } else {
                                // A successful purchase sets and saves status 1, then calls
                                // changeItemToOwnedUI.
                                GameActivity.self().buyItem(characterItem.sku, new InAppManager.IPurchaseCallback() {
                                    @Override
                                    public void onPurchaseSuccess() {
                                        characterItem.status = 1;
                                        SharedPrefsManager.getInstance().putInt("status_" + characterItem.sku, 1);
                                        changeItemToOwnedUI(characterItem);
                                        UtilMethod.showToastMessage(activity, "You have already own this character");
                                    }
                                });
                            }
                        }
                    } else if (pSceneTouchEvent.isActionDown()) {
                        if (resourcesManager.bubble_sound != null) {
                            resourcesManager.bubble_sound.play();
                        }
                    }
                    return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                }
            };
            // The button is stretched by sx, sy and its child text by the inverse, so the text
            // keeps its own size; e.g. 1.6 becomes 0.625.
            actionButton.setScale(sx, sy);
            actionText = new Text(actionButton.getWidth() / 2, actionButton.getHeight() / 2, resourcesManager.fontRegularMain, text, new TextOptions(HorizontalAlign.CENTER), vbom);
            actionText.setScale(1 / sx, 1 / sy);
            // With an icon, the icon sits 40 from the button's right edge and the text moves 20
            // left of centre to leave room.
            if (iconRegion != null) {
                Sprite icon = new Sprite(actionButton.getWidth() - 40, actionButton.getHeight() / 2 + heightOffset, iconRegion, vbom);
                icon.setScale(sx2, sy2);
                actionButton.attachChild(icon);
                actionText.setX(actionButton.getWidth() / 2 - 20);
            }
            actionButton.attachChild(actionText);
            menuChildScene.attachChild(actionButton);
            registerTouchArea(actionButton);
        }
    }

    /**
     * Counts one more watched video for this character, saved per sku; reaching the price in
     * videos unlocks the character, otherwise the button text and a toast show progress.
     */
    private void rewardedProcess(CharacterItem characterItem) {
        // Example: price 5 and a stored count of 2 gives 3; 3 is below 5, so the button shows
        // "3/5" and the toast says 2 more.
        int videoCount = SharedPrefsManager.getInstance().getInt("video_count_char_" + characterItem.sku);
        videoCount++;
        Log.d(LOG_TAG, "rewardedProcess videoCount & extraData: " + videoCount + " & " + characterItem.extraData);
        characterItem.extraData = String.valueOf(videoCount);
        SharedPrefsManager.getInstance().putInt("video_count_char_" + characterItem.sku, videoCount);
        // The count is compared with price, so for type 1 characters price holds the number of
        // videos needed.
        if (videoCount >= characterItem.price) {
            UtilMethod.showToastMessage(activity, "You own this character");
            characterItem.status = 1;
            SharedPrefsManager.getInstance().putInt("status_" + characterItem.sku, 1);
            changeItemToOwnedUI(characterItem);
            UtilMethod.showToastMessage(activity, "You have already own this character");
        } else {
            try {
                // The try block keeps a failure in updating the button text from ending the reward
                // callback.
                int remainingVideos = (int) characterItem.price - videoCount;
                String textPrice = characterItem.extraData + "/" + String.format("%.0f", characterItem.price);
                actionText.setText(textPrice);
                UtilMethod.showToastMessage(activity, "You have need watch " + remainingVideos + " videos more to own this character");
                Log.d(LOG_TAG, "rewardedProcess extraData & textPrice: " + characterItem.extraData + " & " + actionText.getText());
            } catch (Exception e) {
                Log.d(LOG_TAG, "rewardedProcess Exception: " + e);
            }
        }
    }

    /**
     * Buys a character with coins if the saved total covers the price; otherwise only a toast is
     * shown and nothing changes.
     */
    public void buyCharacterByCoin(CharacterItem item) {
        // Coins are read as an int and held as a float so they compare directly with the float
        // price.
        float currentCoin = PlayGamesPrefUtil.getInstance(activity).getInt("coinsCollectedGP", 0);
        if (currentCoin >= item.price) {
            item.status = 1;
            // The reduced total is saved before the animation; e.g. 500 coins and price 300 saves
            // 200.
            PlayGamesPrefUtil.getInstance(activity).edit().putInt("coinsCollectedGP", (int) (currentCoin - item.price)).apply();
            // With 200 saved, the animation starts at 200 minus -300, i.e. 500, and counts down to
            // 200.
            updateCoins(-(int) item.price);
            SharedPrefsManager.getInstance().putInt("status_" + item.sku, 1);
            changeItemToOwnedUI(item);
            UtilMethod.showToastMessage(activity, "You have already own this character");
        } else {
            UtilMethod.showToastMessage(activity, "You don't have enough coins to buy this character :( ");
        }
    }

    /**
     * Shows the popup scene for this scene; the character argument is not read.
     */
    public void changeItemToOwnedUI(CharacterItem characterItem) {
        SceneManager.getInstance().showPopupScene(this);
    }

    /**
     * Builds the menu child scene: items, their decorations, glow and star effects, and positions;
     * it ends by making the menu the active child scene.
     */
    private void createMenuChildScene() {
        menuChildScene = new MenuScene(camera);
        // Each item is wrapped to scale to 1.1 when pressed and back to 1 when released.
        playMenuItem = new ScaleMenuItemDecorator(new SpriteMenuItem(MENU_PLAY, resourcesManager.play_region, vbom), 1.1f, 1);
        IMenuItem settingItem = new ScaleMenuItemDecorator(new SpriteMenuItem(MENU_SETTING, resourcesManager.setting_region, vbom), 1.1f, 1);
        new ScaleMenuItemDecorator(new SpriteMenuItem(MENU_PROFILE, resourcesManager.profile_button_region, vbom), 1.1f, 1);
        IMenuItem rateItem = new ScaleMenuItemDecorator(new SpriteMenuItem(MENU_RATE, resourcesManager.rate_region, vbom), 1.1f, 1);
        IMenuItem videoRewardItem = new ScaleMenuItemDecorator(new SpriteMenuItem(MENU_VIDEO_REWARD, resourcesManager.video_reward_main, vbom), 1.1f, 1);
        IMenuItem storeItem = new ScaleMenuItemDecorator(new SpriteMenuItem(MENU_STORE, resourcesManager.static_plus_coins_button_region, vbom), 1.1f, 1);
        IMenuItem binoSaleItem = new ScaleMenuItemDecorator(new SpriteMenuItem(MENU_BINO_SALE, resourcesManager.bino_cart_main, vbom), 1.1f, 1);
        removeAds = new ScaleMenuItemDecorator(new SpriteMenuItem(MENU_REMOVE_ADS, resourcesManager.remove_ads, vbom), 1.1f, 1);
        IMenuItem otherItem = new ScaleMenuItemDecorator(new SpriteMenuItem(MENU_OTHER, resourcesManager.adFrame, vbom), 1.1f, 1);
        // An animated sprite centred on the cross-promotion item's frame, with a small icon in its
        // top right corner.
        AnimatedSprite animatedSprite = new AnimatedSprite(otherItem.getWidth() / 2, otherItem.getHeight() / 2,
                resourcesManager.adSequence, vbom);
        animatedSprite.animate(160);
        Sprite adIcon = new Sprite(otherItem.getWidth() - 10, otherItem.getHeight() - 10, 31, 31, resourcesManager.adIcon, vbom);
        otherItem.attachChild(animatedSprite);
        otherItem.attachChild(adIcon);
        // The 24-character placeholder sets how many characters the text can later hold; the
        // update handler from getRemainingTime fills it in.
        Text timeBinoSale = new Text(binoSaleItem.getWidth() / 2, -20, BinoResourcesManager.getInstance().fontTimeSaleMain, "xxxxxxxxxxxxxxxxxxxxxxxx", BinoResourcesManager.getInstance().vbom);
        registerUpdateHandler(resourcesManager.activity.getRemainingTime(timeBinoSale));
        binoSaleItem.attachChild(timeBinoSale);
        // Loops a pulse on the play item: scale 1 to 1.1 over 0.6 seconds and back over another
        // 0.6.
        LoopEntityModifier loopEntityModifier = new LoopEntityModifier((new SequenceEntityModifier(new ScaleModifier(0.6f, 1f, 1.1f),
                new ScaleModifier(0.6f, 1.1f, 1f, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    }
                }))));
        playMenuItem.registerEntityModifier(loopEntityModifier);
        // Right-aligned, unwrapped text; the 21-character placeholder sets the coin text's
        // capacity, and updateCoins sets the real value and width.
        TextOptions textOptions = new TextOptions(AutoWrap.NONE, -1, HorizontalAlign.RIGHT);
        mCoinIcon = new Sprite(50, 49, resourcesManager.coin_icon_region, vbom);
        mCoinText = new Text(90, 45, resourcesManager.fontRegularMain, "XXXXXXXXXXXXXXXXXXXXX", textOptions, resourcesManager.vbom);
        storeItem.attachChild(mCoinIcon);
        storeItem.attachChild(mCoinText);
        // The animated sprite is drawn on the menu only while UtilMethod.isEvent() reports true.
        if (UtilMethod.isEvent()) {
            animatedSprite = new AnimatedSprite(750, 360, BinoResourcesManager.getInstance().ghost_region, BinoResourcesManager.getInstance().vbom);
            animatedSprite.animate(90);
            animatedSprite.setScale(0.7f);
            menuChildScene.attachChild(animatedSprite);
        }
        animatedSprite = new AnimatedSprite(1100, 470, 250, 250, resourcesManager.glow_effect_1, vbom);
        // Each glow spins endlessly by a random 1 to just under 3 degrees every 0.06 seconds.
        animatedSprite.registerEntityModifier(new LoopEntityModifier(new RotationByModifier(0.06f, new Random().nextInt(2) + 1 + new Random().nextFloat())));
        AnimatedSprite animatedSprite2 = new AnimatedSprite(140, 450, 250, 250, resourcesManager.glow_effect_1, vbom);
        animatedSprite2.registerEntityModifier(new LoopEntityModifier(new RotationByModifier(0.06f, new Random().nextInt(2) + 1 + new Random().nextFloat())));
        menuChildScene.addMenuItem(playMenuItem);
        playMenuItem.setScale(1, 0.8f);
        // The remove-ads item and its glow are added only when the "isPremium" preference is
        // false.
        if (!SharedPrefsManager.getInstance().getBoolean("isPremium")) {
            AnimatedSprite animatedSprite3 = new AnimatedSprite(1090, 300, 250, 250, resourcesManager.glow_effect_1, vbom);
            animatedSprite3.registerEntityModifier(new LoopEntityModifier(new RotationByModifier(0.06f, new Random().nextInt(2) + 1 + new Random().nextFloat())));
            menuChildScene.attachChild(animatedSprite3);
            menuChildScene.addMenuItem(removeAds);
        }
        menuChildScene.attachChild(animatedSprite);
        menuChildScene.attachChild(animatedSprite2);
        menuChildScene.addMenuItem(rateItem);
        menuChildScene.addMenuItem(settingItem);
        menuChildScene.addMenuItem(videoRewardItem);
        menuChildScene.addMenuItem(storeItem);
        menuChildScene.addMenuItem(binoSaleItem);
        // Animations are built after all items are added; positions are set afterwards so the
        // calls below decide where the items sit.
        menuChildScene.buildAnimations();
        menuChildScene.setBackgroundEnabled(false);
        animatedSprite2.setScale(1.3f);
        playMenuItem.setPosition(600, 180);
        storeItem.setPosition(220, 640);
        binoSaleItem.setPosition(140, 450);
        settingItem.setPosition(1100, 640);
        rateItem.setPosition(990, 640);
        videoRewardItem.setPosition(1090, 480);
        removeAds.setPosition(1090, 300);
        menuChildScene.setOnMenuItemClickListener(this);
        // Makes the menu the child scene; later popups replace it and clearChildScene restores it.
        setChildScene(menuChildScene);
        // x and y arrays are read in pairs by index, so both must have the same length.
        addBlinkStar(new float[]{410, 314, 450, 530, 670, 750, 890, 640, 320, 790},
                new float[]{530, 370, 430, 370, 460, 370, 470, 360, 460, 450}, resourcesManager.menu_effects_region);
        // Star positions are offsets from the sale item's position, read after it is placed at
        // 140, 450.
        addBlinkStar(new float[]{binoSaleItem.getX(), binoSaleItem.getX(), binoSaleItem.getX(), binoSaleItem.getX() - 25, binoSaleItem.getX() - 35,
                        binoSaleItem.getX() - 25, binoSaleItem.getX() - 15, binoSaleItem.getX() + 15, binoSaleItem.getX() + 10
                },
                new float[]{binoSaleItem.getY() + 30, binoSaleItem.getY(), binoSaleItem.getY() - 20, binoSaleItem.getY(), binoSaleItem.getY(), binoSaleItem.getY() - 50,
                        binoSaleItem.getY() - 40, binoSaleItem.getY() - 30, binoSaleItem.getY() - 10}, resourcesManager.menu_big_effects_region);
        // Stars round remove-ads depend on the activity's mIsPremium field, not the "isPremium"
        // preference that decides whether the item is added.
        if (!resourcesManager.activity.mIsPremium) {
            addBlinkStar(new float[]{removeAds.getX(), removeAds.getX(), removeAds.getX(), removeAds.getX() - 15, removeAds.getX() - 55,
                            removeAds.getX() - 25, removeAds.getX() - 15, removeAds.getX() + 25, removeAds.getX() + 30
                    },
                    new float[]{removeAds.getY() + 50, removeAds.getY(), removeAds.getY() - 20, removeAds.getY(), removeAds.getY(), removeAds.getY() - 50,
                            removeAds.getY() - 40, removeAds.getY() - 30, removeAds.getY() - 10}, resourcesManager.menu_big_effects_region);
        }
    }

    /**
     * Detaching the scene also unloads its bitmap textures, and the result of the normal detach is
     * returned.
     */
    @Override
    public boolean detachSelf() {
        boolean detached = super.detachSelf();
        cleanBitmapTextures();
        return detached;
    }

    @Override
    public void disposeScene() {
    }

    @Override
    public void onBackKeyPressed() {
    }

    /**
     * After the normal clear, the menu is set back as the child scene, so closing any popup
     * returns to the menu instead of an empty scene.
     */
    @Override
    public void clearChildScene() {
        super.clearChildScene();
        setChildScene(menuChildScene);
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Unloads each region's texture and drops the reference; each entry must be non-null while
     * this runs.
     */
    private void cleanBitmapTextures() {
        if (textureRegions != null) {
            for (int i = 0; i < textureRegions.length; i++) {
                textureRegions[i].getTexture().unload();
                textureRegions[i] = null;
            }
        }
    }

    /**
     * Called when the store closes: the menu returns, the coin text is refreshed since the store
     * may have changed the total, the banner is shown, and the store reference is dropped.
     */
    @Override
    public void onStoreSceneClosed() {
        setChildScene(menuChildScene);
        updateCoins();
        resourcesManager.activity.showBanner();
        storeScene = null;
    }

    /**
     * Grants the remote-config bonus for the main-menu reward video and shows a toast with the
     * amount.
     */
    @Override
    public void onRewardSuccess() {
        int coins = (int) RemoteConfigManager.getLong("reward_bonus_coin");
        addCoin(coins);
        resourcesManager.activity.showToastMessage(activity.getString(R.string.msg_got_rewarded_coins, coins));
    }

    @Override
    public void onRewardFailed() {

    }

    @Override
    public void onRewardShowFailed() {

    }

    /**
     * Only the action code 232518 is handled; any other value does nothing.
     */
    @Override
    public void onGameResume(int pAction) {
        // Returning from the fan page: grant the like reward once
        if (pAction == 232518) {
            int coins;
            PlayGamesPrefUtil mPlayGamesPrefUtil = PlayGamesPrefUtil.getInstance(activity);
            boolean hasReceiveReward = mPlayGamesPrefUtil.getBoolean("has_receive_fanpage_reward", false);
            // The flag is saved before the coins are added, so the reward is granted at most once.
            if (!hasReceiveReward) {
                mPlayGamesPrefUtil.edit().putBoolean("has_receive_fanpage_reward", true).apply();

                coins = (int) RemoteConfigManager.getLong("reward_like_fanpage_coin");
                addCoin(coins);
                resourcesManager.activity.showToastMessage(activity.getString(R.string.msg_got_like_page_coins, coins));
            }
        }
    }

    /**
     * Adds amount to the saved coin total and refreshes the text without animation; a negative
     * amount lowers it.
     */
    private void addCoin(int amount) {
        PlayGamesPrefUtil mPlayGamesPrefUtil = PlayGamesPrefUtil.getInstance(activity);
        int coins = mPlayGamesPrefUtil.getInt("coinsCollectedGP", 0);
        mPlayGamesPrefUtil.edit().putInt("coinsCollectedGP",
                coins + amount).apply();
        updateCoins();
    }

    /**
     * Adds one looping sparkle sprite per x, y pair to the menu child scene.
     */
    public void addBlinkStar(float[] x, float[] y, ITiledTextureRegion iTiledTextureRegion) {
        for (int i = 0; i < x.length; i++) {
            AnimatedSprite animatedSprite = new AnimatedSprite(x[i],
                    y[i], iTiledTextureRegion, vbom);
            // Starting at scale 0 keeps each star invisible until its first delay ends.
            animatedSprite.setScale(0);
            Random r = new Random();
            // Each cycle waits a random delay, (1 or 2) times 1 to 2, i.e. 1 to just under 4
            // seconds, then grows to 0.35 over 0.6 seconds and shrinks back, so stars blink out of
            // step.
            LoopEntityModifier blinkModifier = new LoopEntityModifier(
                    (new SequenceEntityModifier(
                            new DelayModifier((r.nextInt(2) + 1) * (r.nextFloat() + 1)),
                            new ScaleModifier(0.6f, 0f, 0.35f),
                            new ScaleModifier(0.6f, 0.35f, 0f, new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                }
                            }))));
            // Stars also spin by a random 1 to just under 3 degrees every 0.06 seconds, on top of
            // the blink.
            animatedSprite.registerEntityModifier(new LoopEntityModifier(new RotationByModifier(0.06f, r.nextInt(2) + 1 + r.nextFloat())));
            animatedSprite.registerEntityModifier(blinkModifier);
            menuChildScene.attachChild(animatedSprite);
        }
    }

    /**
     * Shows the sale window only when the "isPopupSale" flag is set and remote config "sale" is
     * true; in every other case the menu is set as the child scene.
     */
    public void showPopupSale() {
        // The flag is cleared on first use, even when no sale is running, so it triggers at most
        // one check.
        if (SharedPrefsManager.getInstance().getBoolean("isPopupSale")) {
            SharedPrefsManager.getInstance().putBoolean("isPopupSale", false);
            boolean isSaleTime = RemoteConfigManager.getBoolean("sale");
            if (isSaleTime) {
                BinoResourcesManager.getInstance().loadPopupSaleGraphics();
                setChildScene(new PopupSaleWindow(BinoResourcesManager.getInstance().vbom, MainMenuScene.this, menuChildScene));
                return;
            }
        }
        // With no sale window, the override puts the menu back as the child scene.
        clearChildScene();
    }

    /**
     * Loads the graphics for this gift code before opening its window, then unloads the option
     * graphics.
     */
    public void showPopupGiftCode(int giftCode, int packageType) {
        BinoResourcesManager.getInstance().loadGiftCodeGraphics(giftCode);
        setChildScene(new PopupGiftCodeWindow(giftCode, packageType, BinoResourcesManager.getInstance().vbom, MainMenuScene.this, menuChildScene));
        BinoResourcesManager.getInstance().unLoadOptionGraphics();
    }

    /**
     * Starts the activity for an intent after logging the call and passing the intent to the click
     * detector; errors from startActivity, such as ActivityNotFoundException, reach the caller.
     */
    public static void startActivitySafely(GameActivity main, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/priveno/jungleboyadventure/GameActivity;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns without logging detection or starting anything.
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.andengine");
        main.startActivity(intent);
    }
}
