/*
 * Shows the end-of-level popup: the constructor builds a translucent panel with three star tiles,
 * and display() saves the level result, counts the score up on screen, adds the buttons and may
 * open a rating dialog. display() stores per-world results as "score,stars;" entries in the level
 * preferences and adds this run's totals to the statistics preferences before any UI is built. The
 * restart, level-select and next-level buttons act only after a 2.5-second timer sets canExit. The
 * bonus button opens a rewarded ad with this popup as listener, and onRewardSuccess then adds
 * watchAdsRewardCoins, which display() computes, to the stored coin count.
 */
package com.priveno.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.safedk.android.utils.Logger;
import com.priveno.base.PopupScene;
import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.AdsManager;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.SceneManager;
import com.priveno.manager.TrackingManager;
import com.priveno.scene.GameScene;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;
import org.andengine.util.modifier.IModifier;

import util.LevelPrefUtil;
import util.PlayGamesPrefUtil;

/**
 * Popup scene that also receives rewarded-ad results. The constructor must run before display(),
 * because display() uses the star sprites and the root rectangle the constructor creates.
 */
public class LevelCompletePopup extends PopupScene implements GameActivity.OnGameRewardListener {
    /**
     * Root container that every panel element is attached to. display() moves it to the camera
     * centre and attaches it to the game scene.
     */
    private Rectangle rectPopup;
    /**
     * display() starts star1 at tile 0 and the other two at tile 1. It switches them to tile 0 as
     * the counted score passes 60% and 80% of star3Score.
     */
    private TiledSprite star1, star2, star3;
    /**
     * Earlier best score for this level, kept as text. It stays "0" when the level has no stored
     * entry, and the count-up parses it to decide whether to play the high-score sound.
     */
    private String bestScore = "0";
    /**
     * Gates the restart, select and next buttons on touch release. display() sets it to false, and
     * a one-shot 2.5-second timer sets it to true; the bonus button does not check it.
     */
    private boolean canExit = false;

    /**
     * Half the dialog width and height, used as local coordinates for centring children inside
     * rectPopup.
     */
    private float centerX;
    private float centerY;

    /**
     * Kept as a field so onRewardSuccess can unregister and detach it after a reward.
     */
    private ButtonSprite btnX2Coin;

    private int collectedCoinsInLevel;

    public Scene store;
    private Activity activity;

    /**
     * Coins granted by one rewarded ad: the larger of the remote minimum and the coins collected
     * in the level. With a minimum of 50, collecting 30 gives 50 and collecting 80 gives 80.
     */
    private int watchAdsRewardCoins;

    //---------------------------------------------
    // CONSTRUCTORS
    //---------------------------------------------

    public LevelCompletePopup(VertexBufferObjectManager vbo, Scene parentScene) {
        // The superclass keeps parentScene, and later code registers and unregisters the button
        // touch areas on it.
        super(parentScene);
        rectPopup = new Rectangle(0, 0, BinoResourcesManager.getInstance().dialogRectWidth, BinoResourcesManager.getInstance().dialogRectWidth, vbo);
        rectPopup.setColor(Color.TRANSPARENT);

        activity = BinoResourcesManager.getInstance().activity;

        centerX = BinoResourcesManager.getInstance().dialogRectWidth / 2;
        centerY = BinoResourcesManager.getInstance().dialogRectHeight / 2;

        // Black backdrop at 50% alpha, sized to the full dialog rectangle and placed at the centre
        // of this popup's own size.
        Rectangle rectPopupColor = new Rectangle(getWidth() / 2, getHeight() / 2, BinoResourcesManager.getInstance()
                .dialogRectWidth, BinoResourcesManager.getInstance().dialogRectHeight, vbo);
        rectPopupColor.setColor(Color.BLACK);
        rectPopupColor.setAlpha(0.5f);
        rectPopup.attachChild(rectPopupColor);

        // Show event decorations in the LevelComplete window
        if(RemoteConfigManager.getBoolean("is_event")) {
			
			// Decorations are added only when both event textures are loaded, so no sprite is
			// created with a null region.
			if(BinoResourcesManager.getInstance().webLayoutScore1 != null && BinoResourcesManager.getInstance().webLayoutScore2 != null) {
	            final Sprite webIcon1 = new Sprite(centerX - 182, centerY + 203, BinoResourcesManager.getInstance().webLayoutScore1, vbo);
	            webIcon1.setScale(0.5f);
	            webIcon1.setAlpha(0.5f);
	            rectPopupColor.attachChild(webIcon1);
	            final Sprite webIcon2 = new Sprite(centerX + 270, centerY - 340, BinoResourcesManager.getInstance().webLayoutScore2, vbo);
	            webIcon2.setScale(0.5f);
	            webIcon2.setAlpha(0.5f);
	            rectPopupColor.attachChild(webIcon2);
			}
        }

        rectPopup.setAlpha(0);

        // Stars are attached after the backdrop, so AndEngine, which draws children in attach
        // order, draws them on top of it.
        attachStars(vbo);

        attachChild(rectPopup);

    }

    //---------------------------------------------
    // ATTACH THE 3 STARS
    //---------------------------------------------
    private void attachStars(VertexBufferObjectManager vbo) {
        // The three stars sit on one row at y 360, 100 units apart around centerX, all using the
        // same tiled region.
        star1 = new TiledSprite(centerX - 100, 360, BinoResourcesManager.getInstance().complete_stars_region, vbo);
        star2 = new TiledSprite(centerX, 360, BinoResourcesManager.getInstance().complete_stars_region, vbo);
        star3 = new TiledSprite(centerX + 100, 360, BinoResourcesManager.getInstance().complete_stars_region, vbo);

        rectPopup.attachChild(star1);
        rectPopup.attachChild(star2);
        rectPopup.attachChild(star3);
    }

    //---------------------------------------------
    // ATTACH THE FINISH BUTTONS
    //---------------------------------------------
    private void attachButtons(final BinoResourcesManager rmanager, final GameScene scene, final int currentLevel) {

        // Each button below overrides onAreaTouched the same way. A press plays the bubble sound
        // and sets canExecute, and a later release runs the action. The flag is never cleared, so
        // the release only needs some earlier press on that button. Returning true consumes the
        // touch.
        VertexBufferObjectManager vbom = rmanager.vbom;

        ButtonSprite btnRestart = new ButtonSprite(centerX - 200, 50, rmanager.restart_button_region, vbom) {
            boolean canExecute = false;

            @Override
            public boolean onAreaTouched(final TouchEvent pTouchEvent, final float pTouchAreaLocalX, final float
                    pTouchAreaLocalY) {
                super.onAreaTouched(pTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

                if (pTouchEvent.isActionDown()) {
                    if (BinoResourcesManager.getInstance().bubble_sound != null)
                        BinoResourcesManager.getInstance().bubble_sound.play();
                    canExecute = true;
                } else if (pTouchEvent.isActionUp() && canExecute && canExit) {
                    TrackingManager.logFirebaseOnClickButton("LEVEL_COMPLETE", "RESTART_BUTTON");

                    // The camera is reset to the 1200 by 704 bounds, stops following the player
                    // and is centred at (600, 352), the middle of those bounds. The current scene
                    // is then unloaded and the same level is rebuilt.
                    rmanager.camera.setBounds(0, 0, 1200, 704);
                    rmanager.camera.setChaseEntity(null);
                    rmanager.camera.setCenter(600, 352);
                    scene.unloadScene();
                    // Cleared before the new scene loads so the flag does not carry into it.
                    BinoResourcesManager.getInstance().checkpointReached = false;
                    SceneManager.getInstance().restartGameScene(rmanager.engine, currentLevel);
                }

                return true;
            }

        };

        ButtonSprite btnSelectLevel = new ButtonSprite(centerX, 50, rmanager.select_level_button_region, vbom) {
            boolean canExecute = false;

            @Override
            public boolean onAreaTouched(final TouchEvent pTouchEvent, final float pTouchAreaLocalX, final float
                    pTouchAreaLocalY) {
                super.onAreaTouched(pTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

                if (pTouchEvent.isActionDown()) {
                    if (BinoResourcesManager.getInstance().bubble_sound != null)
                        BinoResourcesManager.getInstance().bubble_sound.play();
                    canExecute = true;
                } else if (pTouchEvent.isActionUp() && canExecute && canExit) {
                    TrackingManager.logFirebaseOnClickButton("LEVEL_COMPLETE", "SELECT_BUTTON");

                    // Unlike restart, this also drops the HUD and centres the camera lower, at y
                    // 240, for the level-select screen.
                    rmanager.camera.setHUD(null);
                    rmanager.camera.setBounds(0, 0, 1200, 704);
                    rmanager.camera.setChaseEntity(null);
                    rmanager.camera.setCenter(600, 240);
                    // Opens level select on this level's world of 20 levels. Level 27 gives
                    // (26)/20 = 1, and level 20 gives 19/20 = 0.
                    rmanager.setLevelSelectWorld = (currentLevel - 1) / 20;
                    scene.unloadScene();
                    BinoResourcesManager.getInstance().checkpointReached = false;
                    SceneManager.getInstance().loadLevelSelectScene(rmanager.engine);
                }

                return true;
            }

        };

        ButtonSprite btnNextLevel = new ButtonSprite(centerX + 200, 50, rmanager.arrow150_button_region, vbom) {
            boolean canExecute = false;

            @Override
            public boolean onAreaTouched(final TouchEvent pTouchEvent, final float pTouchAreaLocalX, final float
                    pTouchAreaLocalY) {
                super.onAreaTouched(pTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

                if (pTouchEvent.isActionDown()) {
                    if (BinoResourcesManager.getInstance().bubble_sound != null)
                        BinoResourcesManager.getInstance().bubble_sound.play();
                    canExecute = true;
                } else if (pTouchEvent.isActionUp() && canExecute && canExit) {
                    // The same camera reset and load of currentLevel + 1 run in both callbacks.
                    // The game therefore advances whether the interstitial is closed or fails to
                    // show, and the click is logged only from these callbacks.
                    rmanager.activity.showInterstitial(new GameActivity.OnInterstitialListener() {
                        @Override
                        public void onGameInterstitialShowFailed() {
                            TrackingManager.logFirebaseOnClickButton("LEVEL_COMPLETE", "NEXT_LEVEL_BUTTON");
                            rmanager.camera.setBounds(0, 0, 1200, 704);
                            rmanager.camera.setChaseEntity(null);
                            rmanager.camera.setCenter(600, 352);
                            scene.unloadScene();
                            BinoResourcesManager.getInstance().checkpointReached = false;
                            SceneManager.getInstance().loadGameScene(rmanager.engine, currentLevel + 1);
                        }

                        @Override
                        public void onGameInterstitialClosed() {
                            TrackingManager.logFirebaseOnClickButton("LEVEL_COMPLETE", "NEXT_LEVEL_BUTTON");
                            rmanager.camera.setBounds(0, 0, 1200, 704);
                            rmanager.camera.setChaseEntity(null);
                            rmanager.camera.setCenter(600, 352);
                            scene.unloadScene();
                            BinoResourcesManager.getInstance().checkpointReached = false;
                            SceneManager.getInstance().loadGameScene(rmanager.engine, currentLevel + 1);
                        }
                    }, AdsManager.InterstitialPosition.I_LevelComplete_Next.name());

                }

                return true;
            }

        };

        // The bonus button skips the canExit check, so it works as soon as it appears. It passes
        // this popup as the reward listener.
        btnX2Coin = new ButtonSprite(centerX, 240, rmanager.x2_coin_button_region, vbom) {
            boolean canExecute = false;

            @Override
            public boolean onAreaTouched(final TouchEvent pTouchEvent, final float pTouchAreaLocalX, final float
                    pTouchAreaLocalY) {
                super.onAreaTouched(pTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

                if (pTouchEvent.isActionDown()) {
                    if (BinoResourcesManager.getInstance().bubble_sound != null)
                        BinoResourcesManager.getInstance().bubble_sound.play();
                    canExecute = true;
                } else if (pTouchEvent.isActionUp() && canExecute) {
                    TrackingManager.logFirebaseOnClickButton("LEVEL_COMPLETE", "BONUS_COIN_BUTTON");

                    BinoResourcesManager.getInstance().activity.showRewardAd(LevelCompletePopup.this, "LEVEL_COMPLETE_WINDOW");
                }

                return true;
            }

        };
        // Scale 1.4 matches the start and end value of the pulse loop below, so the first pulse
        // does not jump.
        btnX2Coin.setScale(1.4f);

        // The label shows watchAdsRewardCoins, so display() must set that field before it calls
        // attachButtons().
        Text txtX2Coin = new Text(btnX2Coin.getWidth() / 2 + 35, btnX2Coin.getHeight() / 2 - 10, BinoResourcesManager
                .getInstance().fontSmallInGame, activity.getString(R.string.bonus_coins, watchAdsRewardCoins), new
                TextOptions(HorizontalAlign.CENTER), BinoResourcesManager.getInstance().vbom);

        // Endless pulse: wait 0.3 s, shrink from 1.4 to 1.2 over 0.5 s, then grow back to 1.4 over
        // 0.5 s. The listener on the last step does nothing.
        LoopEntityModifier loopEntityModifier = new LoopEntityModifier(new SequenceEntityModifier(new DelayModifier
                (0.3f), new ScaleModifier(0.5f, 1.4f, 1.2f), new ScaleModifier(0.5f, 1.2f, 1.4f, new IEntityModifier
                .IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

            }
        })));

        btnX2Coin.registerEntityModifier(loopEntityModifier);

        btnX2Coin.attachChild(txtX2Coin);
        rectPopup.attachChild(btnX2Coin);

        rectPopup.attachChild(btnRestart);
        rectPopup.attachChild(btnSelectLevel);
        // The next-level arrow is drawn and takes taps only below the level count from resources.
        if (currentLevel < Integer.parseInt(rmanager.activity.getString(R.string.show_levels_count))) {
            // The button is both attached and given a touch area only inside this check, so on the
            // last level it neither shows nor responds.
            rectPopup.attachChild(btnNextLevel);
            parentScene.registerTouchArea(btnNextLevel);
        }

        // Buttons get touches only through areas registered on parentScene. onRewardSuccess
        // unregisters btnX2Coin from the same scene.
        parentScene.registerTouchArea(btnRestart);
        parentScene.registerTouchArea(btnSelectLevel);
        parentScene.registerTouchArea(btnX2Coin);
    }

    //---------------------------------------------
    // DISPLAY THE WINDOW
    //---------------------------------------------
    public void display(final GameScene scene, Camera camera, final int currentLevel, final int score, final int star3Score, int totalCoins, int collectedCoinsInLevel, int enemiesKilled, int blocksDestroyed, int hiddenBlocks) {
        this.collectedCoinsInLevel = collectedCoinsInLevel;
        // The remote value is read as a long and cast to int before the comparison.
        watchAdsRewardCoins = Math.max((int) RemoteConfigManager.getLong("level_completed_reward_min_coin"), collectedCoinsInLevel);

        // Reset on every display so the exit buttons stay inactive for the first 2.5 seconds of
        // each showing.
        canExit = false;

        registerUpdateHandler(new TimerHandler(2.5f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                canExit = true;
            }
        }));

        // Marks on the shared resources object that a level finished during this session.
        BinoResourcesManager.getInstance().gameFinishedInApp = true;

        bestScore = "0";
        final LevelPrefUtil preferences = LevelPrefUtil.getInstance(BinoResourcesManager.getInstance().activity);

        // The zero-based level index picks the world, 20 levels per world, and the preference key.
        // Level 27 gives index 26, world 1 and key "points1".
        int level = currentLevel - 1;
        int world = level / 20;
        String pointsKey = "points" + world;
        String points = "";
        points = preferences.getString(pointsKey, "");
        // An empty stored string splits into one empty element, not zero elements, which is why
        // the check below also tests parts[0]. Trailing empty pieces after the final ";" are
        // dropped.
        String[] parts = points.split(";");

        // Play Games statistics
        PlayGamesPrefUtil gamePref = PlayGamesPrefUtil.getInstance(BinoResourcesManager.getInstance().activity);
        SharedPreferences.Editor gameEditor = gamePref.edit();
        // Score, enemies, destroyed blocks and hidden blocks are added to running totals. The coin
        // statistic is not summed; it is overwritten with totalCoins.
        int totalScorePref = gamePref.getInt("totalScoreGP", 0) + score;
        int enemiesKilledPref = gamePref.getInt("enemiesKilledGP", 0) + enemiesKilled;
        int blocksDestroyedPref = gamePref.getInt("blocksDestroyedGP", 0) + blocksDestroyed;
        int hiddenBlocksPref = gamePref.getInt("hiddenBlocksGP", 0) + hiddenBlocks;

        // Counts stored entries across keys points0 to points4. It reads the preferences before
        // this level's result is saved further down, so a first clear here is counted only on a
        // later display.
        int levelsFinishedPref = 0;
        for (int i = 0; i < 5; i++) {
            String prefString = preferences.getString("points" + i, "");
            if (!prefString.equals("")) {
                levelsFinishedPref += prefString.split(";").length;
            }
        }

        gameEditor.putInt("levelsFinishedGP", levelsFinishedPref)
                .putInt("totalScoreGP", totalScorePref)
                .putInt("coinsCollectedGP", totalCoins)
                .putInt("enemiesKilledGP", enemiesKilledPref)
                .putInt("blocksDestroyedGP", blocksDestroyedPref)
                .putInt("hiddenBlocksGP", hiddenBlocksPref)
                .apply();

        // Position of the level within its world: index 26 in world 1 gives slot 6.
        level = level - world * 20;
        // A new entry is appended to the end of the string, so its position matches the slot only
        // if every earlier slot already holds an entry.
        if (parts.length < level + 1 || parts[0].equals("")) {
            // Stars come from float fractions of star3Score: 80% or more gives 3, 60% or more
            // gives 2, otherwise 1. With star3Score 1000, a score of 750 gives 2 stars and 500
            // gives 1.
            if (score >= 6f * star3Score / 10)
                if (score >= 8f * star3Score / 10)
                    points = points + score + "," + "3" + ";";
                else
                    points = points + score + "," + "2" + ";";
            else
                points = points + score + "," + "1" + ";";

        } else {
            // The entry is replaced only on a strictly higher score. An equal or lower score keeps
            // the stored entry and stars, and a malformed entry would make the parse throw.
            bestScore = parts[level].split(",")[0];
            if (score > Integer.valueOf(bestScore)) {
                parts[level] = score + ",";
                // On a new best, 3 stars need 80% of star3Score, as on first clear. With
                // star3Score 1000, a score of 800 earns 3 stars.
                if (score >= 6f * star3Score / 10)
                    if (score >= 8f * star3Score / 10) {
                        parts[level] = parts[level] + "3";
                    } else {
                        parts[level] = parts[level] + "2";
                    }
                else {
                    parts[level] = parts[level] + "1";
                }
                // Rebuilds the whole string from the parts, each followed by ";", so the updated
                // slot keeps its position.
                points = "";

                for (String part : parts) {
                    points = points + part + ";";
                }
            }
        }
        // Written on every display, even when the string is unchanged.
        preferences.edit().putString(pointsKey, points).apply();
        // Stars are reset to their starting tiles before the count-up lights the second and third.
        star1.setCurrentTileIndex(0);
        star2.setCurrentTileIndex(1);
        star3.setCurrentTileIndex(1);

        //---------------------------------------------
        // DISPLAY TEXT WHERE THE SCORE IS SHOWN
        //---------------------------------------------
        Text txtLevel = new Text(centerX, 520, BinoResourcesManager.getInstance().fontRegularInGame, activity.getString(R
                .string.levelcomplete), new TextOptions(HorizontalAlign.CENTER), BinoResourcesManager.getInstance().vbom);
        rectPopup.attachChild(txtLevel);
        // In AndEngine the initial string sets the Text's character capacity, so the 20-character
        // placeholder leaves room for the score label and number. It is replaced with "0" right
        // away.
        final Text txtScore = new Text(centerX, 440, BinoResourcesManager.getInstance().fontRegularInGame,
                "00000000000000000000", new TextOptions(HorizontalAlign.LEFT), BinoResourcesManager.getInstance().vbom);
        txtScore.setText(0 + "");
        rectPopup.attachChild(txtScore);
        // Count the score up and light the stars as thresholds are passed
        txtScore.registerUpdateHandler(new TimerHandler(1 / 20f, true, new ITimerCallback() {
            // The count-up ticks 20 times a second and adds score/40 (at least 1) each tick, so it
            // reaches the score in about 2 seconds. With score 4000 it adds 100 per tick.
            int increase = Math.max(1, score / 40);
            int counter = 0;

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // Stars are lit by the running counter, checked before it is capped at score.
                counter += increase;
                if (counter >= star3Score * 6f / 10) {
                    star2.setCurrentTileIndex(0);
                    if (counter >= star3Score * 8f / 10)
                        star3.setCurrentTileIndex(0);
                }
                // Ticking ends on the first tick where counter passes score: the value is clamped,
                // clearUpdateHandlers stops the timer, and a higher score than bestScore queues
                // the sound 0.5 s later. With score 0, the first tick gives counter 1, which is
                // clamped to 0 and stops, and no sound plays because 0 is not above "0".
                if (counter > score) {
                    counter = score;
                    if (score > Integer.parseInt(bestScore)) {
                        registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler pTimerHandler) {
                                if (BinoResourcesManager.getInstance().highScore_sound != null)
                                    BinoResourcesManager.getInstance().highScore_sound.play();
                            }
                        }));
                    }
                    txtScore.clearUpdateHandlers();
                }
                // Runs on every tick, including the last one, so the final text shows the clamped
                // score.
                txtScore.setText(activity.getString(R.string.score) + "\t" + counter);
            }
        }));

        //---------------------------------------------
        // ATTACH AND SHOW THE FINAL BUTTONS
        //---------------------------------------------
        attachButtons(BinoResourcesManager.getInstance(), scene, currentLevel);

        // Dropping the HUD and the chase entity freezes the camera, so the centre read below stays
        // where the popup is placed.
        camera.setHUD(null);
        camera.setChaseEntity(null);

        // The panel is centred on the camera and raised by 80 units.
        rectPopup.setPosition(camera.getCenterX(), camera.getCenterY() + 80);

        scene.registerTouchArea(star1);
        scene.attachChild(rectPopup);

        // The rating prompt appears unless the game was rated, this is a third-party store build,
        // or "Later" was chosen. rateLater lives on BinoResourcesManager and is not saved here, so
        // "Later" only lasts while that object lives.
        if (!preferences.getBoolean("gameRated", false) && !BinoResourcesManager.getInstance()
                .isThirdPartyStoreVersion && !BinoResourcesManager.getInstance().rateLater) {
            // The dialog is built and shown on the Android UI thread. Any exception while building
            // or showing it is caught and ignored.
            BinoResourcesManager.getInstance().activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder ratingDialog = new AlertDialog.Builder(activity);
                        ratingDialog.setMessage(BinoResourcesManager.getInstance().activity.getString(R.string.rate));
                        // "Later" sets only the in-memory flag, so nothing is written to
                        // preferences.
                        ratingDialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                BinoResourcesManager.getInstance().rateLater = true;
                            }
                        });
                        ratingDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // gameRated is saved before any store launch is tried, so the
                                // prompt stays off even if neither intent can be started.
                                preferences.edit().putBoolean("gameRated", true).apply();
                                try {
                                    // The store-app link is tried first. If no activity handles
                                    // it, the web store page is tried, and any other failure is
                                    // ignored.
                                    startActivityLogged(BinoResourcesManager.getInstance().activity, new Intent(Intent
                                            .ACTION_VIEW, Uri
                                            .parse("market://details?id=com" +
                                                    ".priveno.jungleboyadventure")));
                                } catch (android.content.ActivityNotFoundException ex) {
                                    try {
                                        startActivityLogged(BinoResourcesManager.getInstance()
                                                .activity, new Intent(Intent.ACTION_VIEW, Uri
                                                .parse
                                                        ("https://play.google.com/store/apps/details?id=com.priveno.jungleboyadventure")));
                                    } catch (Exception ignored) {

                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        });
                        // Showing a dialog on a finishing activity can fail, so the dialog is
                        // skipped in that case.
                        if (!BinoResourcesManager.getInstance().activity.isFinishing())
                            ratingDialog.show();
                    } catch (Exception e) {

                    }
                }
            });
        }

    }

    // Logs the call and starts the activity; a null intent is ignored
    private static void startActivityLogged(GameActivity gameActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/priveno/jungleboyadventure/GameActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // Runs only for a non-null intent. Callers catch the exceptions this can throw when no
        // activity matches.
        gameActivity.startActivity(intent);
    }

    @Override
    public void onRewardSuccess() {
        // Adds the ad reward to the stored coin total. A later display() overwrites that key with
        // its own totalCoins argument.
        PlayGamesPrefUtil preferences = PlayGamesPrefUtil.getInstance(activity);
        int coinsPref = preferences.getInt("coinsCollectedGP", 0);
        preferences.edit().putInt("coinsCollectedGP", coinsPref + watchAdsRewardCoins).apply();

        // The toast is posted through runOnUiThread so it is created on the UI thread whichever
        // thread delivers the reward callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, activity.getString(R.string.msg_got_rewarded_coins, watchAdsRewardCoins),
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Removes the button and its touch area after a reward so the bonus cannot be claimed again
        // from this popup.
        parentScene.unregisterTouchArea(btnX2Coin);
        // Detaching after unregistering means the button can neither be seen nor tapped again in
        // this popup.
        rectPopup.detachChild(btnX2Coin);
    }

    /**
     * No action, so the bonus button stays in place and can be tapped again.
     */
    @Override
    public void onRewardShowFailed() {

    }

    /**
     * Like a failed show, no coins are added and the button remains.
     */
    @Override
    public void onRewardFailed() {

    }

    //---------------------------------------------
    // RETURN POPUP TYPE
    //---------------------------------------------


    @Override
    public SceneManager.PopupType getPopupType() {
        // Fixed value for every instance; the constructor and display() do not affect it.
        return SceneManager.PopupType.POPUP_LEVEL_COMPLETE;
    }
}
