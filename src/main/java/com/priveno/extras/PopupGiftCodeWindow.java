/*
 * Builds a dimmed overlay whose parts all hang on one rectangle and are laid out as offsets from
 * its middle. The remote entry is read first, so a malformed entry stops the window from being
 * built at all. Releasing the claim button runs claim once per window. claim writes the grant into
 * preferences, unloads the gift graphics and puts the given menu scene back as the main menu's
 * child, refreshing the coin display only when something was granted.
 */
package com.priveno.extras;

import com.priveno.jungleboyadventure.R;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.TrackingManager;
import com.priveno.scene.MainMenuScene;

import java.util.Random;

import org.andengine.entity.modifier.DelayModifier;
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

import util.PlayGamesPrefUtil;
import util.UtilMethod;

/**
 * Shows the gift of a code over the main menu and grants it once. giftCode is the coin amount the
 * gift artwork was loaded for; packageType picks the remote code entry (0: gift_code_new_one,
 * 1: gift_code_anni), written "code, coins, bombs, active", whose code name and bombs are used.
 */
public class PopupGiftCodeWindow extends Scene {
    /**
     * Set on the first release of the claim button and never reset, so later taps only play the
     * press sound.
     */
    private boolean isExiting;
    /**
     * coins is taken from giftCode; bombs is read from the third field of the remote entry.
     */
    private int coins, bombs;
    private String code;
    private MainMenuScene scene;
    private MenuScene menuScene;

    public PopupGiftCodeWindow(int giftCode, int packageType, VertexBufferObjectManager vbom, MainMenuScene scene, MenuScene menuScene) {
        this.scene = scene;
        this.menuScene = menuScene;
        this.coins = giftCode;
        // Fields are split on commas and trimmed; "ABC, 500, 3, 1" yields code "ABC" and bombs 3.
        // An entry with fewer than three fields, or with a bombs field that is not an integer,
        // throws from the constructor.
        String[] entry = RemoteConfigManager.getString(packageType == 1 ? RemoteConfigManager.RC_GIFT_CODE_EVENT
                : RemoteConfigManager.RC_GIFT_CODE_NEW_ONE).split(",");
        code = entry[0].trim();
        bombs = Integer.parseInt(entry[2].trim());

        // With no background, the menu shows through the rectangle, which is black at 70% opacity.
        setBackgroundEnabled(false);
        // Binding on action down sends the later up event to the button that got the down, even if
        // the finger slides off it.
        setTouchAreaBindingOnActionDownEnabled(true);
        final BinoResourcesManager resourcesManager = BinoResourcesManager.getInstance();
        float w = resourcesManager.dialogRectWidth;
        float h = resourcesManager.dialogRectHeight;
        float centerX = w / 2;
        float centerY = h / 2;

        Rectangle rect = new Rectangle(0, 0, w, h, vbom);
        rect.setColor(Color.BLACK);
        rect.setAlpha(0.7f);
        attachChild(rect);

        // The gift atlas writes the option screen's event regions.
        if (UtilMethod.isEvent() && resourcesManager.webLayoutOption1 != null && resourcesManager.webLayoutOption2 != null) {
            Sprite web1 = new Sprite(centerX - 182, centerY + 305, resourcesManager.webLayoutOption1, vbom);
            web1.setScale(0.5f);
            web1.setAlpha(0.5f);
            rect.attachChild(web1);
            Sprite web2 = new Sprite(centerX + 270, centerY - 238, resourcesManager.webLayoutOption2, vbom);
            web2.setScale(0.5f);
            web2.setAlpha(0.5f);
            rect.attachChild(web2);
        }

        rect.attachChild(new Sprite(centerX, centerY + 230, resourcesManager.congratulation_region, vbom));

        // Bino on a turning glow at the left, the gift at the right: coins plus bombs.
        Sprite glow = new Sprite(centerX - 300, centerY, resourcesManager.glow_player, vbom);
        // Turns 2 degrees every 0.06 seconds, looped, which is about 33 degrees a second.
        glow.registerEntityModifier(new LoopEntityModifier(new RotationByModifier(0.06f, 2)));
        rect.attachChild(glow);
        rect.attachChild(new Sprite(centerX - 300, centerY, resourcesManager.bino_excited_region, vbom));
        rect.attachChild(new Sprite(centerX - 20, centerY + 40, resourcesManager.coins_count_region, vbom));
        rect.attachChild(new Sprite(centerX - 20, centerY - 70, resourcesManager.coins_txt_region, vbom));
        rect.attachChild(new Sprite(centerX + 110, centerY + 40, resourcesManager.plus_icon_region, vbom));
        rect.attachChild(new Sprite(centerX + 240, centerY + 40, resourcesManager.bomb_count_region, vbom));
        rect.attachChild(new Sprite(centerX + 240, centerY - 70, resourcesManager.bomb_txt_region, vbom));

        // Stars blink in and out around the gift at their own random pace.
        Random r = new Random();
        // x and y pair up by index, giving six star positions relative to the middle.
        float[] x = {-100, 60, 200, 330, 0, 280};
        float[] y = {120, 150, 130, 100, -20, -40};
        for (int i = 0; i < x.length; i++) {
            AnimatedSprite star = new AnimatedSprite(centerX + x[i], centerY + y[i], resourcesManager.gift_code_effects_region, vbom);
            // Scale 0 keeps each star invisible until its first grow step.
            star.setScale(0);
            // The delay is 1 or 2 times a value in [1, 2), so it falls between 1 and 4 seconds;
            // for example 2 × 1.5 gives 3 seconds of waiting before each 1.2-second grow and
            // shrink.
            star.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                    new DelayModifier((r.nextInt(2) + 1) * (r.nextFloat() + 1)),
                    new ScaleModifier(0.6f, 0, 0.9f),
                    new ScaleModifier(0.6f, 0.9f, 0))));
            // Each star turns by a random amount between 1 and 3 degrees every 0.06 seconds, so
            // the stars spin at different speeds.
            star.registerEntityModifier(new LoopEntityModifier(new RotationByModifier(0.06f, r.nextInt(2) + 1 + r.nextFloat())));
            rect.attachChild(star);
        }

        ButtonSprite btnClaim = new ButtonSprite(centerX, centerY - 200, resourcesManager.main_action_button, vbom) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                // The sound plays on down and the claim runs on up. The event still reaches super
                // so the ButtonSprite keeps its pressed and normal states.
                if (pSceneTouchEvent.isActionUp()) {
                    if (!isExiting) {
                        isExiting = true;
                        TrackingManager.logFirebaseOnClickButton("GIFT_CODE", "CLAIM_BUTTON");
                        claim();
                    }
                } else if (pSceneTouchEvent.isActionDown()) {
                    if (resourcesManager.bubble_sound != null)
                        resourcesManager.bubble_sound.play();
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };
        // The scale is uneven, and the label, attached at the button's local centre, is stretched
        // along with it.
        btnClaim.setScale(1.6f, 1.8f);
        btnClaim.attachChild(new Text(btnClaim.getWidth() / 2, btnClaim.getHeight() / 2, resourcesManager.fontRegularMain,
                "CLAIM", new TextOptions(HorizontalAlign.CENTER), vbom));
        rect.attachChild(btnClaim);
        // Attaching the button only draws it; registering it with this scene is what routes
        // touches to it.
        registerTouchArea(btnClaim);

        // Moving the scene to the camera centre places the rectangle over the current view.
        setPosition(resourcesManager.camera.getCenterX(), resourcesManager.camera.getCenterY());
    }

    /**
     * Adds the coins and bombs unless this code was used before, then closes the window. The use
     * is recorded under "gift_code_" plus the code.
     */
    private void claim() {
        BinoResourcesManager resourcesManager = BinoResourcesManager.getInstance();
        PlayGamesPrefUtil prefUtil = PlayGamesPrefUtil.getInstance(resourcesManager.activity);
        boolean granted = false;
        // The flag is kept per code name, so a code that was already used grants nothing and the
        // window just closes.
        if (!prefUtil.getBoolean("gift_code_" + code, false)) {
            // The flag and both totals are written in one apply, so they are stored together.
            prefUtil.edit().putBoolean("gift_code_" + code, true)
                    .putInt("coinsCollectedGP", prefUtil.getInt("coinsCollectedGP", 0) + coins)
                    .putInt("bombBonus", prefUtil.getInt("bombBonus", 0) + bombs)
                    .apply();
            TrackingManager.logFirebaseUsedGiftCode(code);
            resourcesManager.activity.showToastMessage(resourcesManager.activity.getString(R.string.msg_got_rewarded_coins, coins));
            granted = true;
        }
        // The gift graphics are unloaded before the menu comes back. setChildScene replaces this
        // popup with the menu scene, and the coin display changes only when coins were added.
        resourcesManager.unLoadGiftCodeGraphics();
        scene.setChildScene(menuScene);
        if (granted)
            scene.updateCoins(coins);
    }
}
