/*
 * Shows a half-transparent dialog over the running game that offers to revive the player through a
 * rewarded video or to skip, with a five-second countdown that skips on its own. The constructor
 * builds the whole dialog at once. The countdown handler is kept in a field so that the countdown
 * callback and either button can stop it through skipRespawn. Both the revive path and the skip
 * path detach this scene from parentScene and then null the field, so a later call never reaches
 * the parent a second time. Banner visibility is switched on when the dialog opens and switched
 * off after a revive tap.
 */
package com.priveno.scene;

import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.manager.TrackingManager;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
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

public class RespawnScene extends Scene implements StoreScene.IStoreSceneListener {
    private BoundCamera camera;
    private BinoResourcesManager resourcesManager;
    private VertexBufferObjectManager vbom;
    private GameScene parentScene;
    private Engine engine;
    private int currentLevel;
    private String textString;

    /**
     * Root node that holds the whole dialog. It is centred on the camera and starts fully
     * transparent so that the AlphaModifier at the end of createScene can fade it in.
     */
    private Entity entity;
    private float centerX;
    /**
     * Fixed vertical reference that, together with centerX (half the dialog width), places the
     * optional decorative sprites.
     */
    private float centerY = 400;

    public RespawnScene(BoundCamera camera, BinoResourcesManager resourcesManager, VertexBufferObjectManager vbom, GameScene parentScene, Engine engine, int currentLevel, String textString) {
        this.camera = camera;
        this.resourcesManager = resourcesManager;
        this.vbom = vbom;
        this.parentScene = parentScene;
        this.engine = engine;
        this.currentLevel = currentLevel;
        this.textString = textString;
        createScene();
    }

    /**
     * Called only from the constructor. Besides drawing the dialog, it flags the game as finished
     * in the resources manager and makes ads visible.
     */
    public void createScene() {
        resourcesManager.gameFinishedInApp = true;
        resourcesManager.activity.setAdVisible(true);
        setBackgroundEnabled(false);
        entity = new Entity();
        entity.setPosition(camera.getCenterX(), camera.getCenterY());
        entity.setAlpha(0);
        final float width = resourcesManager.dialogRectWidth;
        final float height = resourcesManager.dialogRectHeight;
        centerX = width / 2;
        final Rectangle background = new Rectangle(0, 0, width, height, vbom);
        background.setColor(Color.BLACK);
        background.setAlpha(0.5f);
        entity.attachChild(background);


        // The two decorative sprites are added only in event mode and only when both textures
        // exist, so a missing region never reaches the Sprite constructor.
        if (UtilMethod.isEvent() && BinoResourcesManager.getInstance().webLayoutScore1 != null && BinoResourcesManager.getInstance().webLayoutScore2 != null) {
            final Sprite webLogo1 = new Sprite(centerX - 182, centerY + 325, BinoResourcesManager.getInstance().webLayoutScore1, vbom);
            webLogo1.setScale(0.5f);
            webLogo1.setAlpha(0.5f);
            background.attachChild(webLogo1);

            final Sprite webLogo2 = new Sprite(centerX + 270, centerY - 218, BinoResourcesManager.getInstance().webLayoutScore2, vbom);
            webLogo2.setScale(0.5f);
            webLogo2.setAlpha(0.5f);
            background.attachChild(webLogo2);
        }


        final Text title = new Text(0, 150, resourcesManager.fontRegularInGame, textString, vbom);

        final Text txtCountDown = new Text(0, 0, resourcesManager.fontRegularInGame, " 5 ", vbom);
        // Fires once per second and repeats. The counter starts at 5 to match the initial " 5 "
        // label, which then reads 4, 3, 2, 1, 0. On the fifth tick the counter hits 0, the handler
        // removes itself and the respawn is skipped as if the player had pressed Skip.
        timerHandler = new TimerHandler(1f, true, new ITimerCallback() {
            private int secondsLeft = 5;
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                secondsLeft--;
                if (secondsLeft >= 0) {
                    txtCountDown.setText(String.valueOf(secondsLeft));
                }
                if (secondsLeft <= 0) {
                    unregisterUpdateHandler(pTimerHandler);
                    skipRespawn();
                }
            }
        });
        registerUpdateHandler(timerHandler);
        entity.attachChild(title);
        entity.attachChild(txtCountDown);

        // Reacts on finger up. A down event only plays the click sound. The call to super still
        // runs for every event so that the button's pressed-state handling keeps working.
        final ButtonSprite btnRespawn = new ButtonSprite(-120, -150, resourcesManager.revive_button_region, vbom) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if (pSceneTouchEvent.isActionUp()) {
                    TrackingManager.logFirebaseOnClickButton("RESPAWN", "RESPAWN_BUTTON");
                    // When a video can be shown, the dialog is removed before the ad plays.
                    // parentScene is nulled so that the skip path cannot reach the parent again
                    // after the ad flow has started.
                    if (resourcesManager.activity.isRewardedVideoAvailable()) {
                        resourcesManager.unloadScene(RespawnScene.this);
                        if (parentScene != null) {
                            parentScene.clearChildScene();
                            parentScene = null;
                        }
                        resourcesManager.activity.showRewardAd(new GameActivity.OnGameRewardListener() {
                            @Override
                            public void onRewardSuccess() {
                                // Revival goes through the shared gameScene reference in the
                                // resources manager, because parentScene has already been cleared
                                // at this point.
                                resourcesManager.gameScene.respawn();
                                TrackingManager.logFirebaseRevive(currentLevel);
                                // Runs only for levels not yet marked in prefs: the level's play
                                // count goes up by one.
                                if (!SharedPrefsManager.getInstance().getBoolean("level " + BinoResourcesManager.getInstance().gameScene.currentLevel)) {
                                    int countPlay = SharedPrefsManager.getInstance().getInt("countPlay " + BinoResourcesManager.getInstance().gameScene.currentLevel);
                                    SharedPrefsManager.getInstance().putInt("countPlay " + BinoResourcesManager.getInstance().gameScene.currentLevel, countPlay + 1);
                                }
                            }

                            @Override
                            public void onRewardFailed() {
                                resourcesManager.activity.showToastID(R.string.msg_you_cannot_revive);
                                BinoResourcesManager.getInstance().gameScene.showGameOverScene("GAME OVER!", false);
                            }

                            @Override
                            public void onRewardShowFailed() {
                                resourcesManager.activity.showToastID(R.string.msg_rewarded_video_show_failed);
                                // This scene has already been passed to unloadScene by now, so the
                                // delay is registered on the engine. Five one-second ticks bring
                                // secondsLeft from 5 to 0, and then the game-over scene opens.
                                resourcesManager.engine.registerUpdateHandler(new TimerHandler(1f, true, new ITimerCallback() {
                                    private int secondsLeft = 5;
                                    @Override
                                    public void onTimePassed(TimerHandler pTimerHandler) {
                                        secondsLeft--;
                                        if (secondsLeft <= 0) {
                                            resourcesManager.engine.unregisterUpdateHandler(pTimerHandler);
                                            BinoResourcesManager.getInstance().gameScene.showGameOverScene("GAME OVER!", false);
                                        }
                                    }
                                }));
                            }
                        }, "RESPAWN");
                    } else {
                        resourcesManager.activity.showToastID(R.string.msg_rewarded_video_not_available);
                    }
                    // Runs on every finger up, whether or not a video was available.
                    resourcesManager.activity.hideBanner();
                } else if (pSceneTouchEvent.isActionDown()) {
                    if (resourcesManager.bubble_sound != null) {
                        resourcesManager.bubble_sound.play();
                    }
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };
        // Skips on finger up, and only plays the click sound on finger down.
        final ButtonSprite btnSkip = new ButtonSprite(120, -150, resourcesManager.skip_button_region, vbom) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if (pSceneTouchEvent.isActionUp()) {
                    TrackingManager.logFirebaseOnClickButton("RESPAWN", "SKIP_RESPAWN_BUTTON");
                    skipRespawn();
                } else if (pSceneTouchEvent.isActionDown()) {
                    if (resourcesManager.bubble_sound != null) {
                        resourcesManager.bubble_sound.play();
                    }
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };
        registerTouchArea(btnRespawn);
        registerTouchArea(btnSkip);
        entity.attachChild(btnRespawn);
        entity.attachChild(btnSkip);
        // With this set, AndEngine keeps sending move and up events to the button that received
        // the down event, so the isActionUp branches fire even if the finger slides off.
        setTouchAreaBindingOnActionDownEnabled(true);

        attachChild(entity);
        entity.registerEntityModifier(new AlphaModifier(1, 0f, 1f));
        resourcesManager.activity.showBanner();
    }

    @Override
    public void onStoreSceneClosed() {
        // Restores the banner when the store scene reports that it has closed.
        resourcesManager.activity.showBanner();
    }

    /**
     * Shared by the countdown and the Skip button. It stops the countdown, unloads this scene and
     * hands control to the parent's own skip logic. Because parentScene is nulled afterwards, a
     * second call only repeats the unregister and unload steps.
     */
    private void skipRespawn() {
        unregisterUpdateHandler(timerHandler);
        resourcesManager.unloadScene(this);
        if (parentScene != null) {
            parentScene.clearChildScene();
            parentScene.skipRespawn();
            parentScene = null;
        }
    }

    /**
     * Created in createScene and removed in skipRespawn, so skipRespawn relies on createScene
     * having already run, which the constructor guarantees.
     */
    private TimerHandler timerHandler;
}
