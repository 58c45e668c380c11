/*
 * Builds and runs the level-select map: a wide background, plus one 1200-px page per world holding
 * a 5x4 grid of level buttons, with arrows that slide the page and background sideways by one
 * page. Level lock state and stars come from per-world "points" strings in LevelPrefUtil, the
 * unlock_all_levels string resource and world_unlocked flags. Tapping an open level shows an
 * interstitial, then hands the level number to SceneManager. The back button, the store child
 * scene and the rewarded-video flow also live here. createScene must run first, because
 * createLevels and updateUnlockedWorlds rely on the fields it sets.
 */
package com.priveno.scene;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.priveno.base.BaseScene;
import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.AdsManager;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SceneManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.manager.TrackingManager;

import java.util.Locale;

import org.andengine.audio.music.Music;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseStrongOut;

import util.LevelPrefUtil;
import util.PlayGamesPrefUtil;
import util.UtilMethod;

public class LevelSelectScene extends BaseScene
        implements StoreScene.IStoreSceneListener, MoreGameScene.MoreGameSceneListener, GameActivity.OnGameRewardListener {

    // ---------------------------------------------
    // VARIABLES
    // ---------------------------------------------
    boolean canChangeWorld = true;
    /**
     * Index of the world page on screen; the arrows change it by one and createLevels sets it from
     * nextWorld or setLevelSelectWorld.
     */
    private int currentWorld;
    /**
     * Unloaded in detachSelf when it is non-null.
     */
    private TextureRegion[] textureRegions;
    private StoreScene storeScene;
    private Sprite bg, moreGamesBg;
    private Sprite splash;
    /**
     * Holds the first button (top-left tile) of each world, indexed by world, so
     * updateUnlockedWorlds can reveal it later.
     */
    private ButtonSprite[] worldButtons;
    /**
     * entity holds every world page and is the layer the arrows slide; all holds entity and the
     * back, store and reward buttons, which do not scroll.
     */
    private Entity entity, all;
    private Music music;
    /**
     * True while the entity slide is running; couldPress blocks arrow taps while it is set.
     */
    private boolean screenMoving;
    private SharedPreferences inAppBillingPreferences;

    // ---------------------------------------------
    // METHODS FROM SUPERCLASS
    // ---------------------------------------------

    @Override
    public void createScene() {
        // Read before createLevels because updateUnlockedWorlds reads the world_unlocked flags
        // from these preferences rather than from LevelPrefUtil.
        inAppBillingPreferences = resourcesManager.activity.getSharedPreferences("in_app_billing_prefs",
                Context.MODE_PRIVATE);

        currentWorld = 0;
        resourcesManager.gameFinishedInApp = true;
        // Must exist before createLevels, which attaches the buttons to it.
        all = new Entity();
        // The background is attached before all, so AndEngine draws it behind every button.
        createBackground();
        createLevels();
        music = BinoResourcesManager.getInstance().menu_music;
        // Restarts the menu music from the start only when it is not already playing, so coming
        // back from another menu screen does not cut it off.
        if (music != null && !music.isPlaying()) {
            music.seekTo(0);
            music.play();
        }

        // Registers this scene with the resources manager until a back or level tap clears the
        // reference.
        resourcesManager.lvlSelectScene = this;
        resourcesManager.activity.showBanner();
    }

    /**
     * The hardware back key does nothing here; leaving goes through the on-screen back button.
     */
    @Override
    public void onBackKeyPressed() {
    }

    @Override
    public SceneManager.SceneType getSceneType() {
        return SceneManager.SceneType.SCENE_LEVEL_SELECT;
    }

    @Override
    public void disposeScene() {

    }

    // ---------------------------------------------
    // CREATE BACKGROUND AND LEVELS
    // ---------------------------------------------

    private void createBackground() {
        // The background is 9600 px wide and centred at 4800, so it spans x 0 to 9600: eight
        // 1200-px pages, the same as the range moveToRightWorld loops over.
        bg = new Sprite(3200 * 1.5f, 352, 3200 * 3, 704, resourcesManager.load_screen_region, vbom) {
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                // Dithering is enabled just before this sprite draws, which softens colour banding
                // on the large gradient image.
                pGLState.enableDither();
            }
        };
        attachChild(bg);
    }

    private void createLevels() {
        //
        // back and store entity
        //
        entity = new Entity();
        ButtonSprite back = new ButtonSprite(120, 120, resourcesManager.back_button_region, vbom) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // The super call keeps ButtonSprite's pressed-state handling; this method still
                // answers true for every event.
                super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                if (pSceneTouchEvent.isActionUp()) {
                    TrackingManager.logFirebaseOnClickButton("LEVEL_SELECT", "BACK_BUTTON");

                    // Navigation waits for the interstitial; both callbacks take the same steps,
                    // so leaving works whether the ad shows or fails.
                    resourcesManager.activity.showInterstitial(new GameActivity.OnInterstitialListener() {
                        @Override
                        public void onGameInterstitialClosed() {
                            resourcesManager.activity.setAdVisible(false);

                            // The reference is cleared before unloading, so code that checks
                            // lvlSelectScene does not reach a scene being torn down.
                            resourcesManager.lvlSelectScene = null;

                            resourcesManager.unloadScene(LevelSelectScene.this);
                            SceneManager.getInstance().loadMenuScene(engine);

                            // The menu scene may not exist yet, hence the null check before its
                            // coin label is refreshed.
                            if (resourcesManager.mainMenuScene != null) {
                                resourcesManager.mainMenuScene.updateCoins();
                            }
                        }

                        @Override
                        public void onGameInterstitialShowFailed() {
                            resourcesManager.activity.setAdVisible(false);

                            resourcesManager.lvlSelectScene = null;

                            resourcesManager.unloadScene(LevelSelectScene.this);
                            SceneManager.getInstance().loadMenuScene(engine);

                            if (resourcesManager.mainMenuScene != null) {
                                resourcesManager.mainMenuScene.updateCoins();
                            }
                        }
                    }, AdsManager.InterstitialPosition.I_WorldMap_Back.name());

                    return true;
                } else if (pSceneTouchEvent.isActionDown() && resourcesManager.bubble_sound != null)
                    resourcesManager.bubble_sound.play();
                return true;
            }
        };

        ButtonSprite store = new ButtonSprite(1080, 120, resourcesManager.store_button_level_select_region, vbom) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                if (pSceneTouchEvent.isActionUp()) {
                    TrackingManager.logFirebaseOnClickButton("LEVEL_SELECT", "STORE_BUTTON");

                    // Store graphics are loaded before the StoreScene is built, since its
                    // constructor uses them.
                    resourcesManager.loadStoreGraphics();
                    storeScene = new StoreScene(camera, resourcesManager, vbom, LevelSelectScene.this, engine, false,
                            currentWorld, null, false, true);
                    storeScene.setStoreSceneListener(LevelSelectScene.this);
                    // Shown as a child scene over this one; onStoreSceneClosed releases it
                    // afterwards.
                    setChildScene(storeScene, false, true, true);
                    return true;
                } else if (pSceneTouchEvent.isActionDown()) {
                    if (resourcesManager.bubble_sound != null) {
                        resourcesManager.bubble_sound.play();
                    }
                }
                return true;
            }
        };

        ButtonSprite rewardBtn = new ButtonSprite(1120, 580, resourcesManager.video_reward_select,
                vbom) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                if (pSceneTouchEvent.isActionUp()) {
                    TrackingManager.logFirebaseOnClickButton("LEVEL_SELECT", "REWARDED_BUTTON");

                    // The action happens on touch-up; on touch-down there is only a scale pulse
                    // (1.0 to 1.1 and back, 0.1 s each) and a sound.
                    showRewardedVideo();
                } else if (pSceneTouchEvent.isActionDown()) {
                    this.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.1f, 1.0f, 1.1f),
                            new ScaleModifier(0.1f, 1.1f, 1.0f)));
                    if (resourcesManager.bubble_sound != null) {
                        resourcesManager.bubble_sound.play();
                    }
                }
                return true;
            }
        };

        all.attachChild(back);
        all.attachChild(store);
        all.attachChild(rewardBtn);

        registerTouchArea(back);
        registerTouchArea(store);
        registerTouchArea(rewardBtn);

        // distance is the x offset of the current world page, and it grows by 1200 per world.
        LevelPrefUtil levelPrefUtil = LevelPrefUtil.getInstance(resourcesManager.activity);
        int distance = 0;

        final int buttonWidth = 150;

        final int tilesHorizontal = 5;
        final int tilesVertical = 4;

        int startX = 300;
        int startY = 620;

        // Total number of levels to draw, read from a string resource; Integer.parseInt throws if
        // the text is not an integer.
        int levelsCount = Integer.parseInt(resourcesManager.activity.getString(R.string.show_levels_count));

        // levels per world
        int worldLevelNumber = 20;
        // Rounded up: 50 levels gives 50 / 20 = 2 with remainder 10, so 3 worlds, and the last
        // world has only 10 buttons.
        int worldsCount = levelsCount / worldLevelNumber;
        if (levelsCount % worldLevelNumber > 0) {
            worldsCount += 1;
        }

        // Number levels drawing
        worldButtons = new ButtonSprite[worldsCount];

        // When true, the three lock checks below are skipped and every created level button is
        // playable.
        boolean isUnlockAll = resourcesManager.activity.getString(R.string.unlock_all_levels)
                .equals("true");

        // world following the last fully completed one
        int nextWorld = 0;

        for (int w = 0; w < worldsCount; w++) {
            // Each world except the first gets a previous-world arrow at the left edge of its page
            // (x offset 80, y 350).
            if (w > 0) {
                // draw < worlds button
                ButtonSprite changeWorld = new ButtonSprite(distance + 80, 590 - 240, resourcesManager.change_button_region, vbom) {
                    @Override
                    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                        if (pSceneTouchEvent.isActionUp()) {
                            TrackingManager.logFirebaseOnClickButton("LEVEL_SELECT", "PREVIOUS_MAP_BUTTON");

                            // Taps during a slide are ignored, so currentWorld cannot get ahead of
                            // the visible page.
                            if (!couldPress()) return true;
                            currentWorld--;
                            canChangeWorld = false;

                            // Shifting entity right by one page brings the previous world into
                            // view; the ease gives a fast start and a soft stop.
                            entity.registerEntityModifier(new MoveXModifier(0.35f, entity.getX(), entity.getX() + 1200, new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                    screenMoving = true;
                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                    screenMoving = false;
                                }
                            }, EaseStrongOut.getInstance()));
                            // The background moves by the same 1200 px, so it stays aligned with
                            // the buttons; canChangeWorld is restored when this slide ends.
                            bg.registerEntityModifier(new MoveXModifier(0.35f, bg.getX(), bg.getX() + 1200, new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                    canChangeWorld = true;
                                }
                            }, EaseStrongOut.getInstance()));
                            return true;
                        } else if (pSceneTouchEvent.isActionDown()) {
                            if (resourcesManager.bubble_sound != null) {
                                resourcesManager.bubble_sound.play();
                            }
                        }
                        return true;
                    }
                };
                entity.attachChild(changeWorld);
                registerTouchArea(changeWorld);
            }

            // draw > worlds button
            if (w < worldsCount - 1) {
                // Each world except the last gets a next-world arrow at its right edge (x offset
                // 1120), which reuses the left-arrow texture mirrored by setFlippedHorizontal.
                ButtonSprite changeWorld = new ButtonSprite(distance + 1120, 590 - 240, resourcesManager.change_button_region, vbom) {
                    @Override
                    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                        if (pSceneTouchEvent.isActionUp()) {
                            TrackingManager.logFirebaseOnClickButton("LEVEL_SELECT", "NEXT_MAP_BUTTON");

                            if (!couldPress()) return true;
                            currentWorld++;
                            canChangeWorld = false;
                            // Moves left by one page to show the next world; screenMoving is true
                            // for the 0.35 s of this modifier.
                            entity.registerEntityModifier(new MoveXModifier(0.35f, entity.getX(), entity.getX() - 1200, new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                    screenMoving = true;
                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                    screenMoving = false;
                                }
                            }, EaseStrongOut.getInstance()));
                            bg.registerEntityModifier(new MoveXModifier(0.35f, bg.getX(), bg.getX() - 1200, new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                    canChangeWorld = true;
                                }
                            }, EaseStrongOut.getInstance()));
                            return true;
                        } else if (pSceneTouchEvent.isActionDown()) {
                            if (resourcesManager.bubble_sound != null) {
                                resourcesManager.bubble_sound.play();
                            }
                        }
                        return true;
                    }
                };
                changeWorld.setFlippedHorizontal(true);

                entity.attachChild(changeWorld);
                registerTouchArea(changeWorld);
            }

            // Range label for the page, e.g. world 1 shows "21 - 40"; the last world's label uses
            // the full 20 even when it has fewer buttons.
            Text worldNumber = new Text(distance + 385, 640, resourcesManager.fontRegularSelectLevel,
                    (w * worldLevelNumber + 1) + " - " + ((w * worldLevelNumber) + worldLevelNumber), vbom);
            entity.attachChild(worldNumber);

            // Entries are separated by ";", one per finished level of world w, and each entry's
            // second comma-separated field is its star count. For an empty record, split returns a
            // single empty string, which the lock checks below test for.
            String pointsString = levelPrefUtil.getString("points" + w, "");
            String points[] = pointsString.split(";");
            // Only when no world was requested: a world (not the last) with at least 20 entries
            // moves nextWorld to the world after it, and later worlds overwrite earlier ones, so
            // the result follows the highest fully finished world.
            if (w != (worldsCount - 1) &&
                    resourcesManager.setLevelSelectWorld < 0 && points.length >= worldLevelNumber) {
                nextWorld = w + 1;
            }

            // calculating if stars are empty (level is locked) or not
            // and add corresponding sprite
            for (int h = 0; h < tilesVertical; h++) {
                for (int wh = 0; wh < tilesHorizontal; wh++) {
                    // levelsCount is decremented per button, so once all levels are placed the
                    // remaining grid cells of the last world are skipped.
                    if (levelsCount > 0) {

                        // Global level number: row-major within the world. Example: w 1, row h 2,
                        // column wh 3 gives 20 + 4 + 10 = 34, drawn at x 1200 + 300 + 450 = 1950,
                        // y 620 - 300 = 320.
                        final int currentLevelForLoading = (w * worldLevelNumber) + (wh + 1) + h * tilesHorizontal;

                        // buttons
                        ButtonSprite levelButton = new ButtonSprite(distance + startX + buttonWidth * wh, startY - buttonWidth * h, resourcesManager.blank_button_region, vbom) {
                            // Set only on touch-down on this button, so a touch-up that began
                            // elsewhere cannot start a level.
                            boolean canExecute = false;

                            @Override
                            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                                switch (pSceneTouchEvent.getAction()) {
                                    case TouchEvent.ACTION_DOWN:
                                        if (resourcesManager.bubble_sound != null) {
                                            resourcesManager.bubble_sound.play();
                                        }
                                        canExecute = true;
                                        return true;
                                    case TouchEvent.ACTION_UP:
                                        if (canExecute) {
                                            TrackingManager.logFirebaseOnClickButton("LEVEL_SELECT", "CHOOSE_LEVEL_BUTTON");

                                            // A current character with status 5 gets a popup
                                            // instead of the level.
                                            if (RemoteConfigManager.characterList.get(resourcesManager.currentCharacterIndex).status == 5) {
                                                SceneManager.getInstance().showPopupScene(LevelSelectScene.this);
                                            } else if (RemoteConfigManager.isContinuePlay(activity, currentLevelForLoading)) {
                                                if (music != null) {
                                                    // Music pauses before the ad so it does not play
                                                    // under the interstitial or carry into the level.
                                                    music.pause();
                                                }
                                                resourcesManager.activity.showInterstitial(new GameActivity.OnInterstitialListener() {
                                                    @Override
                                                    public void onGameInterstitialClosed() {
                                                        // The play counter for a level is increased only
                                                        // while that level's "level N" flag is false;
                                                        // createLevels writes false for levels that show no
                                                        // stars.
                                                        if (!SharedPrefsManager.getInstance().getBoolean("level " + currentLevelForLoading)) {
                                                            SharedPrefsManager.getInstance().putInt("countPlay " + currentLevelForLoading, SharedPrefsManager.getInstance().getInt("countPlay " + currentLevelForLoading) + 1);
                                                        }

                                                        loadNewLevelScene(currentLevelForLoading);
                                                    }

                                                    @Override
                                                    public void onGameInterstitialShowFailed() {
                                                        if (!SharedPrefsManager.getInstance().getBoolean("level " + currentLevelForLoading)) {
                                                            SharedPrefsManager.getInstance().putInt("countPlay " + currentLevelForLoading, SharedPrefsManager.getInstance().getInt("countPlay " + currentLevelForLoading) + 1);
                                                        }

                                                        loadNewLevelScene(currentLevelForLoading);
                                                    }
                                                }, AdsManager.InterstitialPosition.I_WorldMap_ChooseLevel.name());
                                            } else {
                                                UtilMethod.showToastMessage(activity, "Please connect the internet to load level game");
                                            }
                                        }
                                        return true;
                                    default:
                                        return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                                }
                            }
                        };

                        // Only the top-left button of each world is kept, the one that
                        // updateUnlockedWorlds may reveal.
                        if (h == 0 && wh == 0) {
                            worldButtons[w] = levelButton;
                        }

                        entity.attachChild(levelButton);
                        // Tile index 2 is the locked look, and locked buttons are never registered
                        // as touch areas. This first case locks every level except the first of a
                        // world that has no finished levels.
                        if (currentLevelForLoading != (w * worldLevelNumber) + 1
                                && points.length == 1 && points[0].equals("") && !isUnlockAll && currentLevelForLoading > 0) {
                            // no level of this world has been finished yet
                            levelButton.setCurrentTileIndex(2);
                        } else if ((points.length + (w * worldLevelNumber) + 1) < currentLevelForLoading && !isUnlockAll && currentLevelForLoading > 0) {
                            // current level isn't unlocked
                            levelButton.setCurrentTileIndex(2);
                        } else if (w != 0 /* not first world */
                                && !levelPrefUtil.getBoolean("world_unlocked" + w, false) && !isUnlockAll) {
                            levelButton.setCurrentTileIndex(2);
                        } else {
                            // Only buttons that reach this branch respond to taps.
                            registerTouchArea(levelButton);

                            // show castle of level
                            if (currentLevelForLoading % worldLevelNumber == 0 || currentLevelForLoading % worldLevelNumber == 10) {
                                Sprite castle = new Sprite(levelButton.getX(), levelButton.getY(), resourcesManager.castle_lvl_select_region, vbom);
                                entity.attachChild(castle);
                            } else {
                                // show level name
                                Text levelName = new Text(levelButton.getX(), levelButton.getY() - 5f,
                                        resourcesManager.fontRegularSelectLevel,
                                        String.valueOf(currentLevelForLoading), vbom);
                                entity.attachChild(levelName);
                            }

                            // Stars are drawn only for levels covered by the points record.
                            // Example: 3 entries in world 0 means levels 1 to 3 get stars and
                            // level 4 gets none. Levels without stars have their "level N" flag
                            // set to false.
                            if (((points.length + (w * worldLevelNumber)) < currentLevelForLoading) || points[0].equals("")) {
                                SharedPrefsManager.getInstance().putBoolean("level " + currentLevelForLoading, false);
                            } else {
                                TiledSprite stars = new TiledSprite(levelButton.getX(), levelButton.getY() - 50,
                                        resourcesManager.stars_level_select_region, vbom);
                                // draw stars
                                String starCount = points[wh + h * tilesHorizontal].split(",")[1];
                                if (starCount.equals("1")) {
                                    stars.setCurrentTileIndex(0);
                                } else if (starCount.equals("2")) {
                                    stars.setCurrentTileIndex(1);
                                } else if (starCount.equals("3")) {
                                    stars.setCurrentTileIndex(2);
                                }
                                entity.attachChild(stars);
                            }
                        }
                        levelsCount--;
                    }
                }
            }

            // Every world, even a partly filled last one, takes one full 1200-px page.
            distance += 1200;
        }


        // An explicit world request wins over the computed nextWorld.
        if (resourcesManager.setLevelSelectWorld < 0) {
            currentWorld = nextWorld;
        } else if (resourcesManager.setLevelSelectWorld >= 0) {
            currentWorld = resourcesManager.setLevelSelectWorld;
        }
        // Reset to -1 after use, so a later rebuild falls back to nextWorld.
        resourcesManager.setLevelSelectWorld = -1;
        moveToRightWorld();

        all.attachChild(entity);
        attachChild(all);

        // With this set, AndEngine sends the later move and up events of a touch to the area that
        // got its down, which the level buttons' canExecute check relies on.
        setTouchAreaBindingOnActionDownEnabled(true);

    }

    private void loadNewLevelScene(int currentLevelForLoading) {
        // Ordered so the banner is hidden and this scene is deregistered before it is unloaded,
        // and currentLevelForLoading is stored before the game scene loads.
        resourcesManager.activity.hideBanner();

        resourcesManager.lvlSelectScene = null;
        resourcesManager.currentLevelForLoading = currentLevelForLoading;
        resourcesManager.unloadScene(LevelSelectScene.this);
        SceneManager.getInstance().loadGameScene(engine, currentLevelForLoading);
    }

    // ---------------------------------------------
    // OTHER METHODS
    // ---------------------------------------------

    public void updateUnlockedWorlds() {
        // 20 levels
        if (inAppBillingPreferences.getBoolean("world_unlocked1", false)
                && worldButtons[1].getCurrentTileIndex() == 2) {
            worldButtons[1].setCurrentTileIndex(0);
            registerTouchArea(worldButtons[1]);
            Text name = new Text(worldButtons[1].getX(), worldButtons[1].getY() - 5f,
                    resourcesManager.fontRegularSelectLevel, "20", vbom);
            entity.attachChild(name);
        }

        // 40 levels
        if (inAppBillingPreferences.getBoolean("world_unlocked2", false)
                && worldButtons[2].getCurrentTileIndex() == 2) {
            worldButtons[2].setCurrentTileIndex(0);
            registerTouchArea(worldButtons[2]);

            Text name = new Text(worldButtons[2].getX(), worldButtons[2].getY() - 5f,
                    resourcesManager.fontRegularSelectLevel, "40", vbom);
            entity.attachChild(name);
        }

        // 60 levels
        if (inAppBillingPreferences.getBoolean("world_unlocked3", false)
                && worldButtons[3].getCurrentTileIndex() == 2) {
            worldButtons[3].setCurrentTileIndex(0);
            registerTouchArea(worldButtons[3]);

            Text name = new Text(worldButtons[3].getX(), worldButtons[3].getY() - 5f,
                    resourcesManager.fontRegularSelectLevel, "60", vbom);
            entity.attachChild(name);
        }

    }

    /**
     * Synchronized since touch callbacks and modifier listeners both reach screenMoving; it
     * reports false during an entity slide.
     */
    private synchronized boolean couldPress() {
        if (screenMoving) return false;
        return true;
    }

    @Override
    public boolean detachSelf() {
        boolean success = super.detachSelf();
        // Clears every world page's buttons, labels and stars after the scene is detached.
        entity.detachChildren();

        // clear resources
        if (textureRegions != null) {
            for (int i = 0; i < textureRegions.length; i++) {
                textureRegions[i].getTexture().unload();
                textureRegions[i] = null;
            }
        }

        return success;
    }

    @Override
    public void onMoreGameSceneClosed() {

    }

    @Override
    public void onStoreSceneClosed() {
        resourcesManager.activity.showBanner();

        // Clears the listener and the reference, so the closed store scene can be collected; the
        // next store tap builds a new one.
        storeScene.setStoreSceneListener(null);
        storeScene = null;
    }

    private void showRewardedVideo() {
        boolean isWatchedRewardAdsMax = false;

        String rewardedVideoCountKey = GameActivity.rewardedVideoCountKey();

        PlayGamesPrefUtil playGamesPrefUtil = PlayGamesPrefUtil.getInstance(resourcesManager.activity);
        int watchedRewardedVideoCount = playGamesPrefUtil.getInt(rewardedVideoCountKey, 0);

        // At 50 or more rewarded videos counted under the activity's key, only a limit toast is
        // shown.
        if (watchedRewardedVideoCount >= 50) {
            isWatchedRewardAdsMax = true;
        }

        if (isWatchedRewardAdsMax) {
            resourcesManager.activity.showToastID(R.string.msg_you_reached_the_reward_limit);
        } else {
            // Passing this makes the callbacks below (onRewardSuccess and the others) run when the
            // ad ends.
            resourcesManager.activity.showRewardAd(this, "LEVEL_SELECT");
        }
    }

    /**
     * Scrolls to currentWorld when it is a world from 7 down to 1 whose unlock flag is set, one
     * 1200 px page per world. Example: currentWorld 3 with world_unlocked3 shifts entity and
     * background left by 3600. Otherwise the view stays on world 0.
     */
    private void moveToRightWorld() {
        LevelPrefUtil levelPrefUtil = LevelPrefUtil.getInstance(resourcesManager.activity);
        for (int i = 7; i >= 1; i--) {
            String worldUnlocked = "world_unlocked%d";
            String key = String.format(Locale.US, worldUnlocked, i);
            if (i != currentWorld || !levelPrefUtil.getBoolean(key, false)) continue;
            entity.setX(entity.getX() - (i * 1200));
            bg.setX(bg.getX() - (i * 1200));
            return;
        }
    }

    @Override
    public void onRewardShowFailed() {

    }

    @Override
    public void onRewardSuccess() {
        String bonusCoinKey = "reward_bonus_coin";
        // Bonus size comes from remote config as a long and is narrowed to int.
        int numberCoinsBonus = (int) RemoteConfigManager.getLong(bonusCoinKey);

        PlayGamesPrefUtil playGamesPrefUtil = PlayGamesPrefUtil.getInstance(activity);
        String coinsCollectKey = "coinsCollectedGP";
        int coinsCollected = playGamesPrefUtil.getInt(coinsCollectKey, 0);
        // Adds the bonus to the stored coin total. Example: a bonus of 100 and 250 stored coins
        // gives 350; apply writes it asynchronously.
        playGamesPrefUtil.edit().putInt(coinsCollectKey, coinsCollected + numberCoinsBonus).apply();

        resourcesManager.activity.showToastMessage(activity.getString(R.string.msg_got_rewarded_coins,
                numberCoinsBonus));
    }

    @Override
    public void onRewardFailed() {

    }


    /**
     * Returns false, so this scene claims no key press.
     */
    @Override
    public boolean onKeyPressed(int pKeyCode, KeyEvent pEvent) {
        return false;
    }
}
