/*
 * Builds a rating dialog as an overlay scene: a half-transparent black rectangle holds a rating
 * prompt, five star buttons, privacy and terms links, and a cancel button. A star tap fills stars
 * up to the one touched and calls `processingRateStar`. Only the fifth star opens the store page;
 * the other four just log an event. After any star, a 0.5 s engine timer closes the dialog. The
 * two link URLs start as defaults. The constructor replaces them from remote config after the
 * buttons exist, which works because the link handlers read the fields only at tap time.
 */
package com.priveno.extras;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.priveno.jungleboyadventure.R;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.TrackingManager;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;

import util.UtilMethod;

/**
 * A rating dialog shown as an overlay scene. It has five stars, privacy and terms links, and a
 * cancel button. Every way out puts `menuScene` back as the child scene of the scene passed in.
 */
public class RateWindow extends Scene {
    /**
     * Tag for the error logged when reading the remote-config URLs fails.
     */
    public static final String LOG_TAG = "SBG.RateWindow";
    /**
     * Parent of every visible element in the dialog, so all child positions below are in its local
     * coordinates.
     */
    private Rectangle rect;
    private float centerX;
    /**
     * Fixed vertical reference for each row: prompt text at +320, stars at +190, privacy at +85,
     * terms at +25, cancel at -80.
     */
    private float centerY = 400;
    /**
     * Scene restored as the caller's child scene on every exit path.
     */
    private MenuScene menuScene;
    /**
     * Default URL, kept when remote config fails or returns null or empty.
     */
    private String policyURL = "https://policy.game.example";
    private String termURL = "https://term-of-use.game.example";

    public RateWindow(VertexBufferObjectManager vbom, final Scene scene, MenuScene menuScene) {

        // With no background drawn, the scene behind the dialog shows through the 0.5-alpha
        // rectangle.
        setBackgroundEnabled(false);
        this.menuScene = menuScene;

        // Binds a touch to the area that got its down event, so that area also receives the
        // matching up event that triggers each button's action.
        setTouchAreaBindingOnActionDownEnabled(true);

        float rectW = BinoResourcesManager.getInstance().dialogRectWidth;
        float rectH = BinoResourcesManager.getInstance().dialogRectHeight;
        // Horizontal center of the rectangle; for example, a width of 480 gives 240, and every row
        // is centered on it.
        centerX = rectW / 2;
        rect = new Rectangle(0, 0, rectW, rectH, vbom);
        rect.setColor(Color.BLACK);
        rect.setAlpha(0.5f);
        attachChild(rect);

        // The two decorative sprites are added only in event mode and only when both texture
        // regions are loaded, so a missing region never reaches a Sprite constructor.
        if (UtilMethod.isEvent() && BinoResourcesManager.getInstance().webLayoutOption1 != null && BinoResourcesManager.getInstance().webLayoutOption2 != null) {
            Sprite webLayout1 = new Sprite(centerX - 182, centerY + 305, BinoResourcesManager.getInstance().webLayoutOption1, vbom);
            webLayout1.setScale(0.5f);
            webLayout1.setAlpha(0.5f);
            rect.attachChild(webLayout1);
            Sprite webLayout2 = new Sprite(centerX + 270, centerY - 238, BinoResourcesManager.getInstance().webLayoutOption2, vbom);
            webLayout2.setScale(0.5f);
            webLayout2.setAlpha(0.5f);
            rect.attachChild(webLayout2);
        }

        // Buttons are built before the URLs are loaded; that order is fine because the link
        // handlers dereference the fields only when tapped.
        attachButtons(BinoResourcesManager.getInstance(), scene);

        // The reads are independent assignments, so if the second throws, `policyURL` keeps the
        // remote value and `termURL` keeps its default.
        try {
            policyURL = RemoteConfigManager.getString("rc_policy_url");
            termURL = RemoteConfigManager.getString("rc_term_of_use_url");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Parse Policy URL Exception: " + e);
        }

        // Null or empty remote values fall back to the defaults, so the links always get a
        // non-empty URI.
        if (policyURL == null || policyURL.isEmpty())
            policyURL = "https://policy.game.example";
        if (termURL == null || termURL.isEmpty())
            termURL = "https://term-of-use.game.example";
    }

    /**
     * Creates the stars, links and cancel button, attaches them to `rect` and registers their
     * touch areas. It also detaches the camera's HUD and chase entity, then centers the dialog on
     * the camera.
     */
    private void attachButtons(BinoResourcesManager res, final Scene scene) {
        // Background box for the star row; the stars are laid out from its x and y.
        Sprite rateRegion = new Sprite(centerX, centerY + 190, BinoResourcesManager.getInstance().box_rate_region, res.vbom);

        // Filled-star overlays sit exactly on top of the buttons, spaced 80 apart at offsets -160,
        // -80, 0, +80 and +160 from the box center.
        final TiledSprite starCheck1 = new TiledSprite(rateRegion.getX() - 160, rateRegion.getY(), (ITiledTextureRegion) BinoResourcesManager.getInstance().start_2_region, res.vbom);
        final TiledSprite starCheck2 = new TiledSprite(rateRegion.getX() - 80, rateRegion.getY(), (ITiledTextureRegion) BinoResourcesManager.getInstance().start_2_region, res.vbom);
        final TiledSprite starCheck3 = new TiledSprite(rateRegion.getX(), rateRegion.getY(), (ITiledTextureRegion) BinoResourcesManager.getInstance().start_2_region, res.vbom);
        final TiledSprite starCheck4 = new TiledSprite(rateRegion.getX() + 80, rateRegion.getY(), (ITiledTextureRegion) BinoResourcesManager.getInstance().start_2_region, res.vbom);
        final TiledSprite starCheck5 = new TiledSprite(rateRegion.getX() + 160, rateRegion.getY(), (ITiledTextureRegion) BinoResourcesManager.getInstance().start_2_region, res.vbom);
        // All filled stars start hidden; a tap on star n makes overlays 1 to n visible.
        starCheck1.setVisible(false);
        starCheck2.setVisible(false);
        starCheck3.setVisible(false);
        starCheck4.setVisible(false);
        starCheck5.setVisible(false);

        // Visibility is set on every touch event of this star (down, move or up), while
        // `processingRateStar` runs only on the up event.
        final ButtonSprite starButton1 = new ButtonSprite(rateRegion.getX() - 160, rateRegion.getY(), (ITiledTextureRegion) BinoResourcesManager.getInstance().start_1_region, res.vbom) {

            @Override
            public boolean onAreaTouched(TouchEvent event, float x, float y) {
                if (event.isActionUp()) processingRateStar(false, scene);
                starCheck1.setVisible(true);
                starCheck2.setVisible(false);
                starCheck3.setVisible(false);
                starCheck4.setVisible(false);
                starCheck5.setVisible(false);

                return super.onAreaTouched(event, x, y);
            }
        };

        final ButtonSprite starButton2 = new ButtonSprite(rateRegion.getX() - 80, rateRegion.getY(), (ITiledTextureRegion) BinoResourcesManager.getInstance().start_1_region, res.vbom) {

            @Override
            public boolean onAreaTouched(TouchEvent event, float x, float y) {
                if (event.isActionUp()) processingRateStar(false, scene);
                starCheck1.setVisible(true);
                starCheck2.setVisible(true);
                starCheck3.setVisible(false);
                starCheck4.setVisible(false);
                starCheck5.setVisible(false);

                return super.onAreaTouched(event, x, y);
            }
        };

        final ButtonSprite starButton3 = new ButtonSprite(rateRegion.getX(), rateRegion.getY(), (ITiledTextureRegion) BinoResourcesManager.getInstance().start_1_region, res.vbom) {

            @Override
            public boolean onAreaTouched(TouchEvent event, float x, float y) {
                if (event.isActionUp()) processingRateStar(false, scene);
                starCheck1.setVisible(true);
                starCheck2.setVisible(true);
                starCheck3.setVisible(true);
                starCheck4.setVisible(false);
                starCheck5.setVisible(false);

                return super.onAreaTouched(event, x, y);
            }
        };

        final ButtonSprite starButton4 = new ButtonSprite(rateRegion.getX() + 80, rateRegion.getY(), (ITiledTextureRegion) BinoResourcesManager.getInstance().start_1_region, res.vbom) {

            @Override
            public boolean onAreaTouched(TouchEvent event, float x, float y) {
                if (event.isActionUp()) processingRateStar(false, scene);
                starCheck1.setVisible(true);
                starCheck2.setVisible(true);
                starCheck3.setVisible(true);
                starCheck4.setVisible(true);
                starCheck5.setVisible(false);

                return super.onAreaTouched(event, x, y);
            }
        };

        final ButtonSprite starButton5 = new ButtonSprite(rateRegion.getX() + 160, rateRegion.getY(), (ITiledTextureRegion) BinoResourcesManager.getInstance().start_1_region, res.vbom) {

            @Override
            public boolean onAreaTouched(TouchEvent event, float x, float y) {
                // Only the fifth star passes true, which sends the player to the store rating
                // page.
                if (event.isActionUp()) processingRateStar(true, scene);
                starCheck1.setVisible(true);
                starCheck2.setVisible(true);
                starCheck3.setVisible(true);
                starCheck4.setVisible(true);
                starCheck5.setVisible(true);

                return super.onAreaTouched(event, x, y);
            }
        };

        // Link text: the down event plays the bubble sound if loaded, and the up event opens
        // `policyURL` in a viewer activity. If no activity can handle the intent, the tap is
        // silently ignored.
        Text policyLink = new Text(centerX, centerY + 85, res.fontRegularOption, "Privacy Policy", res.vbom) {
            @Override
            public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
                if (event.isActionUp()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(policyURL));
                        BinoResourcesManager.getInstance().activity.startActivity(intent);
                    } catch (ActivityNotFoundException exc) {

                    }
                } else if (event.isActionDown()) {
                    if (res.bubble_sound != null)
                        res.bubble_sound.play();
                }
                return super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };

        // Same behaviour as the privacy link, but opens `termURL`.
        Text termOfUseLink = new Text(centerX, centerY + 25, res.fontRegularOption, "Term Of Use", res.vbom) {
            @Override
            public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
                if (event.isActionUp()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(termURL));
                        BinoResourcesManager.getInstance().activity.startActivity(intent);
                    } catch (ActivityNotFoundException exc) {

                    }
                } else if (event.isActionDown()) {
                    if (res.bubble_sound != null)
                        res.bubble_sound.play();
                }
                return super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };

        // Cancel button that returns true on every event, so touches never pass through it to
        // anything below.
        ButtonSprite cancel = new ButtonSprite(centerX, centerY - 80, res.cancel_button_option_region, res.vbom) {
            @Override
            public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                super.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);
                // Closing logs the click, unloads the option graphics, then puts `menuScene` back as
                // the child of the caller's scene.
                if (event.isActionUp()) {
                    TrackingManager.logFirebaseOnClickButton("RATE_OPTION", "SELECT_BUTTON");
                    res.unLoadOptionGraphics();
                    scene.setChildScene(menuScene);
                    return true;
                } else if (event.isActionDown()) {
                    if (BinoResourcesManager.getInstance().bubble_sound != null)
                        BinoResourcesManager.getInstance().bubble_sound.play();
                }
                return true;
            }
        };
        // Scaling is uneven, 1.6 wide by 1.5 tall, applied to the cancel texture.
        cancel.setScaleX(1.6f);
        cancel.setScaleY(1.5f);

        // Only the link heights are squashed to 0.8; their widths are unchanged.
        policyLink.setScaleY(0.8f);
        termOfUseLink.setScaleY(0.8f);

        // Attach order is draw order: the check sprites come after the star buttons so that filled
        // stars draw over the empty ones.
        rect.attachChild(rateRegion);
        rect.attachChild(policyLink);
        rect.attachChild(termOfUseLink);
        rect.attachChild(cancel);
        rect.attachChild(starButton1);
        rect.attachChild(starButton2);
        rect.attachChild(starButton3);
        rect.attachChild(starButton4);
        rect.attachChild(starButton5);
        rect.attachChild(starCheck1);
        rect.attachChild(starCheck2);
        rect.attachChild(starCheck3);
        rect.attachChild(starCheck4);
        rect.attachChild(starCheck5);

        // Only these eight entities react to touch; the star box and prompt text are display only.
        registerTouchArea(starButton1);
        registerTouchArea(starButton2);
        registerTouchArea(starButton3);
        registerTouchArea(starButton4);
        registerTouchArea(starButton5);
        registerTouchArea(cancel);
        registerTouchArea(policyLink);
        registerTouchArea(termOfUseLink);

        // Also turns on down-event binding for the caller's scene, which this dialog is shown
        // over.
        scene.setTouchAreaBindingOnActionDownEnabled(true);

        // Removing the HUD and the chase entity keeps HUD controls from drawing over the dialog
        // and stops the camera moving, so the camera center read below stays valid.
        BinoResourcesManager.getInstance().camera.setHUD(null);
        BinoResourcesManager.getInstance().camera.setChaseEntity(null);

        // Prompt text comes from string resources; left alignment affects only how its lines align
        // with each other, while the block itself stays centered at `centerX`.
        String ratingString = BinoResourcesManager.getInstance().activity.getString(R.string.rating_text);
        Text ratingText = new Text(centerX, centerY + 320,
                BinoResourcesManager.getInstance().fontRegularOption, ratingString,
                new TextOptions(HorizontalAlign.LEFT),
                BinoResourcesManager.getInstance().vbom);
        rect.attachChild(ratingText);

        // Places the whole dialog at the camera center, raised by 20.
        setPosition(BinoResourcesManager.getInstance().camera.getCenterX(), BinoResourcesManager.getInstance().camera.getCenterY() + 20);
    }

    /**
     * Logs the choice, and when `isReview` is true opens the store listing, first through a market
     * URI and then through the web page. In both cases it schedules a one-shot close 0.5 s later.
     */
    public void processingRateStar(boolean isReview, final Scene scene) {
        if (isReview) {
            TrackingManager.logFirebaseOnClickButton("RATE_OPTION", "OPEN_STORE_RATE_BUTTON");
            try {
                // The market URI needs an installed store app; without one,
                // `ActivityNotFoundException` sends control to the web fallback.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.priveno.jungleboyadventure"));
                BinoResourcesManager.getInstance().activity.startActivity(intent);

            } catch (ActivityNotFoundException anfe) {
                // No store app installed: fall back to the web store page
                try {
                    // Any failure here is swallowed, so the dialog still closes through the timer
                    // below.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.priveno.jungleboyadventure"));
                    BinoResourcesManager.getInstance().activity.startActivity(intent);
                } catch (Exception e) {

                }
            }
        } else {
            // Stars one to four share a single tracking label, so the event does not record which
            // of them was picked.
            TrackingManager.logFirebaseOnClickButton("RATE_OPTION", "CHOOSE_U4STAR_BUTTON");
        }
        // The dialog closes 0.5 s after any star tap, so the filled stars stay visible for that
        // time. When it closes, it unloads the option graphics, puts back `menuScene`, and shows a
        // thank-you toast.
        BinoResourcesManager.getInstance().activity.getEngine().registerUpdateHandler(new TimerHandler(0.5f, false, new ITimerCallback() {

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // The timer is created with auto-reset off and is also unregistered here, so it
                // fires once and leaves the engine's handler list.
                BinoResourcesManager.getInstance().activity.getEngine().unregisterUpdateHandler(pTimerHandler);

                // Graphics are unloaded before `menuScene` is restored, the same order the cancel
                // button uses.
                BinoResourcesManager.getInstance().unLoadOptionGraphics();
                scene.setChildScene(menuScene);

                BinoResourcesManager.getInstance().activity.showToastMessage("Thank you for rating our game!");
            }
        }));
    }

}
