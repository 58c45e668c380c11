/*
 * Builds a modal sale popup as an AndEngine scene: a dimmed rectangle holds the offer artwork, a
 * countdown text, a buy button, a delayed dismiss text and looping twinkling stars. The
 * constructor sizes everything from the resource manager's dialog dimensions, hides the banner,
 * and then calls attachButtons, which wires the touch handling and finally moves the scene to the
 * camera centre. Buying goes to the activity's buyItem with the "star" SKU. Dismissing unloads the
 * popup graphics, makes the given menu scene the child of the caller's scene and shows the banner
 * again.
 */
package com.priveno.extras;

import android.util.Log;

import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.InAppManager;
import com.priveno.manager.TrackingManager;

import java.util.Random;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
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
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;
import org.andengine.util.modifier.IModifier;

import util.UtilMethod;

public class PopupSaleWindow extends Scene {

    private static final String LOG_TAG = "PopupSaleWindow";
    private float centerX;
    /**
     * The 400 is replaced in the constructor by half the dialog height; centerX and centerY anchor
     * every child placed on rect.
     */
    private float centerY = 400;
    private boolean isExiting;
    private Rectangle rect;
    /**
     * Scene that becomes the caller's child scene when "No, Thank!" is released.
     */
    private MenuScene menuScene;
    /**
     * Passed to the activity's getRemainingTime, whose returned handler runs on the caller's scene
     * and can refresh this text.
     */
    Text timeCountDown;
    /**
     * Shared with the buy button: set true on each press and cleared by a 0.3 s timer, so a
     * release counts as a purchase only while it is still true.
     */
    boolean buyInTime = true;


    //---------------------------------------------
    // CONSTRUCTOR
    //---------------------------------------------

    public PopupSaleWindow(VertexBufferObjectManager vbom, Scene currentMenuScene, MenuScene menuScene) {
        // With the background off, the scene underneath stays visible behind the translucent
        // overlay.
        setBackgroundEnabled(false);

        this.menuScene = menuScene;
        isExiting = false;
        // TOUCH EVENT
        setTouchAreaBindingOnActionDownEnabled(true);
        // All layout derives from the dialog size; for example, a 480 by 800 dialog gives a centre
        // of (240, 400).
        float w = BinoResourcesManager.getInstance().dialogRectWidth;
        float h = BinoResourcesManager.getInstance().dialogRectHeight;
        centerX = w / 2;
        centerY = h / 2;

        // preDraw enables dithering on every draw before the texture is rendered; the position
        // given here is overridden just below by (4200, -20).
        Sprite bg = new Sprite(4800, 0, 9600, 704, BinoResourcesManager.getInstance().load_screen_region, BinoResourcesManager.getInstance().vbom) {
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                pGLState.enableDither();
            }
        };


        bg.setX(4200);
        bg.setY(-20);
        attachChild(bg);

        // The black rect at 70% alpha dims what lies beneath and is the parent of all popup
        // content, so child coordinates are in its local space.
        rect = new Rectangle(0, 0, w, h, vbom);
        rect.setColor(Color.BLACK);
        rect.setAlpha(0.7f);
        attachChild(rect);

        // The event decorations need both layout regions; if either one is null, neither is added.
        if (UtilMethod.isEvent() && BinoResourcesManager.getInstance().webLayoutSale1 != null && BinoResourcesManager.getInstance().webLayoutSale2 != null) {
            Sprite webLayoutSale1 = new Sprite(centerX - 182, centerY + 203,
                    BinoResourcesManager.getInstance().webLayoutSale1,
                    vbom);
            webLayoutSale1.setScale(.5f);
            webLayoutSale1.setAlpha(.5f);
            rect.attachChild(webLayoutSale1);

            Sprite webLayoutSale2 = new Sprite(centerX + 270, centerY - 340,
                    BinoResourcesManager.getInstance().webLayoutSale2,
                    vbom);
            webLayoutSale2.setScale(.5f);
            webLayoutSale2.setAlpha(.5f);
            rect.attachChild(webLayoutSale2);
        }


        Log.d(LOG_TAG, "Start hideBanner in PopupSale");
        // The banner stays hidden while the popup is open and is shown again only by the "No,
        // Thank!" release.
        BinoResourcesManager.getInstance().activity.hideBanner();

        attachButtons(BinoResourcesManager.getInstance(), currentMenuScene);


    }


    /**
     * Creates and attaches all popup content to rect, registers the countdown handler and the
     * touch areas, and starts the star animations.
     */
    private void attachButtons(final BinoResourcesManager resourcesManager, final Scene scene) {
        final VertexBufferObjectManager pSpriteVertexBufferObject = resourcesManager.vbom;

        Sprite sprite_lightSale = new Sprite(centerX, centerY + 100, resourcesManager.light_sale_region, pSpriteVertexBufferObject);
        Sprite sprite_glowSale = new Sprite(centerX, centerY - 10, resourcesManager.glow_sale_region, pSpriteVertexBufferObject);
        Sprite sprite_salePopup = new Sprite(centerX, centerY + 250, resourcesManager.sale_content_region, pSpriteVertexBufferObject);
        final Sprite sprite_bubble = new Sprite(centerX + 100, centerY + 130, resourcesManager.bubble_region, pSpriteVertexBufferObject);
        Sprite sprite_binoPopup = new Sprite(centerX, centerY - 10, resourcesManager.bino_gold_region, pSpriteVertexBufferObject);
        Sprite sprite_timeTag = new Sprite(32, centerY + 120, resourcesManager.tag_time_region, pSpriteVertexBufferObject);
        Text text_end = new Text(27, centerY + 135, BinoResourcesManager.getInstance().fontSmallSaleMain, "LIMITED TIME", BinoResourcesManager.getInstance().vbom);
        timeCountDown = new Text(35, centerY + 105, BinoResourcesManager.getInstance().fontRegularSaleMain, resourcesManager.activity.currentTime(), BinoResourcesManager.getInstance().vbom);

        // Registered on the caller's scene, not on this popup, so the countdown runs only while
        // that scene updates.
        scene.registerUpdateHandler(resourcesManager.activity.getRemainingTime(timeCountDown));

        // add "NO THANKS"
        resourcesManager.engine.registerUpdateHandler(new TimerHandler(2, false, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // One-shot 2 s engine timer that unregisters itself, so the dismiss option appears
                // only after a delay and only once.
                resourcesManager.engine.unregisterUpdateHandler(pTimerHandler);
                Text noThanks = new Text(centerX, centerY - 340, resourcesManager.fontSmallSaleMain, "No, Thank!", pSpriteVertexBufferObject) {
                    @Override
                    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        // A release dismisses the popup and a press plays the bubble sound;
                        // returning true consumes every event on this text.
                        super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                        if (pSceneTouchEvent.isActionUp()) {
                            TrackingManager.logFirebaseOnClickButton("POPUP_SALE", "NO_THANKS_BUTTON");
                            // Graphics are unloaded first, then setChildScene replaces the
                            // caller's current child scene with menuScene, and the banner returns.
                            resourcesManager.unLoadPopupSaleGraphics();
                            scene.setChildScene(menuScene);
                            resourcesManager.activity.showBanner();
                        } else if (pSceneTouchEvent.isActionDown()) {
                            if (BinoResourcesManager.getInstance().bubble_sound != null)
                                BinoResourcesManager.getInstance().bubble_sound.play();
                        }
                        return true;
                    }
                };
                rect.attachChild(noThanks);
                // Touches on this text work only from the moment the timer has fired.
                registerTouchArea(noThanks);

            }
        }));

        ButtonSprite sprite_buyItem = new ButtonSprite(centerX, centerY - 260, resourcesManager.sale_buy_region, pSpriteVertexBufferObject) {
            // Records that the touch began on the button; an outside or cancel event clears it so
            // a later release does nothing.
            boolean canBuy = false;

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.isActionDown()) {
                    canBuy = true;

                    // Let user touch BUY in 0.3s
                    buyInTime = true;
                    // Each press registers a new timer on the button itself; for example, a
                    // release at 0.2 s buys, while a release at 0.5 s does not because buyInTime
                    // is already false.
                    this.registerUpdateHandler(new TimerHandler(0.3f, new ITimerCallback() {
                        @Override
                        public void onTimePassed(TimerHandler pTimerHandler) {
                            buyInTime = false;
                        }
                    }));

                } else if (pSceneTouchEvent.isActionUp() && canBuy && buyInTime) {

                    TrackingManager.logFirebaseOnClickButton("SALE_PACK", "BUY_BUTTON");
                    if (resourcesManager.bubble_sound != null)
                        resourcesManager.bubble_sound.play();
                    resourcesManager.activity.buyItem("star");
                } else if (pSceneTouchEvent.isActionOutside()) {
                    canBuy = false;
                } else if (pSceneTouchEvent.isActionCancel()) {
                    canBuy = false;
                }

                // The super call comes after the custom logic so ButtonSprite's own press-state
                // handling still runs, and its result is returned.
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };

        sprite_buyItem.setScale(1.5f, 1.25f);

        // The price label shows whatever string InAppManager holds for the "star" SKU, centred on
        // the button.
        String priceStar = InAppManager.getInstance().mapSkuPrice.get("star");
        Text priceName = new Text(sprite_buyItem.getWidth() / 2, sprite_buyItem.getHeight() / 2, resourcesManager.fontRegularSaleMain, priceStar, new TextOptions(HorizontalAlign.CENTER), pSpriteVertexBufferObject);
        priceName.setScale(.8f);

        sprite_buyItem.attachChild(priceName);

        // The tag sits left of and above the button, using its unscaled size: x = buttonX −
        // width/2 − 40, y = buttonY + height/2 + 20.
        Sprite sprite_promotion = new Sprite(sprite_buyItem.getX() - (sprite_buyItem.getWidth()) / 2 - 40, sprite_buyItem.getY() + sprite_buyItem.getHeight() / 2 + 20, resourcesManager.tag_info, pSpriteVertexBufferObject);
        Text promotionText = new Text(sprite_promotion.getWidth() / 2, sprite_promotion.getHeight() / 2, resourcesManager.fontRegularSaleMain, "-50%", new TextOptions(HorizontalAlign.CENTER), pSpriteVertexBufferObject);
        promotionText.setScale(.7f);
        sprite_promotion.setScale(1.25f);

        sprite_promotion.attachChild(promotionText);
        sprite_glowSale.setScale(2.5f);
        sprite_lightSale.setScale(2.5f);

        text_end.setRotation(-20);
        timeCountDown.setRotation(-20);

        // Attach order sets draw order: light and glow are drawn behind the rest, and bubble and
        // promotion are drawn on top.
        rect.attachChild(sprite_lightSale);
        rect.attachChild(sprite_glowSale);
        rect.attachChild(sprite_buyItem);
        rect.attachChild(sprite_salePopup);
        rect.attachChild(sprite_binoPopup);
        rect.attachChild(sprite_timeTag);
        rect.attachChild(text_end);
        rect.attachChild(timeCountDown);
        rect.attachChild(sprite_bubble);
        rect.attachChild(sprite_promotion);

        // Only the buy button is touchable here; "No, Thank!" is registered later by the timer.
        registerTouchArea(sprite_buyItem);

        // Six star positions given as offsets around the gold sprite; starX and starY are paired
        // by index.
        float[] starX = {
                sprite_binoPopup.getX() - 130, sprite_binoPopup.getX() - 90, sprite_binoPopup.getX() - 140,
                sprite_binoPopup.getX() + 150, sprite_binoPopup.getX() + 70, sprite_binoPopup.getX() + 150
        };
        float[] starY = {
                sprite_binoPopup.getY() + 120, sprite_binoPopup.getY() - 50, sprite_binoPopup.getY() - 130,
                sprite_binoPopup.getY() + 60, sprite_binoPopup.getY() - 70, sprite_binoPopup.getY() - 110};

        addBlinkStar(starX, starY, resourcesManager.sale_effect_region);

        // The HUD is cleared and camera chasing is stopped so the camera stays still, then the
        // popup is placed at the camera centre plus 20 on the y axis.
        BinoResourcesManager.getInstance().camera.setHUD(null);
        BinoResourcesManager.getInstance().camera.setChaseEntity(null);
        setPosition(BinoResourcesManager.getInstance().camera.getCenterX(), BinoResourcesManager.getInstance().camera.getCenterY() + 20);
    }


    /**
     * Adds one animated star per index; arrY must be at least as long as arrX.
     */
    public void addBlinkStar(float[] arrX, float[] arrY, ITiledTextureRegion region) {
        for (int i = 0; i < arrX.length; i++) {
            AnimatedSprite sprite_Star_Blink = new AnimatedSprite(arrX[i], arrY[i], region,
                    BinoResourcesManager.getInstance().vbom);
            // Starting at scale 0 keeps each star invisible until its first scale-up.
            sprite_Star_Blink.setScale(0);
            // rand.nextInt(1) is always 0, so each delay is nextFloat() + 1, in [1, 2) s; for
            // example, 0.4 gives 1.4 s. It is drawn once per star, so each star keeps its own
            // phase through the endless wait, grow (0.6 s) and shrink (0.6 s) cycle.
            Random rand = new Random();
            LoopEntityModifier loop = new LoopEntityModifier(
                    new SequenceEntityModifier(new DelayModifier((rand.nextInt(1) + 1) * (rand.nextFloat() + 1)),
                            new ScaleModifier(0.6f, 0f, 1f), new ScaleModifier(0.6f, 1f, 0f, new IEntityModifier.IEntityModifierListener() {

                        @Override
                        public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {


                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {

                        }
                    })));
            // The star spins endlessly by an angle in [1, 4) degrees every 0.06 s; for example,
            // nextInt 1 and nextFloat 0.5 give 2.5 degrees per step, about 41.7 degrees per
            // second.
            sprite_Star_Blink.registerEntityModifier(
                    new LoopEntityModifier(
                            new RotationByModifier(
                                    0.06f,
                                    rand.nextInt(2) + 1 + rand.nextFloat())));

            sprite_Star_Blink.registerEntityModifier(loop);
            rect.attachChild(sprite_Star_Blink);

        }
    }
}
