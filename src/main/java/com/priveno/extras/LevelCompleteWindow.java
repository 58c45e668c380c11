/*
 * Shows the level-complete overlay as a child scene over the game and records the result of the
 * finished level. display is the entry point. It saves the score and star rating into per-world
 * preference strings and updates cumulative totals. It then animates a score counter that lights
 * the stars, builds the buttons and attaches this window to the previous scene. Buttons act on
 * touch-up only after a touch-down on the same button, and all except the bonus-coin button wait
 * for a 2.5-second timer set in display. The bonus-coin button requests a rewarded ad with this
 * window as listener, and onRewardSuccess pays out the amount computed in display.
 */
package com.priveno.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.CharacterItem;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SceneManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.manager.TrackingManager;
import com.priveno.scene.GameScene;

import java.util.Random;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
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
import util.UtilMethod;

public class LevelCompleteWindow extends Scene implements GameActivity.OnGameRewardListener {
    private static final String LOG_TAG = "SBG.LevelCompleteWindow";
    /**
     * Half-transparent black backdrop sized from the resources manager. Stars, texts and buttons
     * are attached to it, so their positions are in its local coordinates, offset from centerX and
     * centerY.
     */
    Rectangle rect;
    BinoResourcesManager resourcesManager = BinoResourcesManager.getInstance();
    BoundCamera camera = resourcesManager.camera;
    GameScene gameScene = resourcesManager.gameScene;
    private Activity activity = resourcesManager.activity;
    public Scene store;
    /**
     * Previously stored best score for this level, as text, read in display before the new record
     * is written. The score counter compares against it to decide whether the high-score sound
     * plays. It stays "0" when the level has no stored record.
     */
    private String bestScore = "0";
    private Entity entity;
    VertexBufferObjectManager vBom = resourcesManager.vbom;
    private float centerX;
    private float centerY;
    private TiledSprite star1, star2, star3;
    /**
     * Reset to false at the start of display and set true by its 2.5-second timer. Restart, level
     * select and next level ignore touch-up while it is false, so the player cannot leave during
     * the first moments of the window.
     */
    private boolean canExit = false;
    /**
     * Set in display before attachButtons runs, then used both for the bonus button's label and
     * for the payout in onRewardSuccess.
     */
    private int watchAdsRewardCoins;
    private ButtonSprite btnX2Coin;
    private int collectedCoinsInLevel;

    public LevelCompleteWindow(VertexBufferObjectManager pVertexBufferObjectManager) {
        setBackgroundEnabled(false);

        // Holder for the backdrop, placed at the camera centre so the dialog appears in the middle
        // of the current view.
        entity = new Entity();
        entity.setPosition(this.camera.getCenterX(), this.camera.getCenterY());

        float width = resourcesManager.dialogRectWidth;
        float height = resourcesManager.dialogRectHeight;

        // Half the dialog size, used as the reference point for every child placed on rect.
        centerX = width / 2;
        centerY = height / 2;

        rect = new Rectangle(0, 0, width, height, pVertexBufferObjectManager);
        rect.setColor(Color.BLACK);
        rect.setAlpha(0.5f);
        entity.attachChild(rect);

//		attach event logo
        if (UtilMethod.isEvent()) {
            // The two event sprites are added only when both regions are loaded; if either region
            // is null, neither sprite is shown.
            if (BinoResourcesManager.getInstance().webLayoutScore1 != null && BinoResourcesManager.getInstance().webLayoutScore2 != null) {
                Sprite logo = new Sprite(centerX - 182, centerY + 203, BinoResourcesManager.getInstance().webLayoutScore1, pVertexBufferObjectManager);
                logo.setScale(0.5f);
                logo.setAlpha(0.5f);
                rect.attachChild(logo);

                Sprite web = new Sprite(centerX + 270, centerY - 340, BinoResourcesManager.getInstance().webLayoutScore2, pVertexBufferObjectManager);
                web.setScale(0.5f);
                web.setAlpha(0.5f);
                rect.attachChild(web);
            }
        }
        // Runs after rect exists because the stars are attached to it; display later sets their
        // tiles through the star fields.
        attachStars(vBom);
        attachChild(entity);
    }

    /**
     * Places three stars in a row 100 units apart, all using the same tiled region. The tile each
     * one shows is chosen later in display.
     */
    private void attachStars(VertexBufferObjectManager vBom) {
        star1 = new TiledSprite(centerX - 100, centerY + 100, BinoResourcesManager.getInstance().complete_stars_region, vBom);
        star2 = new TiledSprite(centerX + 0, centerY + 100, BinoResourcesManager.getInstance().complete_stars_region, vBom);
        star3 = new TiledSprite(centerX + 100, centerY + 100, BinoResourcesManager.getInstance().complete_stars_region, vBom);
        rect.attachChild(star1);
        rect.attachChild(star2);
        rect.attachChild(star3);
    }

    /**
     * Builds the four buttons. It has to run after watchAdsRewardCoins is set, because the bonus
     * label formats that value once, when the button is created, and does not update afterwards.
     */
    private void attachButtons(final int currentLevel) {
        Log.d(LOG_TAG, "attachButtons Begin");
        ButtonSprite btnRestart = new ButtonSprite(centerX - 200f, centerY - 180f, resourcesManager.restart_button_region, vBom) {

            // Per-button flag: a touch-up triggers an action only if a touch-down was first seen
            // on this same button.
            boolean canExecute = false;

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // The super call keeps ButtonSprite's pressed-state handling. Returning true
                // consumes every touch on the button.
                super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                if (pSceneTouchEvent.isActionDown()) {
                    if (BinoResourcesManager.getInstance().bubble_sound != null)
                        BinoResourcesManager.getInstance().bubble_sound.play();

                    canExecute = true;
                } else if (pSceneTouchEvent.isActionUp() && canExecute && canExit) {
                    unloadSceneAndParent();
                    TrackingManager.logFirebaseOnClickButton("LEVEL_COMPLETE", "RESTART_BUTTON");
                    // The current character's status and type decide the outcome. Status 5, status
                    // 1 or type 0 opens the popup scene instead of restarting. Either way, this
                    // window is unloaded first.
                    CharacterItem currentSelectedCharacter = RemoteConfigManager.characterList.get(resourcesManager.currentCharacterIndex);
                    if (currentSelectedCharacter.status == 5 || currentSelectedCharacter.type == 0 || currentSelectedCharacter.status == 1)
                        SceneManager.getInstance().showPopupScene(gameScene);
                    else
                        restartGame(currentLevel);
                }
                return true;
            }
        };

        // Does not unload this window itself; loadLevelMap clears the HUD and camera and unloads
        // the game scene.
        ButtonSprite selectLevels = new ButtonSprite(centerX, centerY - 180f, resourcesManager.select_level_button_region, vBom) {

            boolean canExecute = false;

            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                if (pSceneTouchEvent.isActionDown()) {
                    if (BinoResourcesManager.getInstance().bubble_sound != null)
                        BinoResourcesManager.getInstance().bubble_sound.play();
                    canExecute = true;
                } else if (pSceneTouchEvent.isActionUp() && canExecute && canExit) {
                    TrackingManager.logFirebaseOnClickButton("LEVEL_COMPLETE", "SELECT_BUTTON");
                    loadLevelMap(currentLevel);
                }
                return true;
            }
        };

        ButtonSprite nextLevel = new ButtonSprite(centerX + 200, centerY - 180f, resourcesManager.arrow150_button_region, vBom) {

            boolean canExecute = false;

            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                if (pSceneTouchEvent.isActionDown()) {
                    if (BinoResourcesManager.getInstance().bubble_sound != null)
                        BinoResourcesManager.getInstance().bubble_sound.play();
                    canExecute = true;
                } else if (pSceneTouchEvent.isActionUp() && canExecute && canExit) {
                    TrackingManager.logFirebaseOnClickButton("LEVEL_COMPLETE", "NEXT_LEVEL_BUTTON");

                    CharacterItem currentSelectedCharacter = RemoteConfigManager.characterList.get(resourcesManager.currentCharacterIndex);
                    // Status 5 always leads to the popup scene, skipping the random check and the
                    // remote-config gate below.
                    if (currentSelectedCharacter.status == 5) {
                        unloadSceneAndParent();
                        SceneManager.getInstance().showPopupScene(gameScene);
                    } else {
                        // nextInt(100) returns 0 to 99, so randNum below 30 is a 30% chance. The
                        // chance applies only once consecutive_play_count is at least 3; with a
                        // count of 2 the popup never shows here.
                        int randNum = (new Random()).nextInt(100);
                        int playCount = SharedPrefsManager.getInstance().getInt("consecutive_play_count");
                        if (randNum < 30 && playCount >= 3) {
                            unloadSceneAndParent();
                            SceneManager.getInstance().showPopupScene(gameScene);
                        } else{
                            // The next level loads only when remote config allows it. Otherwise
                            // the player sees a connection toast and this window stays.
                            if (RemoteConfigManager.isContinuePlay(activity, currentLevel+1)) {
                                unloadSceneAndParent();
                                loadGameLevel(currentLevel+1);
                            }
                            else
                                UtilMethod.showToastMessage(activity, "Please connect the internet to play game");
                        }
                    }
                }
                return true;
            }
        };

        // Unlike the other buttons, this one does not check canExit, so the reward ad can be
        // requested as soon as the window appears.
        btnX2Coin = new ButtonSprite(centerX, centerY - 20f, resourcesManager.x2_coin_button_region, vBom) {

            boolean canExecute = false;

            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                if (pSceneTouchEvent.isActionDown()) {
                    if (BinoResourcesManager.getInstance().bubble_sound != null)
                        BinoResourcesManager.getInstance().bubble_sound.play();
                    canExecute = true;
                } else if (pSceneTouchEvent.isActionUp() && canExecute) {
                    TrackingManager.logFirebaseOnClickButton("LEVEL_COMPLETE", "BONUS_COIN_BUTTON");
                    // The activity reports the ad's outcome back through the listener methods at
                    // the end of this class.
                    BinoResourcesManager.getInstance().activity.showRewardAd(LevelCompleteWindow.this, "LEVEL_COMPLETE_WINDOW");
                }
                return true;
            }
        };
        // A scale of 1.4 matches the loop's start. The loop waits 0.3 s, shrinks to 1.2 over 0.5
        // s, then grows back over 0.5 s, repeating every 1.3 s forever.
        btnX2Coin.setScale(1.4f);
        // As a child of the button, the label is positioned in the button's local coordinates and
        // pulses together with it.
        Text rewardCoinTxt = new Text(btnX2Coin.getWidth()/2 + 35, btnX2Coin.getHeight()/2 - 10, resourcesManager.fontSmallInGame,
                BinoResourcesManager.getInstance().activity.getString(R.string.bonus_coins, watchAdsRewardCoins), new TextOptions(HorizontalAlign.CENTER), BinoResourcesManager.getInstance().vbom);

        LoopEntityModifier anim = new LoopEntityModifier(new SequenceEntityModifier(
                new DelayModifier(0.3f),
                new ScaleModifier(0.5f, 1.4f, 1.2f),
                new ScaleModifier(0.5f, 1.2f, 1.4f, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> iModifier, IEntity iEntity) {

                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

                    }
                })));
        btnX2Coin.registerEntityModifier(anim);
        btnX2Coin.attachChild(rewardCoinTxt);

        rect.attachChild(btnX2Coin);
        rect.attachChild(btnRestart);
        rect.attachChild(selectLevels);
        // The next-level button is shown and takes taps only below the level count in resources.
        if (currentLevel < Integer.parseInt(BinoResourcesManager.getInstance().activity.getString(R.string.show_levels_count))) {
            rect.attachChild(nextLevel);
            registerTouchArea(nextLevel);
        }
        registerTouchArea(btnRestart);
        registerTouchArea(selectLevels);
        registerTouchArea(btnX2Coin);

        Log.d(LOG_TAG, "attachButtons End");
    }

    /**
     * Resets the camera to the level-select view, with the same bounds but centred lower than the
     * game view. It then unloads the game scene and loads level select on the world that contains
     * the finished level.
     */
    public void loadLevelMap(int currentLevel) {
        resourcesManager.camera.setHUD(null);
        resourcesManager.camera.setBounds(0, 0, 1200f, 704f);
        resourcesManager.camera.setChaseEntity(null);
        resourcesManager.camera.setCenter(600f, 240f);

        // Levels are grouped 20 per world, as in display: level 20 maps to world 0, and level 21
        // maps to world 1.
        BinoResourcesManager.getInstance().setLevelSelectWorld = (currentLevel - 1) / 20;
        if (gameScene != null)
            gameScene.unloadScene();
        BinoResourcesManager.getInstance().checkpointReached = false;
        SceneManager.getInstance().loadLevelSelectScene(resourcesManager.engine);
        resourcesManager.activity.hideBanner();
    }

    /**
     * Resets the camera, unloads the current game scene if present, clears the checkpoint flag and
     * then loads the requested level.
     */
    public void loadGameLevel(int level) {
        resourcesManager.camera.setBounds(0, 0, 1200f, 704f);
        resourcesManager.camera.setChaseEntity(null);
        resourcesManager.camera.setCenter(600f, 352f);
        if (gameScene != null)
            gameScene.unloadScene();
        BinoResourcesManager.getInstance().checkpointReached = false;
        SceneManager.getInstance().loadGameScene(resourcesManager.engine, level);
        resourcesManager.activity.hideBanner();
    }

    /**
     * Removes this window from the game scene's child-scene slot and releases this window's and
     * the scoreboard's resources. It then resets the camera to the same bounds and centre that
     * loadGameLevel uses. Unlike the level loaders, it does not check gameScene for null.
     */
    public void unloadSceneAndParent() {
        gameScene.clearChildScene();
        resourcesManager.unloadScene(this);
        resourcesManager.unLoadScoreBoardScreen();
        resourcesManager.camera.setBounds(0, 0, 1200f, 704f);
        resourcesManager.camera.setChaseEntity(null);
        resourcesManager.camera.setCenter(600f, 352f);
    }

    /**
     * Does not unload the game scene itself; the restart button calls unloadSceneAndParent before
     * this.
     */
    public void restartGame(int currentLevel) {
        BinoResourcesManager.getInstance().checkpointReached = false;
        SceneManager.getInstance().restartGameScene(resourcesManager.engine, currentLevel);
        resourcesManager.activity.hideBanner();
    }

    /**
     * Each call adds new texts and a new set of buttons to rect, and attaches this window as the
     * child scene of previousScene.
     */
    public void display(final Scene previousScene, final Camera camera, final int currentLevel, final int score,
                        int maxPoint, int coinsCollected, int collectedCoinsInLevel, int enemiesKilled, int blockBroken, int hiddenBlocks) {
        Log.d(LOG_TAG, "display Begin");
        this.collectedCoinsInLevel = collectedCoinsInLevel;
        // The remote value is a long and is cast to int for the coin arithmetic.
        int minCoin = (int) RemoteConfigManager.getLong("level_completed_reward_min_coin");
        // The ad reward is the larger of the remote minimum and the coins collected in the level.
        // With a minimum of 50, collecting 30 gives 50 and collecting 80 gives 80.
        watchAdsRewardCoins = Math.max(minCoin, collectedCoinsInLevel);
        LevelPrefUtil gamePrefs;
        final SharedPreferences.Editor playGamesPrefsEditor;
        BinoResourcesManager.getInstance().activity.showBanner();
        // Re-armed on every display, so the exit buttons stay locked for 2.5 s each time the
        // window is shown.
        canExit = false;
        registerUpdateHandler(new TimerHandler(2.5f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler timerHandler) {
                canExit = true;
            }
        }));
        BinoResourcesManager.getInstance().gameFinishedInApp = true;
        bestScore = "0";
        gamePrefs = LevelPrefUtil.getInstance(BinoResourcesManager.getInstance().activity);

        // Maps the level to its world's preference key; levels 1 to 20 use points0.
        final int worldIndex = (currentLevel - 1) / 20;
        // The stored value holds semicolon-separated "score,stars" entries, one per level of the
        // world, in slot order.
        String pointsValues = gamePrefs.getString("points" + worldIndex, "");
        String pointString = "";
        String[] levelsPoints = pointsValues.split(";");
        PlayGamesPrefUtil playGamesPrefs = PlayGamesPrefUtil.getInstance(BinoResourcesManager.getInstance().activity);
        playGamesPrefsEditor = playGamesPrefs.edit();
        // Score, enemies, broken blocks and hidden blocks are added to their stored totals.
        int totalScore = playGamesPrefs.getInt("totalScoreGP", 0);
        totalScore += score;

        int totalEnemiesKilled = playGamesPrefs.getInt("enemiesKilledGP", 0);
        totalEnemiesKilled += enemiesKilled;

        int totalBlockBroken = playGamesPrefs.getInt("blocksDestroyedGP", 0);
        totalBlockBroken += blockBroken;

        int totalHiddenBlocks = playGamesPrefs.getInt("hiddenBlocksGP", 0);
        totalHiddenBlocks += hiddenBlocks;

        int totalLevel = 0;
        // Counts the stored level entries across worlds 0 to 4. It reads the strings before this
        // run's record is saved below, so it reflects the state before this completion.
        for (int i = 0; i < 5; i++) {
            String pValues = gamePrefs.getString("points" + i, "");
            if (!pValues.equals("")){
                String[] levelPs = pValues.split(";");
                totalLevel += levelPs.length;
            }
        }
        // coinsCollected is written as passed in, while the other totals are the sums computed
        // above.
        playGamesPrefsEditor.putInt("levelsFinishedGP", totalLevel)
                .putInt("totalScoreGP", totalScore)
                .putInt("coinsCollectedGP", coinsCollected)
                .putInt("enemiesKilledGP", totalEnemiesKilled)
                .putInt("blocksDestroyedGP", totalBlockBroken)
                .putInt("hiddenBlocksGP", totalHiddenBlocks).apply();

        // Slot within the world; level 23 maps to slot 2.
        int level = (currentLevel - 1) % 20;
        // Splitting an empty string gives one empty element, so a world with no records reaches
        // the else branch and gets its first entry there. A slot beyond the stored list goes there
        // too.
        if (!(levelsPoints.length < level + 1) && !levelsPoints[0].equals("")) {
            // An entry is "score,stars"; only its score part becomes bestScore. valueOf throws if
            // that part is not a number.
            String[] record = levelsPoints[level].split(",");
            bestScore = record[0];
            if (score > Integer.valueOf(bestScore)) {
                String stars;
                // Stars for a new best: under 60% of maxPoint is 1, under 80% is 2, otherwise 3.
                // With maxPoint 1000, a score of 700 gets 2 stars.
                if (score < 6f * maxPoint / 10) {
                    stars = "1";
                } else if (score < 8f * maxPoint / 10) {
                    stars = "2";
                } else {
                    stars = "3";
                }
                levelsPoints[level] = score + "," + stars;
                // Rebuilds the whole string with the updated slot, ending each entry with a
                // semicolon as in the append branch.
                for (String s : levelsPoints) {
                    pointString += s + ";";
                }
            } else {
                // When the score does not beat the stored best, the saved string is written back
                // unchanged.
                pointString = pointsValues;
            }
        } else {
            String stars;
            if (score < 6f * maxPoint / 10) {
                stars = "1";
            } else if (score < 8f * maxPoint / 10) {
                stars = "2";
            } else {
                stars = "3";
            }
            // With no stored entry for this slot, the new record is added to the end of the
            // world's list. As for a new best, 8/10 of maxPoint is the bound for three stars.
            pointString = pointsValues + score + "," + stars + ";";
        }
        // One string per world is rewritten with apply, so the save happens asynchronously.
        gamePrefs.edit().putString("points" + worldIndex, pointString).apply();

        // star1 shows tile 0 from the start, while star2 and star3 show tile 1 until the counter
        // reaches their thresholds.
        star1.setCurrentTileIndex(0);
        star2.setCurrentTileIndex(1);
        star3.setCurrentTileIndex(1);

        Text levelCompleteTf = new Text(centerX, centerY + 250f, BinoResourcesManager.getInstance().
                fontRegularInGame, resourcesManager.activity.getString(R.string.levelcomplete),
                new TextOptions(HorizontalAlign.CENTER), resourcesManager.vbom);
        rect.attachChild(levelCompleteTf);

        // AndEngine sizes a Text's buffers from its initial string, so the 20-character
        // placeholder reserves room. The label then starts at "0".
        final Text scoreText = new Text(centerX, centerY + 180f, BinoResourcesManager.getInstance().
                fontRegularInGame, "00000000000000000000", new TextOptions(HorizontalAlign.LEFT),
                BinoResourcesManager.getInstance().vbom);
        scoreText.setText("0");
        rect.attachChild(scoreText);

        Log.d(LOG_TAG, "attachButtons Mid");

        // Ticks every 0.05 s. With a score of 1000, increase is 25, so the count takes 40 ticks,
        // about 2 s, which ends before canExit turns true.
        scoreText.registerUpdateHandler(new TimerHandler(0.05f, true, new ITimerCallback() {
            // at least 1 per tick so the counter always reaches the score
            int increase = Math.max(1, score / 40);
            int counter = 0;

            @Override
            public void onTimePassed(TimerHandler timerHandler) {
                counter = counter + increase;

                // Uses the same 60% and 80% of maxPoint thresholds as the saved star rating.
                if (counter >= maxPoint * 6f / 10f) {
                    star2.setCurrentTileIndex(0);
                    if (counter >= maxPoint * 8f / 10f) {
                        star3.setCurrentTileIndex(0);
                    }
                }

                // Clamps the counter to the score on the last tick so the label ends exactly on
                // the score.
                if (counter > score) {
                    counter = score;
                    // Compares against the best read before the save, so the sound plays only for
                    // a new best; with no stored record, bestScore is "0", so any positive score
                    // counts as a new best.
                    if (counter > Integer.parseInt(bestScore)) {

                        registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler timerHandler) {
                                if (BinoResourcesManager.getInstance().highScore_sound != null)
                                    BinoResourcesManager.getInstance().highScore_sound.play();
                            }
                        }));
                    }

                    // Stops counting. The setText after this block still runs once, showing the
                    // final value.
                    scoreText.clearUpdateHandlers();
                }

                scoreText.setText(BinoResourcesManager.getInstance().activity.getString(R.string.score) + "\t" + counter);
            }
        }));

        attachButtons(currentLevel);

        // Clears the HUD and chase target on the passed camera so the static dialog is not covered
        // or moved.
        camera.setHUD(null);
        camera.setChaseEntity(null);
        Log.d(LOG_TAG, "attachButtons setChildScene");
        registerTouchArea(star1);
        // Once set as the child scene, the window draws over previousScene, and its registered
        // touch areas receive input.
        previousScene.setChildScene(this);
        Log.d(LOG_TAG, "attachButtons setChildScene End");

        final boolean isRated = gamePrefs.getBoolean("gameRated", false);
        // Asks for a rating only when it is not recorded as done in preferences, this is not a
        // third-party store build, and the player has not chosen Later.
        if (!isRated && !BinoResourcesManager.getInstance().isThirdPartyStoreVersion && !BinoResourcesManager.getInstance().rateLater) {
            // Android dialogs must be created and shown on the UI thread, not on the engine's
            // update thread that runs display.
            BinoResourcesManager.getInstance().activity.runOnUiThread(new Runnable() {

                public void run() {
                    try {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                activity);

                        // Setting Dialog Message
                        alertDialog
                                .setMessage(BinoResourcesManager.getInstance().activity.getString(R.string.rate));

                        alertDialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Stored only in the resources manager, not in preferences, so
                                // Later suppresses the dialog just while that object keeps the
                                // flag.
                                BinoResourcesManager.getInstance().rateLater = true;
                            }
                        });

                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Saved before opening the store page, so the dialog is not
                                // offered again even if opening the page fails.
                                gamePrefs.edit()
                                        .putBoolean("gameRated", true).apply();

                                try {
                                    // open the game's page in the Play Store app, else fall back to the web page
                                    startActivity(BinoResourcesManager.getInstance().activity,
                                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.priveno.jungleboyadventure")));


                                } catch (android.content.ActivityNotFoundException anfe) {
                                    // Used when no app handles the market scheme. Any failure here
                                    // is ignored, and the dialog simply closes.
                                    try {
                                        startActivity(BinoResourcesManager.getInstance().activity,
                                                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.priveno.jungleboyadventure")));
                                    } catch (Exception e) {

                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                        // Showing a dialog on a finishing activity raises an error, so the dialog
                        // is skipped in that case.
                        if (!BinoResourcesManager.getInstance().activity.isFinishing())
                            alertDialog.show();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Exception: " + e);
                    }
                }
            });
        }
    }

    /**
     * Ignores a null intent. ActivityNotFoundException and other errors from startActivity reach
     * the caller's catch blocks.
     */
    private void startActivity(GameActivity gameActivity, Intent intent) {
        if (intent == null) {
            return;
        }
        gameActivity.startActivity(intent);
    }


    @Override
    public void onRewardSuccess() {
        // Adds the reward to the stored coin total. With 120 coins stored and a reward of 50, the
        // total becomes 170.
        PlayGamesPrefUtil playGamesPrefs = PlayGamesPrefUtil.getInstance(activity);
        int totalCoins = playGamesPrefs.getInt("coinsCollectedGP", 0);

        playGamesPrefs.edit()
                .putInt("coinsCollectedGP", totalCoins + watchAdsRewardCoins)
                .apply();
        // A Toast must be shown from the UI thread, while the reward callback's thread is not
        // guaranteed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, activity.getString(R.string.msg_got_rewarded_coins,watchAdsRewardCoins), Toast.LENGTH_SHORT).show();
            }
        });
        // Removes the x2 button and its touch area from the window after the reward is granted.
        unregisterTouchArea(btnX2Coin);
        rect.detachChild(btnX2Coin);
    }

    @Override
    public void onRewardFailed() {

    }

    @Override
    public void onRewardShowFailed() {

    }
}
