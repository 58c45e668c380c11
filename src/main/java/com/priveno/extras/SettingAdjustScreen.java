/*
 * Builds a settings overlay with a half-transparent black dialog, two slider knobs for
 * sound-effect and music volume, a close button and a fan page button. The constructor draws the
 * background and slider tracks, then calls attachButtons, then display. display places the knobs
 * from saved preferences, adds the labels and centers the dialog on the camera. Both sliders share
 * the xMin/xMax range, change the engine volume live while dragged and save the value when the
 * touch ends. The close button shows an interstitial once, guarded by isExiting, and then restores
 * the menu scene.
 */
package com.priveno.extras;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;
import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.jungleboyadventure.R;
import com.priveno.manager.AdsManager;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.TrackingManager;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;

import util.SoundPrefUtil;
import util.UtilMethod;

public class SettingAdjustScreen extends Scene {
    private String FANPAGE_ID  = "YOUR_FANPAGE_ID";
    private String FANPAGE_URL_WEB = "https://www.facebook.com/examplegamepage";
    private String bestScore = "0";
    /**
     * centerY is a fixed vertical base for every child. centerX stays 0 until the constructor sets
     * it to half the dialog width.
     */
    private float centerY = 400f, centerX;
    /**
     * Slider knob bounds, 400 units wide around centerX. A knob at xMin means volume 0 and at xMax
     * means volume 1.
     */
    int xMin, xMax;
    private ButtonSprite sfx, mfx;
    /**
     * Set once the close button has requested the interstitial, so later taps do nothing.
     */
    private boolean isExiting;
    private Rectangle rect;
    private MenuScene menuScene;
    private SoundPrefUtil soundPrefUtil;
    private Text musicTitle,effectsTitle;

    public SettingAdjustScreen(final VertexBufferObjectManager vbom, Scene scene, final MenuScene menuScene) {
        xMin = (int) (centerX - 200);
        xMax = (int) (centerX + 200);
        setBackgroundEnabled(false);
        this.menuScene = menuScene;
        this.isExiting = false;
        // Must be set before attachButtons and display, which both read saved volumes from it to
        // place the knobs.
        soundPrefUtil =  SoundPrefUtil.getInstance(BinoResourcesManager.getInstance().activity);

        setTouchAreaBindingOnActionDownEnabled(true);

        final float dialogWidth = BinoResourcesManager.getInstance().dialogRectWidth;
        final float dialogHeight = BinoResourcesManager.getInstance().dialogRectHeight;

        // Every control's x position is an offset from centerX, so it must be set before any child
        // is built.
        centerX = dialogWidth / 2;

        // All controls are attached to rect, so they move with this scene when display positions
        // it.
        rect = new Rectangle(0, 0, dialogWidth, dialogHeight, vbom);
        rect.setColor(Color.BLACK);
        rect.setAlpha(0.5f);
        attachChild(rect);

        // The decorative sprites are added only when the event flag is on and both regions are
        // loaded, so no sprite is built from a null region.
        if(UtilMethod.isEvent() && BinoResourcesManager.getInstance().webLayoutOption1 != null && BinoResourcesManager.getInstance().webLayoutOption2 != null){
            Sprite webLayoutOption = new Sprite(centerX - 182, centerY + 305f, BinoResourcesManager.getInstance().webLayoutOption1, vbom);
            webLayoutOption.setScale(0.5f);
            webLayoutOption.setAlpha(0.5f);
            rect.attachChild(webLayoutOption);

            Sprite webLayoutOption2 = new Sprite(centerX + 270, centerY - 238, BinoResourcesManager.getInstance().webLayoutOption2, vbom);
            webLayoutOption2.setScale(0.5f);
            webLayoutOption2.setAlpha(0.5f);
            rect.attachChild(webLayoutOption2);
        }
        // Each track sits at the same height as its knob: 305 above centerY for effects and 170
        // for music.
        Sprite effectsTrack = new Sprite(centerX, centerY + 305f, BinoResourcesManager.getInstance().sound_adjust_region, vbom);
        Sprite musicTrack = new Sprite(centerX, centerY + 170f, BinoResourcesManager.getInstance().sound_adjust_region, vbom);
        rect.attachChild(effectsTrack);
        rect.attachChild(musicTrack);
        // attachButtons must run first because display dereferences the sfx and mfx it creates.
        attachButtons(BinoResourcesManager.getInstance(), scene);
        display(scene, BinoResourcesManager.getInstance().camera, menuScene);
    }

    private void attachButtons(final BinoResourcesManager rmanager, final Scene scene) {
        final VertexBufferObjectManager vbom = rmanager.vbom;
        ButtonSprite close = new ButtonSprite(centerX, centerY - 90f, rmanager.cancel_button, vbom) {
            public boolean onAreaTouched(TouchEvent touchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // super runs first so the button's pressed state updates before the touch is
                // handled. Every branch returns true, so the touch is always consumed.
                super.onAreaTouched(touchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                if (touchEvent.isActionUp()) {
                    TrackingManager.logFirebaseOnClickButton("SETTING_OPTION","SELECT_BUTTON");
                    // The scene change is posted to the engine's update thread. Runnables there
                    // run one after another, so the first sets isExiting before a second one
                    // checks it.
                    rmanager.engine.runOnUpdateThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isExiting) {
                                // Both callbacks do the same thing, so the menu comes back whether
                                // or not the ad shows.
                                rmanager.activity.showInterstitial(new GameActivity.OnInterstitialListener() {
                                    @Override
                                    public void onGameInterstitialClosed() {
                                            rmanager.unLoadOptionGraphics();
                                            scene.setChildScene(menuScene);
                                    }

                                    @Override
                                    public void onGameInterstitialShowFailed() {
                                        rmanager.unLoadOptionGraphics();
                                        scene.setChildScene(menuScene);
                                    }
                                }, AdsManager.InterstitialPosition.I_Setting_Close.name());

                                isExiting = true;
                            }
                        }
                    });
                    return true;
                } else if (touchEvent.isActionDown()) {
                    // The click sound plays on press only if it has been loaded.
                    if (BinoResourcesManager.getInstance().bubble_sound != null)
                        BinoResourcesManager.getInstance().bubble_sound.play();
                    return true;
                }
                return true;
            };
        };

        // These are recomputed here because centerX now holds half the dialog width.
        xMin = (int) (centerX - 200);
        xMax = (int) (centerX + 200);

        // A saved value v in 0..1 maps to x = xMin + 400·v. For example, with centerX 300 and v
        // 0.5 the knob starts at 300. The default is 1, which puts the knob at xMax.
        sfx = new ButtonSprite(centerX - 200 + 400 * soundPrefUtil.getFloat("sound_effects",1f),
                centerY + 305f, BinoResourcesManager.getInstance().slider_button_region, BinoResourcesManager.getInstance().vbom) {
            boolean canMove = false;

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.isActionDown()) {
                    TrackingManager.logFirebaseOnClickButton("SETTING_OPTION","SFX_BUTTON");
                    canMove = true;
                }else if (pSceneTouchEvent.isActionMove()){
                    // A move is handled only after a press on this knob and while it is still
                    // inside the range. A saved value outside 0..1 starts the knob outside the
                    // range, and then moves are ignored. The touch x minus 300 is clamped to the
                    // range. With centerX 300, a touch at 550 gives 250, while a touch at 900
                    // gives 600, which clamps to 500.
                    if (canMove && this.getX() >=xMin && this.getX() <=xMax) {
                        if(pSceneTouchEvent.getX()-300 < xMin)
                            this.setX(xMin);
                        else if(pSceneTouchEvent.getX()-300 > xMax)
                            this.setX(xMax);
                        else
                            this.setX(pSceneTouchEvent.getX()-300);
                        // Maps the position back to 0..1. In the example, (250-100)/400 = 0.375
                        // becomes the sound master volume.
                        BinoResourcesManager.getInstance().engine.getSoundManager().setMasterVolume((this.getX()-xMin)/400);

                    }
                }else {
                    // Any event that is neither press nor move, such as release, ends the drag and
                    // saves the current position as a 0..1 value.
                    canMove = false;


                        soundPrefUtil.edit().putFloat("sound_effects", (this.getX()-xMin)/400).commit();

                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };

        // Same mapping as sfx for the music row. display later resets this position using its own
        // default.
        mfx = new ButtonSprite(centerX - 200 + 400 * soundPrefUtil.getFloat("sound_music", 1f),centerY +170.0f, BinoResourcesManager.getInstance().slider_button_region, BinoResourcesManager.getInstance().vbom) {
            boolean canMove = false;

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.isActionDown()) {
                    TrackingManager.logFirebaseOnClickButton("SETTING_OPTION","MFX_BUTTON");
                    canMove = true;

                }else if (pSceneTouchEvent.isActionMove()){
                    if (canMove && this.getX() >=xMin && this.getX() <=xMax) {
                        if(pSceneTouchEvent.getX()-300 < xMin)
                            this.setX(xMin);
                        else if(pSceneTouchEvent.getX()-300 > xMax)
                            this.setX(xMax);
                        else
                            this.setX(pSceneTouchEvent.getX()-300);
                        // Dragging changes the music master volume, not the sound one.
                        BinoResourcesManager.getInstance().engine.getMusicManager().setMasterVolume((this.getX()-xMin)/400);
                    }
                }else {
                    canMove = false;
                    // Saves the music value the same way sfx saves its own, but through apply
                    // instead of commit.
                    soundPrefUtil.edit().putFloat("sound_music", (this.getX()-xMin)/400).apply();
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };

        // Opens the fan page on release and plays the click sound on press, if it is loaded.
        ButtonSprite fanpage = new ButtonSprite(centerX - 10, centerY + 60f, rmanager.gift_code_box_region, vbom) {
            public boolean onAreaTouched(TouchEvent touchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                super.onAreaTouched(touchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                if (touchEvent.isActionUp()) {
                    TrackingManager.logFirebaseOnClickButton("LIKE_FACEBOOK","OPEN_FAN_PAGE_BUTTON");
                    TrackingManager.logFirebaseLikeFacebook("DIRECT_FANPAGE");
                    openFanPage(BinoResourcesManager.getInstance().activity);
                    return true;
                } else if (touchEvent.isActionDown()) {
                    if (BinoResourcesManager.getInstance().bubble_sound != null)
                        BinoResourcesManager.getInstance().bubble_sound.play();
                    return true;
                }
                return true;
            };
        };

        rect.attachChild(sfx);
        rect.attachChild(mfx);
        rect.attachChild(fanpage);
        // Without registration these sprites would not receive touches at all.
        registerTouchArea(sfx);
        registerTouchArea(mfx);
        registerTouchArea(fanpage);

        rect.attachChild(close);
        registerTouchArea(close);
    }

    public void display(Scene scene, Camera camera, MenuScene menuScene) {
        this.menuScene = menuScene;
        // Repositions the knobs from saved values on every call. A missing music value places the
        // knob at 0.3 of the range here, not 1 as in attachButtons.
        this.mfx.setX(centerX - 200 + 400 * soundPrefUtil.getFloat("sound_music",0.3f));
        this.sfx.setX(centerX - 200 + 400 * soundPrefUtil.getFloat("sound_effects",1f));
        scene.setTouchAreaBindingOnActionDownEnabled(true);
        // Clears the HUD and camera following so the dialog is shown against a still camera.
        camera.setHUD(null);
        camera.setChaseEntity(null);

        // Each call to display creates and attaches new label Text objects.
        String musicLabel = BinoResourcesManager.getInstance().activity.getString(R.string.mfx);
        musicTitle = new Text(centerX - 160, centerY + 232f, BinoResourcesManager.getInstance().fontRegularOption,musicLabel,
                new TextOptions(HorizontalAlign.LEFT), BinoResourcesManager.getInstance().vbom);
        rect.attachChild(musicTitle);

        String effectsLabel = BinoResourcesManager.getInstance().activity.getString(R.string.sfx);
        effectsTitle = new Text(centerX - 160, centerY + 366f, BinoResourcesManager.getInstance().fontRegularOption,effectsLabel,
                new TextOptions(HorizontalAlign.LEFT), BinoResourcesManager.getInstance().vbom);
        rect.attachChild(effectsTitle);
        // The dialog is centered on the camera, shifted up by 20.
        this.setPosition(camera.getCenterX(), camera.getCenterY() + 20);
    }

    public void openFanPage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The link format comes from getFacebookPageURL, depending on whether the app is
            // installed and how new it is.
            intent.setData(Uri.parse(getFacebookPageURL(context)));
            startActivityWithBrandSafety(context, intent);
        } catch (ActivityNotFoundException e) {
            // If no app can handle the link, the tap quietly does nothing.
            return;
        }
    }

    public String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Apps with a versionCode at or above this threshold get a facewebmodal link that
            // wraps the web URL. Older ones get a page-id link.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FANPAGE_URL_WEB;
            } else { //older versions of fb app
                return "fb://page/" + FANPAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown when the app package is not installed, so the plain web URL is opened
            // instead.
            return FANPAGE_URL_WEB; //normal web fallback
        }
    }

    public boolean isAppInstalled(Context context, String packageName) {
        try {
            // Returns true only when the package lookup succeeds. Any NameNotFoundException makes
            // the method return false.
            context.getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) { }
        return false;
    }

    // Logs the call and reports the intent to the ad click detection before starting it
    public static void startActivityWithBrandSafety(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // The call is logged even when the intent is null, but nothing is started then.
        if (intent == null) {
            return;
        }

        BrandSafetyUtils.detectAdClick(intent, "org.andengine");
        context.startActivity(intent);
    }
}
