/*
 * Builds a popup scene that offers coins in exchange for watching a rewarded video ad. The
 * constructor draws a dimmed rectangle and attaches to it optional event artwork, a title, a coin
 * image, six pulsing, spinning stars and two buttons. It then calls display to clear the camera's
 * HUD and zoom the rectangle in. The close button and a successful ad reward end with the same
 * teardown: unload the suggest graphics, unload this scene and ask the main menu to show its sale
 * popup. A successful reward first adds the remote-configured bonus to the stored coin total and
 * refreshes the host menu's coin display.
 */
package com.priveno.extras;

import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.AdsManager;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.TrackingManager;
import com.priveno.scene.MainMenuScene;

import java.util.Random;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationByModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;
import org.andengine.util.modifier.IModifier;

import util.PlayGamesPrefUtil;

public class PopupSuggestReward extends Scene {
    /**
     * Dimmed backdrop and parent of every visible element, so scaling it in display scales the
     * whole popup.
     */
    private Rectangle rect;
    private float rectwidth, rectheight;
    private BinoResourcesManager resourcesManager;
    /**
     * Local layout origin inside rect; centerX is half the dialog width and centerY is fixed at
     * 430.
     */
    private float centerX, centerY;
    private boolean isExiting;

    private VertexBufferObjectManager pSpriteVertexBufferObject;
    /**
     * Host scene: display prepares it, and updateCoins refreshes it when it is a MainMenuScene.
     */
    private Scene scene;
    private MenuScene menuScene;

    public PopupSuggestReward(VertexBufferObjectManager pVertexBufferObject, Scene scene, MenuScene menuScene) {
        this.pSpriteVertexBufferObject = pVertexBufferObject;
        this.scene = scene;
        this.menuScene = menuScene;

        centerY = 430f;
        float pulseDuration = 0.6F;
        float bigStarScale = 0.9f;

        this.setBackgroundEnabled(false);
        // With binding on, the move and up events of a touch go to the button that received the
        // down, so a button still sees its action-up when the finger slides off.
        this.setTouchAreaBindingOnActionDownEnabled(true);

        resourcesManager = BinoResourcesManager.getInstance();

        rectwidth = resourcesManager.dialogRectWidth;
        rectheight = resourcesManager.dialogRectHeight;
        centerX = rectwidth / 2;

        rect = new Rectangle(0, 0, rectwidth, rectheight, pSpriteVertexBufferObject);
        rect.setColor(Color.BLACK);
        rect.setAlpha(0.7F);
        this.attachChild(rect);

        // Event artwork is drawn only when the remote flag is on and both textures are loaded, so
        // a missing texture skips the decoration instead of building a sprite with no region.
        if (RemoteConfigManager.getBoolean("is_event")
                && BinoResourcesManager.getInstance().webLayoutSuggest1 != null
                && BinoResourcesManager.getInstance().webLayoutSuggest2 != null) {
            Sprite layout1 = new Sprite(centerX - 182F, centerY + 305F,
                    BinoResourcesManager.getInstance().webLayoutSuggest1,
                    pSpriteVertexBufferObject);
            layout1.setScale(0.5F);
            layout1.setAlpha(0.5F);
            rect.attachChild(layout1);

            Sprite layout2 = new Sprite(centerX + 270F, centerY - 238F,
                    BinoResourcesManager.getInstance().webLayoutSuggest2,
                    pSpriteVertexBufferObject);
            layout2.setScale(0.5F);
            layout2.setAlpha(0.5F);
            rect.attachChild(layout2);
        }

        // Star offsets in rect's local coordinates; unlike the other children they are not shifted
        // by centerX or centerY.
        float[] starX = {100, 0, -180, 150, -103, 50};
        float[] starY = {100, 0, 30, -120, -75, 70};

        String titleString = BinoResourcesManager.getInstance().activity.getString(R.string.suggest_dialog_title);
        Text title = new Text(centerX, centerY + rectheight / 4, resourcesManager.fontRegularMain,
                titleString, new TextOptions(HorizontalAlign.CENTER), pSpriteVertexBufferObject);

        title.setColor(new Color(1, 1, 0.375f));

        rect.attachChild(title);

        rect.attachChild(new Sprite(centerX, centerY + 50, 191, 125,
                resourcesManager.coins_fifty, pSpriteVertexBufferObject));

        for (int i = 0; i < 6; i++) {
            AnimatedSprite smallStars = new AnimatedSprite(starX[i], starY[i], resourcesManager.menu_big_effects_region, pSpriteVertexBufferObject);
            smallStars.setScale(0);

            Random r =new Random();
            // timeDuraion is 1 or 2 and randomScale is in [1, 2), so each star waits between 1 and
            // 4 seconds before a pulse; for example 2 × 1.5 gives a 3 s delay and a 4.2 s loop
            // with the two 0.6 s scale steps.
            int timeDuraion = r.nextInt(2)+1;
            float randomScale = r.nextFloat() + 1 ;

            // Each loop cycle waits, grows the star from 0 to 0.9, then shrinks it back to 0, so
            // stars blink in and out at staggered times.
            LoopEntityModifier scaleEntity = new LoopEntityModifier(new SequenceEntityModifier(new DelayModifier(timeDuraion*randomScale),
                    new ScaleModifier(pulseDuration, 0, bigStarScale),
                    new ScaleModifier(pulseDuration, bigStarScale, 0, new IEntityModifier.IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pEntityModifier, IEntity pEntity) {
                        }
                    }
            )));
            // The rotation rolls its own value: each 0.06 s step turns the star by 1 to 3 degrees,
            // and looping it gives a continuous spin.
            timeDuraion = r.nextInt(2) + 1;
            smallStars.registerEntityModifier(new LoopEntityModifier(new RotationByModifier(0.06f,timeDuraion+r.nextFloat())));

            smallStars.registerEntityModifier(scaleEntity);
            rect.attachChild(smallStars);
        }

        // Buttons are built after the stars, so they are attached later and drawn above them.
        attachButtons(resourcesManager, scene);
        this.display(scene, resourcesManager.camera, menuScene);
    }


    private void attachButtons(BinoResourcesManager resourcesManager, Scene scene) {
        // Sits three eighths of the width right of centre; with an 800-wide dialog that is 400 +
        // 300 = 700.
        ButtonSprite btnCancel = new ButtonSprite(centerX + (rectwidth / 8) * 3, centerY + rectheight / 2 - 160,
                resourcesManager.cancel_button_suggest_region,
                pSpriteVertexBufferObject) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

                // Closing on release rather than press lets the press play the sound first; the
                // scene is unloaded before the sale popup is requested.
                if (pSceneTouchEvent.isActionUp()) {
                    TrackingManager.logFirebaseOnClickButton("SUGGEST_REWARD", "CLOSE_BUTTON");
                    resourcesManager.unLoadSuggestGraphics();
                    resourcesManager.unloadScene(PopupSuggestReward.this);
                    resourcesManager.mainMenuScene.showPopupSale();
                } else if (pSceneTouchEvent.isActionDown()) {
                    if(BinoResourcesManager.getInstance().bubble_sound!=null) {
                        BinoResourcesManager.getInstance().bubble_sound.play();
                    }
                }
                // Returns the base button's result, so whether the touch is consumed is left to
                // ButtonSprite.
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }

        };
        rect.attachChild(btnCancel);
        registerTouchArea(btnCancel);

        ButtonSprite btnWatchAd = new ButtonSprite(centerX, centerY - 100,
                resourcesManager.claim_video_button_region,
                pSpriteVertexBufferObject) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                // The base handler runs first so the button keeps its pressed-state handling, but
                // its return value is ignored because this override always returns true.
                super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                if (pSceneTouchEvent.isActionUp()) {
                    // Only onRewardSuccess grants coins; both failure callbacks just show the same
                    // "not available" toast and leave the popup open.
                    resourcesManager.activity.showRewardAd(new GameActivity.OnGameRewardListener() {
                        @Override
                        public void onRewardSuccess() {
                            onUserRewardReceive();
                        }

                        @Override
                        public void onRewardFailed() {
                            resourcesManager.activity.showToastMessage(resourcesManager.activity.getString(R.string.msg_rewarded_video_not_available));
                        }

                        @Override
                        public void onRewardShowFailed() {
                            resourcesManager.activity.showToastMessage(resourcesManager.activity.getString(R.string.msg_rewarded_video_not_available));
                        }
                    }, AdsManager.RewardedPosition.R_SuggestReward_50Coins.toString());
                    // Logged once the ad request call returns, whatever the ad's later outcome.
                    TrackingManager.logFirebaseOnClickButton("SUGGEST_REWARD", "CLAIM_BUTTON");
                    // Restores the 1.1 press enlargement set on action-down.
                    this.setScale(1);
                } else if (pSceneTouchEvent.isActionDown()) {
                    if(BinoResourcesManager.getInstance().bubble_sound!=null) {
                        BinoResourcesManager.getInstance().bubble_sound.play();
                    }
                    this.setScale(1.1f);
                }
                return true;
            }
        };
        rect.attachChild(btnWatchAd);
        registerTouchArea(btnWatchAd);
    }

    // method for showing new scene

    public final void display(final Scene onWhatScene, Camera camera, final MenuScene mainMenuScene) {
        // Binding is enabled on the host scene too, so its touches behave like this popup's.
        onWhatScene.setTouchAreaBindingOnActionDownEnabled(true);
        // Clearing the HUD and chase entity keeps the camera fixed and uncovered while the popup
        // is centred on it.
        camera.setHUD(null);
        camera.setChaseEntity(null);

        // The rectangle starts invisible at scale 0, waits 1 s, then grows to full size over 0.5
        // s.
        rect.setScale(0);

        SequenceEntityModifier scaleEntity = new SequenceEntityModifier(new DelayModifier(1),
                new ScaleModifier(0.5f, 0, 1));
        rect.registerEntityModifier(scaleEntity);

        // Positions the popup 20 units above the camera centre.
        this.setPosition(camera.getCenterX(), camera.getCenterY() + 20f);
    }

    public void onUserRewardReceive() {
        // The remote value is a long and is cast to int before being added to the stored total.
        int bonusCoinReward = (int) RemoteConfigManager.getLong("reward_bonus_coin");
        PlayGamesPrefUtil prefUtil = PlayGamesPrefUtil.getInstance(resourcesManager.activity);
        // Reads the stored total, defaulting to 0 if none exists, and writes back the sum; with
        // 120 stored and a bonus of 50 the new value is 170.
        int storedCoins = prefUtil.getInt("coinsCollectedGP", 0);
        prefUtil.edit().putInt("coinsCollectedGP", storedCoins + bonusCoinReward).apply();
        // Refreshes the host menu's coin display after the new total is written.
        updateCoins();
        resourcesManager.activity.showToastMessage(resourcesManager.activity.getString(R.string.msg_got_rewarded_coins, bonusCoinReward));

        // Same teardown as the close button, so a reward also moves the player on to the sale
        // popup.
        resourcesManager.unLoadSuggestGraphics();
        resourcesManager.unloadScene(this);
        resourcesManager.mainMenuScene.showPopupSale();
    }

    private final void updateCoins() {
        // Only a MainMenuScene host has its coin display refreshed; any other host is left
        // unchanged.
        if (scene instanceof MainMenuScene) {
            ((MainMenuScene) scene).updateCoins();
        }
    }

    public final VertexBufferObjectManager getPSpriteVertexBufferObject() {
        return this.pSpriteVertexBufferObject;
    }
}
