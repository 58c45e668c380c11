/*
 * An overlay scene offers the player one booster in return for watching a rewarded video. It draws
 * a half-transparent dark panel centered on the camera that fades in over one second. The
 * constructor stores its collaborators and builds the new-booster layout through newScene, where
 * the offer depends on playerState, while reviveScene builds a second layout whose offer depends
 * on a stored revive count and a random roll. The claim button passes this scene as listener to
 * the activity's reward-ad call: onRewardSuccess and onRewardFailed both tear the overlay down,
 * but only success grants the booster recorded in the flags. Declining tears it down directly and
 * raises a skip counter in shared preferences, which claiming resets to zero.
 */
package com.priveno.extras;

import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.manager.TrackingManager;
import com.priveno.scene.GameScene;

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
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;

import util.UtilMethod;

public class BoosterScene extends Scene implements GameActivity.OnGameRewardListener {
    /**
     * Half the dialog size; used only to place the event banners in newScene.
     */
    private float centerX, centerY;
    /**
     * These flags record which booster onRewardSuccess grants, checked in the order bomb, power,
     * shield; each layout sets at most one of them true.
     */
    boolean isBomb = false;
    boolean isPower = false;
    boolean isShield = false;
    private BoundCamera camera;
    private BinoResourcesManager resourcesManager;
    private VertexBufferObjectManager vbom;
    private GameScene parentScene;
    private Engine engine;
    private int currentLevel;
    private Music music;
    private String stateGame;
    private int playerState;

    /**
     * Builds the new-booster layout right away, so the scene is ready to show as soon as it is
     * constructed.
     */
    public BoosterScene(BoundCamera camera, BinoResourcesManager resourcesManager, VertexBufferObjectManager vbom,
                        GameScene parentScene, Engine engine, int currentLevel, Music music, int playerState) {
        this.camera = camera;
        this.resourcesManager = resourcesManager;
        this.vbom = vbom;
        this.parentScene = parentScene;
        this.engine = engine;
        this.currentLevel = currentLevel;
        this.music = music;
        this.playerState = playerState;
        this.newScene();
    }

    public void newScene() {
        // Ads are made visible while the overlay is up; declining in this layout sets them
        // invisible again.
        resourcesManager.activity.setAdVisible(true);
        setBackgroundEnabled(false);
        Entity childScene = new Entity();
        // Children of this entity use coordinates relative to the camera center, and it starts
        // fully transparent so the AlphaModifier below can fade it in.
        childScene.setPosition(camera.getCenterX(), camera.getCenterY());
        childScene.setAlpha(0f);
        float sceneWidth = resourcesManager.dialogRectWidth;
        float sceneHeight = resourcesManager.dialogRectHeight;
        centerX = sceneWidth / 2;
        centerY = sceneHeight / 2;
        Rectangle rect = new Rectangle(0, 0, sceneWidth, sceneHeight, vbom);
        rect.setColor(Color.BLACK);
        rect.setAlpha(0.5f);
        childScene.attachChild(rect);

        // Event banners are added only when both textures are loaded. They are children of rect,
        // not childScene, so their positions are relative to rect; banner1, for example, sits at
        // centerX - 182, centerY + 323 once offsetY is added.
        if (UtilMethod.isEvent()) {
            if (BinoResourcesManager.getInstance().webLayoutBooster1 != null
                    && BinoResourcesManager.getInstance().webLayoutBooster2 != null) {

                float offsetY = 100;
                Sprite banner1 = new Sprite(centerX - 182, centerY + 223 + offsetY, BinoResourcesManager.getInstance().webLayoutBooster1, vbom);
                banner1.setScale(0.5f);
                banner1.setAlpha(0.5f);
                rect.attachChild(banner1);

                Sprite banner2 = new Sprite(centerX + 270, centerY - 330 + offsetY, BinoResourcesManager.getInstance().webLayoutBooster2, vbom);
                banner2.setScale(0.5f);
                banner2.setAlpha(0.5f);
                rect.attachChild(banner2);
            }
        }

        Text title = new Text(0, 285, resourcesManager.fontRegularInGame, "BOOSTERS", vbom);

        Sprite iconBooster;
        Text textIconBooster;

        // A playerState of 0 or any negative value offers Power, and 1 or more offers Shield; a
        // playerState of 2, for example, shows "1 Shield".
        if (playerState == 0) {
            isPower = true;
            isShield = false;
            iconBooster = new Sprite(0, 168, resourcesManager.power_booster, vbom);
            textIconBooster = new Text(0, 20, resourcesManager.fontRegularInGame, "1 Power", vbom);
        } else if (playerState >= 1) {
            isShield = true;
            isPower = false;
            iconBooster = new Sprite(0, 168, resourcesManager.shield_region, vbom);
            textIconBooster = new Text(0, 20, resourcesManager.fontRegularInGame, "1 Shield", vbom);
        } else {
            isPower = true;
            isShield = false;
            iconBooster = new Sprite(0, 168, resourcesManager.power_booster, vbom);
            textIconBooster = new Text(0, 20, resourcesManager.fontRegularInGame, "1 Power", vbom);
        }
        iconBooster.setScale(1.5f);

        final ButtonSprite buttonUseBooster = new ButtonSprite(0, -100, resourcesManager.claim_button, vbom) {

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {
                super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                if (pSceneTouchEvent.isActionUp()) {
                    // The banner is hidden before the rewarded video is requested.
                    resourcesManager.activity.hideBanner();

                    // The result arrives later through the listener callbacks, so the overlay
                    // stays attached until one of them runs.
                    showRewardVideo();
                    // Claiming resets the count of consecutive declines for this layout.
                    SharedPrefsManager.getInstance().putInt("skipNewBooster", 0);

                    TrackingManager.logFirebaseUseBooster(currentLevel, "new");
                    TrackingManager.logFirebaseOnClickButton("NEW_BOOSTER_CLAIM", "CLAIM_BUTTON");
                } else if (pSceneTouchEvent.isActionDown()) {
                    if (resourcesManager.bubble_sound != null)
                        resourcesManager.bubble_sound.play();
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };

        Text noThanksText = new Text(0, -190, resourcesManager.fontSmallInGame, "NO, THANKS!", vbom) {

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.isActionUp()) {
                    resourcesManager.activity.hideBanner();
                    try {
                        // Reads the stored decline count and writes it back plus one, so 2 becomes
                        // 3.
                        SharedPrefsManager.getInstance().putInt("skipNewBooster", SharedPrefsManager.getInstance().getInt("skipNewBooster") + 1);
                        TrackingManager.logFirebaseOnClickButton("BOOSTER", "NO_THANKS");

                        // Teardown order is: unload this scene and the booster graphics, detach it
                        // from the parent, move the HUD back to y 0, then resume the music.
                        resourcesManager.unloadScene(BoosterScene.this);
                        resourcesManager.unLoadBoosterGraphics();
                        parentScene.clearChildScene();
                        camera.getHUD().setY(0);
                        if (music != null)
                            music.resume();
                        resourcesManager.activity.setAdVisible(false);

                        // The boss-fight sound is resumed only while a boss fight is active.
                        if (resourcesManager.isBossFight) {
                            resourcesManager.bossFightSound.resume();
                        }

                    } catch (Exception e) {

                    }
                } else if (pSceneTouchEvent.isActionDown()) {
                    if (resourcesManager.bubble_sound != null)
                        resourcesManager.bubble_sound.play();
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };

        childScene.attachChild(title);
        childScene.attachChild(buttonUseBooster);
        childScene.attachChild(noThanksText);
        childScene.attachChild(iconBooster);
        childScene.attachChild(textIconBooster);
        // The button and the text react to touches only because they are registered here as touch
        // areas.
        registerTouchArea(noThanksText);
        registerTouchArea(buttonUseBooster);
        // With binding on action down, the area that received the down event also gets the later
        // move and up events, even if the finger slides off it.
        setTouchAreaBindingOnActionDownEnabled(true);
        attachChild(childScene);
        // Fades the overlay from alpha 0 to 1 over one second.
        childScene.registerEntityModifier(new AlphaModifier(1f, 0f, 1f));
        resourcesManager.activity.showBanner();
    }

    /**
     * Same structure as newScene, but it sets no centerX or centerY, adds no event banners, uses
     * lower positions, and never shows or hides the banner.
     */
    public void reviveScene() {
        resourcesManager.activity.setAdVisible(true);
        setBackgroundEnabled(false);
        Entity childScene = new Entity();
        childScene.setPosition(camera.getCenterX(), camera.getCenterY());
        childScene.setAlpha(0f);
        float sceneWidth = resourcesManager.dialogRectWidth;
        float sceneHeight = resourcesManager.dialogRectHeight;

        Rectangle rect = new Rectangle(0, 0, sceneWidth, sceneHeight, vbom);
        rect.setColor(Color.BLACK);
        rect.setAlpha(0.5f);
        childScene.attachChild(rect);

        Text title = new Text(0, 250, resourcesManager.fontRegularInGame, "BOOSTERS", vbom);

        Sprite iconBooster;
        Text textIconBooster;

        int randomBoost = UtilMethod.generateTicketNumber(100);
        // A stored timeRevive of 3 or more always offers Bomb whatever the roll. Otherwise a roll
        // of 50 or less offers Shield and a higher one offers Power; with timeRevive 1 and a roll
        // of 73, for example, Power is offered.
        if (SharedPrefsManager.getInstance().getInt("timeRevive") >= 3) {
            isBomb = true;
            isPower = false;
            isShield = false;
            iconBooster = new Sprite(0, 100, resourcesManager.bomb_booster, vbom);
            textIconBooster = new Text(0, -80, resourcesManager.fontRegularInGame, "1 Bomb", vbom);
        } else if (randomBoost <= 50) {
            isShield = true;
            isPower = false;
            isBomb = false;
            iconBooster = new Sprite(0, 100, resourcesManager.shield_region, vbom);
            textIconBooster = new Text(0, -80, resourcesManager.fontRegularInGame, "1 Shield", vbom);
        } else {
            isShield = false;
            isPower = true;
            isBomb = false;
            iconBooster = new Sprite(0, 100, resourcesManager.power_booster, vbom);
            textIconBooster = new Text(0, -80, resourcesManager.fontRegularInGame, "1 Power", vbom);
        }
        iconBooster.setScale(1.5f);

        final ButtonSprite buttonUseBooster = new ButtonSprite(0, -200, resourcesManager.claim_button, vbom) {

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Unlike the claim in newScene, the banner is not hidden before the video.
                if (pSceneTouchEvent.isActionUp()) {
                    showRewardVideo();
                    SharedPrefsManager.getInstance().putInt("skipReviveBooster", 0);

                    TrackingManager.logFirebaseUseBooster(currentLevel, "revive");
                    TrackingManager.logFirebaseOnClickButton("REVIVE_BOOSTER_CLAIM", "CLAIM_BUTTON");
                } else if (pSceneTouchEvent.isActionDown()) {
                    if (resourcesManager.bubble_sound != null)
                        resourcesManager.bubble_sound.play();
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };
        Text noThanksText = new Text(0, -290, resourcesManager.fontSmallInGame, "NO, THANKS!", vbom) {

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.isActionUp()) {
                    try {
                        // Raises the decline count kept for the revive layout, separate from the
                        // one newScene keeps.
                        SharedPrefsManager.getInstance().putInt("skipReviveBooster", SharedPrefsManager.getInstance().getInt("skipReviveBooster") + 1);

                        TrackingManager.logFirebaseOnClickButton("REVIVE_BOOSTER", "NO_THANKS");

                        resourcesManager.unloadScene(BoosterScene.this);
                        resourcesManager.unLoadBoosterGraphics();
                        parentScene.clearChildScene();
                        // Here the camera is checked for null before the HUD is reset.
                        if (camera != null)
                            camera.getHUD().setY(0);
                        if (music != null)
                            music.resume();

                        if (resourcesManager.isBossFight) {
                            resourcesManager.bossFightSound.resume();
                        }
                    } catch (Exception e) {

                    }
                } else if (pSceneTouchEvent.isActionDown()) {
                    if (resourcesManager.bubble_sound != null)
                        resourcesManager.bubble_sound.play();
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };

        childScene.attachChild(title);
        childScene.attachChild(buttonUseBooster);
        childScene.attachChild(noThanksText);
        childScene.attachChild(iconBooster);
        childScene.attachChild(textIconBooster);
        registerTouchArea(noThanksText);
        registerTouchArea(buttonUseBooster);
        setTouchAreaBindingOnActionDownEnabled(true);
        attachChild(childScene);
        childScene.registerEntityModifier(new AlphaModifier(1f, 0f, 1f));
    }

    private void showRewardVideo() {
        // Passes this scene as the reward listener, along with a placement name, so one of the
        // three callbacks below reports the result.
        resourcesManager.activity.showRewardAd(this, "SUGGEST_REWARD_SCREEN");
    }

    @Override
    public void onRewardSuccess() {
        resourcesManager.unloadScene(BoosterScene.this);
        resourcesManager.unLoadBoosterGraphics();
        parentScene.clearChildScene();
        if (camera != null)
            camera.getHUD().setY(0);
        if (music != null)
            music.resume();
        if (resourcesManager.isBossFight) {
            resourcesManager.bossFightSound.resume();
        }
        if (parentScene != null) {
            // Bomb applies two player-state increases, 1 and then 2, while Power applies only the
            // first of them.
            if (isBomb) {
                parentScene.player.increasePlayerState(1);
                parentScene.player.increasePlayerState(2);
            } else if (isPower) {
                parentScene.player.increasePlayerState(1);
            } else if (isShield) {
                // Shield sets the global shield flag before protecting the player with a value of
                // 50.
                BinoResourcesManager.getInstance().isBoosterShield = true;
                parentScene.player.setProtectedByStar(50);
            }
        }
    }

    @Override
    public void onRewardFailed() {
        resourcesManager.unloadScene(BoosterScene.this);
        resourcesManager.unLoadBoosterGraphics();
        parentScene.clearChildScene();
        if (camera != null)
            camera.getHUD().setY(0);
        if (music != null)
            music.resume();
        if (resourcesManager.isBossFight) {
            resourcesManager.bossFightSound.resume();
        }
    }

    @Override
    public void onRewardShowFailed() {
        resourcesManager.activity.showToastID(R.string.msg_rewarded_video_show_failed);
    }
}
