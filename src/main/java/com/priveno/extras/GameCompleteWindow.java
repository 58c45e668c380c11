/*
 * Shows the end-of-game dialog and records the finished level's results. The constructor builds
 * only a half-transparent black backdrop, plus two web sprites in event mode. display() does the
 * work in order: it adds this run's counts to the Play Games totals, counts finished levels, and
 * rewrites the per-world "points" record for the level. It then adds the title texts and buttons
 * and attaches the dialog near the camera centre. The buttons act only after display() has set
 * canExit, and a touch-up acts only after a touch-down on the same button.
 */
package com.priveno.extras;

import android.app.Activity;
import android.content.SharedPreferences;

import com.priveno.jungleboyadventure.R;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.SceneManager;
import com.priveno.manager.TrackingManager;
import com.priveno.scene.GameScene;

import org.andengine.engine.camera.Camera;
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

import util.LevelPrefUtil;
import util.PlayGamesPrefUtil;
import util.UtilMethod;

public class GameCompleteWindow extends Rectangle
{
    /**
     * Half of dialogRectWidth and dialogRectHeight, used as the horizontal and vertical anchor for
     * the children.
     */
    private float centerX, centerY;
    private Activity activity;
    public Scene store;
    /**
     * Read by the restart, select-level and next-level touch-up handlers, which do nothing until
     * display() sets it to true.
     */
    private boolean canExit = false;
    /**
     * Reset to "0" on each display() call and replaced by the stored score string when the level
     * already has a saved entry.
     */
    private String bestScore = "0";
    /**
     * Filled only by attachStars().
     */
    private TiledSprite star1, star2, star3;

    public GameCompleteWindow(VertexBufferObjectManager vbom)
    {
        // Both sides use dialogRectWidth, so this rectangle is square; the backdrop below sits at
        // half of that size but uses dialogRectHeight for its own height.
        super(0, 0, BinoResourcesManager.getInstance().dialogRectWidth,
                BinoResourcesManager.getInstance().dialogRectWidth, vbom);
        // This rectangle draws nothing itself; only its children are visible.
        setColor(Color.TRANSPARENT);
        activity = BinoResourcesManager.getInstance().activity;
        float width = BinoResourcesManager.getInstance().dialogRectWidth;
        float height = BinoResourcesManager.getInstance().dialogRectHeight;
        centerX = width / 2;
        centerY = height / 2;

        Rectangle backgroundRectangle = new Rectangle(getWidth() / 2, getHeight() / 2,
                width, height, vbom);
        backgroundRectangle.setColor(Color.BLACK);
        // A 50% black layer dims the level behind the dialog.
        backgroundRectangle.setAlpha(0.5f);
        attachChild(backgroundRectangle);
        // Both web regions must be loaded: if either is null, neither sprite is added.
        if (UtilMethod.isEvent()) {
            if (BinoResourcesManager.getInstance().webLayoutScore1 != null
                    && BinoResourcesManager.getInstance().webLayoutScore2 != null) {
                Sprite web1 = new Sprite(centerX - 182f, centerY + 203f,
                        BinoResourcesManager.getInstance().webLayoutScore1,
                        vbom);
                web1.setScale(0.5f);
                web1.setAlpha(0.5f);
                backgroundRectangle.attachChild(web1);

                Sprite web2 = new Sprite(centerX + 270f, centerY - 340f,
                        BinoResourcesManager.getInstance().webLayoutScore2,
                        vbom);
                web2.setScale(0.5f);
                web2.setAlpha(0.5f);
                backgroundRectangle.attachChild(web2);
            }
        }

        this.setAlpha(0f);
    }

    /**
     * Builds three tiled sprites from one star region, 100 units apart at y 250, attaches them to
     * this dialog and keeps them in the star fields; no tile index is chosen here.
     */
    private void attachStars(final VertexBufferObjectManager vbom) {
        final float starsY = 250;
        star1 = new TiledSprite(350, starsY, BinoResourcesManager.getInstance().complete_stars_region, vbom);
        star2 = new TiledSprite(450, starsY, BinoResourcesManager.getInstance().complete_stars_region, vbom);
        star3 = new TiledSprite(550, starsY, BinoResourcesManager.getInstance().complete_stars_region, vbom);
        this.attachChild(star1);
        this.attachChild(star2);
        this.attachChild(star3);
    }

    /*
    * Creates the end-of-game buttons; only Select Level, Achievements and Leader Board are attached and touchable
    */
    private void attachButtons(final BinoResourcesManager resourcesManager, final GameScene gameScene, final int currentLevel)
    {
        final VertexBufferObjectManager vbom = resourcesManager.vbom;

        ButtonSprite restartButton = new ButtonSprite(centerX - 200, -20,
                resourcesManager.restart_button_region, vbom)
        {
            boolean canExecute = false;

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float touchAreaLocalX, float touchAreaLocalY)
            {
                // The super call lets ButtonSprite update its pressed look; its result is ignored
                // and true is returned, so every event on this button is consumed.
                super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
                if(pSceneTouchEvent.isActionDown())
                {
                    if (BinoResourcesManager.getInstance().bubble_sound != null)
                        BinoResourcesManager.getInstance().bubble_sound.play();
                    // Arms this button so the matching touch-up can act; the flag belongs to this
                    // button alone.
                    canExecute = true;
                    return true;
                }
                else if(pSceneTouchEvent.isActionUp()) {
                    if (canExecute) {
                        if (canExit) {
                            // Resets the camera to the 1200x704 menu bounds centred at 600,352
                            // before the old scene is unloaded and the same level is restarted.
                            resourcesManager.camera.setBounds(0, 0, 1200, 704);
                            resourcesManager.camera.setChaseEntity(null);
                            resourcesManager.camera.setCenter(600, 352);
                            gameScene.unloadScene();
                            BinoResourcesManager.getInstance().checkpointReached = false;
                            SceneManager.getInstance().restartGameScene(resourcesManager.engine, currentLevel);
                        }
                    }
                }
                return true;
            }
        };
        ButtonSprite selectLevelBut = new ButtonSprite(centerX, -20,
                resourcesManager.select_level_button_region, vbom)
        {
            boolean canExecute = false;

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float touchAreaLocalX, float touchAreaLocalY)
            {
                super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
                if(pSceneTouchEvent.isActionDown())
                {
                    if (BinoResourcesManager.getInstance().bubble_sound != null)
                        BinoResourcesManager.getInstance().bubble_sound.play();
                    canExecute = true;
                    return true;
                }
                else if(pSceneTouchEvent.isActionUp()) {
                    if (canExecute) {
                        if (canExit) {
                            // Unlike the other buttons, this one also removes the HUD, and it
                            // centres the camera at 600,240.
                            resourcesManager.camera.setHUD(null);
                            resourcesManager.camera.setBounds(0, 0, 1200, 704);
                            resourcesManager.camera.setChaseEntity(null);
                            resourcesManager.camera.setCenter(600, 240);
                            // Opens level select on the world holding this level, 20 levels per
                            // world: level 23 gives 22/20 = 1, and level 20 gives 0.
                            BinoResourcesManager.getInstance().setLevelSelectWorld = (currentLevel-1) / 20;
                            gameScene.unloadScene();
                            BinoResourcesManager.getInstance().checkpointReached = false;
                            TrackingManager.logFirebaseOnClickButton("GAME_COMPLETE", "SELECT_LEVEL_BUTTON");
                            SceneManager.getInstance().loadLevelSelectScene(resourcesManager.engine);
                        }
                    }
                }
                return true;
            }
        };

        // Next level play button
        ButtonSprite playLevelBut = new ButtonSprite(centerX + 200, -20,
                resourcesManager.arrow150_button_region, vbom)
        {
            // On touch-up with both flags set, unloads this scene and loads level currentLevel + 1
            // with the same camera reset as restart.
            boolean canExecute = false;

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float touchAreaLocalX, float touchAreaLocalY)
            {
                super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
                if(pSceneTouchEvent.isActionDown())
                {
                    if (BinoResourcesManager.getInstance().bubble_sound != null)
                        BinoResourcesManager.getInstance().bubble_sound.play();
                    canExecute = true;
                    return true;
                }
                else if(pSceneTouchEvent.isActionUp()) {
                    if (canExecute) {
                        if (canExit) {
                            resourcesManager.camera.setBounds(0, 0, 1200, 704);
                            resourcesManager.camera.setChaseEntity(null);
                            resourcesManager.camera.setCenter(600, 352);
                            gameScene.unloadScene();
                            BinoResourcesManager.getInstance().checkpointReached = false;
                            SceneManager.getInstance().loadGameScene(resourcesManager.engine, currentLevel + 1);
                        }
                    }
                }
                return true;
            }
        };
        // Achievements and leader board buttons, moved off screen for third-party store builds
        float achievementsX = centerX - 60;
        float leaderBoardsX = centerX + 60;
        if (BinoResourcesManager.getInstance().isThirdPartyStoreVersion) {
            achievementsX = -1000;
            leaderBoardsX = -1000;
        }
        // The achievements and leaderboard handlers only play the sound and set canExecute on
        // touch-down; a touch-up does nothing, and true is returned for every event.
        ButtonSprite achievementButton = new ButtonSprite(achievementsX, 520,
                resourcesManager.achievements_end_button_region, vbom) {
            boolean canExecute = false;

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float touchAreaLocalX, float touchAreaLocalY) {
                super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
                if (pSceneTouchEvent.isActionDown()) {
                    if (BinoResourcesManager.getInstance().bubble_sound != null)
                        BinoResourcesManager.getInstance().bubble_sound.play();
                    canExecute = true;
                }
                return true;
            }
        };

        ButtonSprite leadBoardsButton = new ButtonSprite(leaderBoardsX, 520,
                resourcesManager.leader_boards_button_region, vbom) {
            boolean canExecute = false;

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float touchAreaLocalX, float touchAreaLocalY) {
                super.onAreaTouched(pSceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
                if (pSceneTouchEvent.isActionDown()) {
                    if (BinoResourcesManager.getInstance().bubble_sound != null)
                        BinoResourcesManager.getInstance().bubble_sound.play();
                    canExecute = true;
                }
                return true;
            }
        };
        // Add to screen in-game

        this.attachChild(selectLevelBut);
        // Scaled to 1.2 before attaching; only these three buttons are registered with the game
        // scene, so only they get touches.
        achievementButton.setScale(1.2f);
        leadBoardsButton.setScale(1.2f);
        this.attachChild(achievementButton);
        this.attachChild(leadBoardsButton);
        // Register touch areas
        gameScene.registerTouchArea(selectLevelBut);
        gameScene.registerTouchArea(achievementButton);
        gameScene.registerTouchArea(leadBoardsButton);
    }

    /**
     * Each call adds a new set of texts and buttons and registers their touch areas again. level
     * is 1-based, and maxScore is the base for the star thresholds.
     */
    public void display(GameScene gameScene, Camera camera, int level, int score, int maxScore, int coins,
                        int enemiesKilled, int blocksDestroyed, int hiddenBlocks)
    {
        // Enables the button actions.
        canExit = true;
        BinoResourcesManager.getInstance().gameFinishedInApp = true;
        bestScore = "0";
        LevelPrefUtil levelPrefs = LevelPrefUtil.getInstance(BinoResourcesManager.getInstance().activity);
        // Levels are 1-based and grouped 20 per world. Level 23 gives levelIndex 22, world 1 (key
        // "points1") and slot 2 within that world.
        int levelIndex = level - 1;
        int world = levelIndex / 20;
        String worldPref = "points" + world;
        String points = levelPrefs.getString(worldPref, "");
        String newPoints = "";
        String[] currentSelectedLevels = points.split(";");

        // Store for Google Play Games
        PlayGamesPrefUtil playGamesPrefs = PlayGamesPrefUtil.getInstance(BinoResourcesManager.getInstance().activity);
        SharedPreferences.Editor playGamesPrefsEditor = playGamesPrefs.edit();

        // Score, enemies, blocks and hidden blocks build up across calls, but coinsCollectedGP is
        // overwritten below with this call's coins only.
        int newTotalScore = playGamesPrefs.getInt("totalScoreGP", 0) + score;
        int newEnemiesKilled = playGamesPrefs.getInt("enemiesKilledGP", 0) + enemiesKilled;
        int newBlocksDestroyed = playGamesPrefs.getInt("blocksDestroyedGP", 0) + blocksDestroyed;
        int newHiddenBlocks = playGamesPrefs.getInt("hiddenBlocksGP", 0) + hiddenBlocks;

        int newLevelsFinished = 0;
        for (int i = 0; i < 5; i++) {
            String worldKey = "points" + i;
            String worldPoints = levelPrefs.getString(worldKey, "");
            if (!worldPoints.equals("")) {
                String[] entries = worldPoints.split(";");
                newLevelsFinished += entries.length;
            }
        }

        // apply() saves the values in the background without waiting.
        playGamesPrefsEditor.putInt("levelsFinishedGP", newLevelsFinished)
                .putInt("totalScoreGP", newTotalScore)
                .putInt("coinsCollectedGP", coins)
                .putInt("enemiesKilledGP", newEnemiesKilled)
                .putInt("blocksDestroyedGP", newBlocksDestroyed)
                .putInt("hiddenBlocksGP", newHiddenBlocks)
                .apply();

        // Slot within the world: level 23 gives 22 % 20 = 2.
        int l = levelIndex % 20;
        int countListLevels = currentSelectedLevels.length;
        // Appending always puts the new entry at the end of the list, so it lands in slot l only
        // when the world already holds exactly l entries.
        if (countListLevels < l+1 || currentSelectedLevels[0].equals("")) {
            // push new point
            if (score >= 6.0f * maxScore / 10.0f && score < maxScore * 8.0f / 10.0f) {
                newPoints = points + score + "," + "2;";
            } else if (score >= 6.0f * maxScore / 10.0f) {
                newPoints = points + score + "," + "3;";
            } else {
                newPoints = points + score + "," + "1;";
            }
        } else {
            // compare point to update point position
            String tempPoint = currentSelectedLevels[l];
            String[] temp = tempPoint.split(",");
            bestScore = temp[0];
            int curPoint = Integer.valueOf(bestScore);
            if (score > curPoint) {
                int star = 3;
                // Here the 2-star band ends at 75%. With maxScore 1000, 600 to 749 gives 2 stars
                // and 750 or more gives 3. Every branch sets star, so its starting value of 3 is
                // never used.
                if (score >= 6.0f * maxScore / 10.0f && score < maxScore * 7.5f / 10.0f) {
                    star = 2;
                } else if (score >= 6.0f * maxScore / 10.0f) {
                    star = 3;
                } else {
                    star = 1;
                }
                // Rebuilds the whole list in order, each entry followed by ';', with slot l
                // replaced.
                points = "";
                currentSelectedLevels[l] = score + "," + star;
                int len = currentSelectedLevels.length;
                for (int i = 0; i < len; i++) {
                    points += currentSelectedLevels[i] + ";";
                }
                newPoints = points;
            } else {
                // An equal or lower score keeps the saved entry unchanged.
                newPoints = points;
            }
        }
        // Writes the world key even when nothing changed.
        levelPrefs.edit().putString("points" + world, newPoints).apply();

        // Title at y 400 and the completion message at y 220, both centred on centerX.
        Text _title = new Text(centerX, 400, BinoResourcesManager.getInstance().fontRegularInGame,
                BinoResourcesManager.getInstance().activity.getString(R.string.game_finished_title), new TextOptions(HorizontalAlign.CENTER), BinoResourcesManager.getInstance().vbom);
        _title.setScale(0.75f);
        this.attachChild(_title);

        Text _ingame_score_board = new Text(centerX, 220, BinoResourcesManager.getInstance().fontRegularInGame,
                BinoResourcesManager.getInstance().activity.getString(R.string.game_finished), new TextOptions(HorizontalAlign.CENTER), BinoResourcesManager.getInstance().vbom);
        _ingame_score_board.setScale(0.6f);
        this.attachChild(_ingame_score_board);

        attachButtons(BinoResourcesManager.getInstance(), gameScene, level);
        // Removes the HUD and stops camera chasing, so the view stays still while the dialog is
        // shown.
        camera.setHUD(null);
        camera.setChaseEntity(null);
        // Places the dialog at the camera centre, 80 units higher on y, then attaches it to the
        // game scene so it is drawn over the level.
        this.setPosition(camera.getCenterX(), camera.getCenterY() + 80);
        gameScene.attachChild(this);
    }
}
