/*
 * A game-over dialog shown as a child of the game scene, offering restart, level select and store.
 * createScene builds a panel centered on the camera, records the world of the current level, and
 * wires three buttons. The restart and level-select buttons tear down scenes and reset the camera
 * on release before switching. The store button opens a StoreScene as a further child, and this
 * class listens for it closing so it can show the banner again. restartGame updates the saved
 * revive and play counters, then asks the scene manager to rebuild the level.
 */
package com.priveno.scene;

import android.os.Handler;
import android.os.Looper;

import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SceneManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.manager.TrackingManager;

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
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;

import util.UtilMethod;

public class GameOverScene extends Scene implements StoreScene.IStoreSceneListener {

    private BoundCamera camera;
    private BinoResourcesManager resourcesManager;
    private VertexBufferObjectManager vbom;
    private Entity entity;
    private float centerX, centerY;
    private int currentLevel;
    private GameScene parentScene;
    private Engine engine;
    private String textString;
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Everything is built in the constructor, so the scene is ready to be set as a child as soon
     * as it exists.
     */
    public GameOverScene(BoundCamera camera, BinoResourcesManager resourcesManager, VertexBufferObjectManager vbom, GameScene parentScene, Engine engine, int currentLevel, String textString) {
        this.camera = camera;
        this.resourcesManager = resourcesManager;
        this.vbom = vbom;
        this.parentScene = parentScene;
        this.engine = engine;
        this.currentLevel = currentLevel;
        this.textString = textString;
        createScene();

    }

    public void createScene() {
        // Marks the run as finished and shows the ad before any of the visuals are built.
        resourcesManager.gameFinishedInApp = true;
        resourcesManager.activity.setAdVisible(true);
        setBackgroundEnabled(false);
        entity = new Entity();
        // The container sits at the camera center and starts with alpha 0; the AlphaModifier
        // registered at the end raises its alpha to 1 over one second.
        entity.setPosition(camera.getCenterX(), camera.getCenterY());
        entity.setAlpha(0);

        final float width = resourcesManager.dialogRectWidth;
        final float height = resourcesManager.dialogRectHeight;

        // Half the dialog size. Children of board are placed from its lower-left corner, so
        // this point is its middle.
        centerX = width / 2;
        centerY = height / 2;

        // Placed at the container's origin, so with centered anchors the half-transparent black
        // board is centered on the camera.
        Rectangle board = new Rectangle(0, 0, width, height, vbom);
        board.setColor(Color.BLACK);
        board.setAlpha(0.5f);

        entity.attachChild(board);

        // Text and buttons hang from the container rather than the board, so their positions are
        // offsets from the camera center: the text is 230 above, restart is 40 above, and the
        // other two buttons are 150 below and 100 to either side.
        Text text = new Text(0, 230, resourcesManager.fontRegularInGame, textString, vbom);
        text.setScale(1.2f);
        entity.attachChild(text);
        // The two score-layout sprites are added only during an event and only when both textures
        // are loaded; as board children, their offsets are measured from the board center.
        if (UtilMethod.isEvent() && BinoResourcesManager.getInstance().webLayoutScore1 != null && BinoResourcesManager.getInstance().webLayoutScore2 != null) {
            Sprite sprite1 = new Sprite(centerX - 182, centerY + 305, BinoResourcesManager.getInstance().webLayoutScore1, vbom);
            sprite1.setScale(0.5f);
            sprite1.setAlpha(0.5f);
            board.attachChild(sprite1);


            Sprite sprite2 = new Sprite(centerX + 270, centerY - 238, BinoResourcesManager.getInstance().webLayoutScore2, vbom);
            sprite2.setScale(0.5f);
            sprite2.setAlpha(0.5f);
            board.attachChild(sprite2);
        }


        // Integer division groups levels into worlds of 20: levels 1 to 20 give 0 and levels 21 to
        // 40 give 1, so level 27 gives 1.
        resourcesManager.setLevelSelectWorld = (currentLevel - 1) / 20;

        ButtonSprite buttonRestart = new ButtonSprite(0, 40, resourcesManager.restart_button_region, vbom) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                // Acts on release, while a press only plays the bubble sound; the game-over and
                // score board resources are dropped first in both branches.
                if (pSceneTouchEvent.isActionUp()) {
                    parentScene.clearChildScene();
                    resourcesManager.unloadScene(GameOverScene.this);
                    resourcesManager.unLoadScoreBoardScreen();
                    // When the current character's status in the remote config list is 5, a popup
                    // scene is shown over the game scene instead of a restart.
                    if (RemoteConfigManager.characterList.get(resourcesManager.currentCharacterIndex).status == 5) {
                        SceneManager.getInstance().showPopupScene(parentScene);
                    } else {
                        // Otherwise the camera is reset to 1200 by 704 bounds, unchained and
                        // recentered before the game scene and its graphics are unloaded and the
                        // level is rebuilt.
                        camera.setBounds(0, 0, 1200, 704);
                        camera.setChaseEntity(null);
                        camera.setCenter(600, 352);
                        resourcesManager.unloadScene(parentScene);
                        resourcesManager.unLoadGameGraphics();
                        restartGame();
                    }
                } else if (pSceneTouchEvent.isActionDown() && resourcesManager.bubble_sound != null) {
                    resourcesManager.bubble_sound.play();
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };

        ButtonSprite buttonLevelSelect = new ButtonSprite(-100, -150, resourcesManager.select_level_button_region, vbom) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if (pSceneTouchEvent.isActionUp()) {
                    // Removes the HUD and resets the camera before the game scene is unloaded and
                    // the level select scene loads for the stored world; the checkpoint flag is
                    // cleared on the way.
                    camera.setHUD(null);
                    camera.setBounds(0, 0, 1200, 704);
                    camera.setChaseEntity(null);
                    camera.setCenter(600, 240);
                    TrackingManager.logFirebaseOnClickButton("GAME_OVER", "SELECT_LEVEL_BUTTON");
                    resourcesManager.setLevelSelectWorld = (currentLevel - 1) / 20;
                    parentScene.unloadScene();
                    resourcesManager.unloadScene(GameOverScene.this);
                    resourcesManager.setLevelSelectWorld = (currentLevel - 1) / 20;
                    resourcesManager.checkpointReached = false;
                    resourcesManager.gameFinishedInApp = true;
                    SceneManager.getInstance().loadLevelSelectScene(engine);
                    resourcesManager.activity.hideBanner();
                } else if (pSceneTouchEvent.isActionDown() && resourcesManager.bubble_sound != null) {
                    resourcesManager.bubble_sound.play();
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };

        ButtonSprite buttonStore = new ButtonSprite(100, -150, resourcesManager.store_button_region, vbom) {
            // Set on a press over this button, so a release opens the store only when the press
            // started here.
            boolean canExecute = false;

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
                                         float pTouchAreaLocalY) {
                // The base handler runs first for the button's pressed state, and this method then
                // always returns true, so every event on this button is consumed.
                super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                if (pSceneTouchEvent.isActionDown()) {
                    if (resourcesManager.bubble_sound != null)
                        BinoResourcesManager.getInstance().bubble_sound.play();
                    canExecute = true;
                    resourcesManager.activity.hideBanner();
                    return true;
                } else if (pSceneTouchEvent.isActionUp()) {
                    if (canExecute) {
                        resourcesManager.loadStoreGraphics();
                        StoreScene storeScene = new StoreScene(camera, resourcesManager, vbom,
                                GameOverScene.this, engine, false, (currentLevel - 1) / 20, null, false, true);
                        storeScene.setStoreSceneListener(GameOverScene.this);
                        // Drawing is not modal while update and touch are, so the game-over panel
                        // stays drawn behind the store while only the store updates and takes
                        // touches.
                        setChildScene(storeScene, false, true, true);
                        TrackingManager.logFirebaseOnClickButton("GAME_OVER", "STORE_BUTTON");
                    }

                }
                return true;
            }
        };

        buttonRestart.setScale(1.0f);
        buttonLevelSelect.setScale(1.0f);
        // The store button is drawn 1.7 times larger than the other two.
        buttonStore.setScale(1.7f);


        entity.attachChild(buttonStore);

        registerTouchArea(buttonStore);
        registerTouchArea(buttonRestart);
        registerTouchArea(buttonLevelSelect);
        entity.attachChild(buttonRestart);
        entity.attachChild(buttonLevelSelect);

        // A touch area that takes the press keeps getting that touch's later events, so a release
        // reaches the same button even if the finger slides off.
        this.setTouchAreaBindingOnActionDownEnabled(true);
        attachChild(entity);

        entity.registerEntityModifier(new AlphaModifier(1.0f, 0.0f, 1.0f));

        resourcesManager.activity.showBanner();
    }

    public void restartGame() {

        resourcesManager.checkpointReached = false;
        // Every restart adds one to the saved timeRevive value.
        SharedPrefsManager.getInstance().putInt("timeRevive", SharedPrefsManager.getInstance().getInt("timeRevive") + 1);
        TrackingManager.logFirebaseOnClickButton("GAME_OVER", "RESTART_BUTTON");
        // Plays are counted only while the boolean saved under "level " plus the game scene's
        // level number is false; for example, level 7 with countPlay 7 at 2 becomes 3.
        if (!SharedPrefsManager.getInstance().getBoolean("level " + BinoResourcesManager.getInstance().gameScene.currentLevel))
            SharedPrefsManager.getInstance().putInt("countPlay " + BinoResourcesManager.getInstance().gameScene.currentLevel, SharedPrefsManager.getInstance().getInt("countPlay " + BinoResourcesManager.getInstance().gameScene.currentLevel) + 1);

        // Sets the saved isSpawn flag before the scene manager rebuilds the level from
        // currentLevel.
        SharedPrefsManager.getInstance().putBoolean("isSpawn", true);
        SceneManager.getInstance().restartGameScene(engine, currentLevel);
        resourcesManager.activity.hideBanner();
    }

    @Override
    public void onStoreSceneClosed() {
        resourcesManager.activity.showBanner();
    }
}
