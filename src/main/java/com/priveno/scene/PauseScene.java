/*
 * Builds a translucent dialog on an Entity centred on the camera, fades it in and wires four
 * buttons through addButton. A release logs the tap and goes to afterInterstitial, which lets only
 * the first release through and runs the button's action once the ad closes or fails. Resume and
 * restart clear the game's child scene and unload this one, and level select unloads the game
 * scene too. The store opens as a child scene, and its close callback re-enables the buttons.
 * Camera, engine, game scene and resources manager are shared with the caller and changed
 * directly.
 */
package com.priveno.scene;

import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.manager.AdsManager;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SceneManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.manager.TrackingManager;

import org.andengine.audio.music.Music;
import org.andengine.engine.Engine;
import org.andengine.engine.camera.BoundCamera;
import org.andengine.entity.Entity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;

import util.UtilMethod;

/**
 * Pause dialog over the game scene with resume, restart, level select and store buttons. Each
 * button first offers an interstitial at its I_Pause_* position and acts whether it was shown or
 * not.
 */
public class PauseScene extends Scene implements StoreScene.IStoreSceneListener {

    private BoundCamera camera;
    private BinoResourcesManager resourcesManager;
    private VertexBufferObjectManager vbom;
    private Entity entity;
    private int currentLevel;
    /**
     * The game being paused. Every exit path clears its child scene or unloads it.
     */
    private GameScene parentScene;
    private Engine engine;
    /**
     * May be null, and resumeGame checks for that before resuming it.
     */
    private Music music;
    /**
     * Latch set by the first accepted release. While it is true, every button release is ignored.
     */
    private boolean isExiting;

    public PauseScene(BoundCamera camera, BinoResourcesManager resourcesManager, VertexBufferObjectManager vbom, GameScene parentScene, Engine engine, int currentLevel, Music music) {
        this.camera = camera;
        this.resourcesManager = resourcesManager;
        this.vbom = vbom;
        this.parentScene = parentScene;
        this.engine = engine;
        this.currentLevel = currentLevel;
        this.music = music;
        createScene();
    }

    public void createScene() {
        setBackgroundEnabled(false);
        entity = new Entity();
        // Dialog content is placed around the camera centre and starts fully transparent, ready
        // for the fade-in.
        entity.setPosition(camera.getCenterX(), camera.getCenterY());
        entity.setAlpha(0);

        final float width = resourcesManager.dialogRectWidth;
        final float height = resourcesManager.dialogRectHeight;
        final float centerX = width / 2;
        final float centerY = height / 2;

        // The board sits at the entity origin. Its own children use its local coordinates, whose
        // origin is the lower-left corner, hence the offsets from centerX and centerY below.
        Rectangle board = new Rectangle(0, 0, width, height, vbom);
        board.setColor(Color.BLACK);
        board.setAlpha(0.5f);
        entity.attachChild(board);

        // Event artwork is added only when both textures are loaded.
        if (UtilMethod.isEvent() && resourcesManager.webLayoutPause1 != null && resourcesManager.webLayoutPause2 != null) {
            Sprite sprite1 = new Sprite(centerX - 182, centerY + 305, resourcesManager.webLayoutPause1, vbom);
            sprite1.setScale(0.5f);
            sprite1.setAlpha(0.5f);
            board.attachChild(sprite1);

            Sprite sprite2 = new Sprite(centerX + 270, centerY - 238, resourcesManager.webLayoutPause2, vbom);
            sprite2.setScale(0.5f);
            sprite2.setAlpha(0.5f);
            board.attachChild(sprite2);
        }

        Text text = new Text(0, 230, resourcesManager.fontRegularInGame, "PAUSED", vbom);
        text.setScale(1.2f);
        entity.attachChild(text);

        // Buttons and text hang on entity, so their coordinates are offsets from the camera
        // centre: resume above, and the other three in a row 200 apart.
        addButton(0, 60, resourcesManager.resume_button_region, "RESUME_BUTTON",
                AdsManager.InterstitialPosition.I_Pause_Resume, new Runnable() {
                    @Override
                    public void run() {
                        resumeGame();
                    }
                });
        addButton(-200, -150, resourcesManager.restart_button_region, "RESTART_BUTTON",
                AdsManager.InterstitialPosition.I_Pause_Replay, new Runnable() {
                    @Override
                    public void run() {
                        restartGame();
                    }
                });
        addButton(0, -150, resourcesManager.select_level_button_region, "SELECT_LEVEL_BUTTON",
                AdsManager.InterstitialPosition.I_Pause_WorldMap, new Runnable() {
                    @Override
                    public void run() {
                        loadLevelSelect();
                    }
                });
        addButton(200, -150, resourcesManager.store_button_region, "STORE_BUTTON",
                AdsManager.InterstitialPosition.I_Pause_Shop, new Runnable() {
                    @Override
                    public void run() {
                        resourcesManager.loadStoreGraphics();
                        // The store opens as a child of this scene without the game music, which
                        // stays paused until the game is resumed.
                        StoreScene storeScene = new StoreScene(camera, resourcesManager, vbom,
                                PauseScene.this, engine, false, (currentLevel - 1) / 20, null, false, true);
                        storeScene.setStoreSceneListener(PauseScene.this);
                        setChildScene(storeScene, false, true, true);
                    }
                }).setScale(1.7f);

        // With binding on, the moves and release of a touch go to the area that got its press, so
        // a button still gets its release if the finger drifts off it.
        this.setTouchAreaBindingOnActionDownEnabled(true);
        attachChild(entity);
        entity.registerEntityModifier(new AlphaModifier(0.3f, 0.0f, 1.0f));
    }

    /**
     * A dialog button: a tap is tracked under name, then the action runs after the interstitial.
     */
    private ButtonSprite addButton(float x, float y, ITiledTextureRegion region, final String name,
                                   final AdsManager.InterstitialPosition position, final Runnable action) {
        ButtonSprite button = new ButtonSprite(x, y, region, vbom) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                // The action runs on release and the sound on press. Returning super keeps
                // ButtonSprite's pressed and released states working.
                if (pSceneTouchEvent.isActionUp()) {
                    TrackingManager.logFirebaseOnClickButton("PAUSE", name);
                    afterInterstitial(position, action);
                } else if (pSceneTouchEvent.isActionDown() && resourcesManager.bubble_sound != null) {
                    resourcesManager.bubble_sound.play();
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };
        registerTouchArea(button);
        entity.attachChild(button);
        return button;
    }

    /**
     * Runs the action once the interstitial is closed or could not be shown. isExiting keeps a
     * second tap from queueing another one meanwhile.
     */
    private void afterInterstitial(AdsManager.InterstitialPosition position, final Runnable action) {
        // Nothing here resets the latch; only onStoreSceneClosed does, since the other three
        // actions leave this dialog.
        if (isExiting) return;
        isExiting = true;
        // Both outcomes run the same action, so an ad that is missing or fails never blocks the
        // button. position.name() passes the enum constant's name, such as I_Pause_Resume.
        resourcesManager.activity.showInterstitial(new GameActivity.OnInterstitialListener() {
            @Override
            public void onGameInterstitialClosed() {
                action.run();
            }

            @Override
            public void onGameInterstitialShowFailed() {
                action.run();
            }
        }, position.name());
    }

    /**
     * Closes the dialog and gives the game back its HUD and its music.
     */
    private void resumeGame() {
        // The child scene is cleared from the game first, then this scene and the pause textures
        // are unloaded.
        parentScene.clearChildScene();
        resourcesManager.unloadScene(PauseScene.this);
        resourcesManager.unLoadPauseGraphics();
        camera.getHUD().setY(0);
        if (music != null)
            music.resume();
        if (resourcesManager.isBossFight) {
            // Any exception from the boss track is swallowed, so it never stops the resume.
            try {
                resourcesManager.bossFightSound.resume();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Replays the level from its start. A character with status 5 gets the popup scene instead.
     */
    private void restartGame() {
        parentScene.clearChildScene();
        resourcesManager.unloadScene(PauseScene.this);
        resourcesManager.unLoadPauseGraphics();
        // With status 5 the level is not restarted; the popup is shown over the game scene, which
        // stays loaded.
        if (RemoteConfigManager.characterList.get(resourcesManager.currentCharacterIndex).status == 5) {
            SceneManager.getInstance().showPopupScene(parentScene);
            return;
        }
        // Resets the camera to a fixed 1200 by 704 area, centred at its middle (1200 / 2, 704 /
        // 2), with nothing to chase.
        camera.setBounds(0, 0, 1200, 704);
        camera.setChaseEntity(null);
        camera.setCenter(600, 352);
        parentScene.unloadScene();
        resourcesManager.checkpointReached = false;
        // Plays are counted only while the level is not yet passed.
        if (!SharedPrefsManager.getInstance().getBoolean("level " + currentLevel))
            SharedPrefsManager.getInstance().putInt("countPlay " + currentLevel, SharedPrefsManager.getInstance().getInt("countPlay " + currentLevel) + 1);
        SharedPrefsManager.getInstance().putBoolean("isSpawn", true);
        SceneManager.getInstance().restartGameScene(engine, currentLevel);
        resourcesManager.activity.hideBanner();
    }

    private void loadLevelSelect() {
        // HUD and chase entity are cleared before the game scene is unloaded.
        camera.setHUD(null);
        camera.setBounds(0, 0, 1200, 704);
        camera.setChaseEntity(null);
        camera.setCenter(600, 240);
        // Same world index as the store: level 35 gives (35 - 1) / 20 = 1.
        resourcesManager.setLevelSelectWorld = (currentLevel - 1) / 20;
        parentScene.unloadScene();
        resourcesManager.unloadScene(PauseScene.this);
        resourcesManager.unLoadPauseGraphics();
        resourcesManager.checkpointReached = false;
        resourcesManager.gameFinishedInApp = true;
        SceneManager.getInstance().loadLevelSelectScene(engine);
        resourcesManager.activity.hideBanner();
    }

    @Override
    public void onStoreSceneClosed() {
        // Re-enables the buttons after the store closes, since afterInterstitial set the latch
        // when the store button was tapped.
        isExiting = false;
    }
}
