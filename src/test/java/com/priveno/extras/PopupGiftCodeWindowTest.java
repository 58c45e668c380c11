package com.priveno.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.scene.MainMenuScene;

import java.time.Duration;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.PlayGamesPrefUtil;

@RunWith(RobolectricTestRunner.class)
public class PopupGiftCodeWindowTest {

    @Test
    public void claimGrantsTheDefaultCodeOnce() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Engine engine = activity.getEngine();
        Camera camera = engine.getCamera();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainMenuScene menu = (MainMenuScene) engine.getScene();
        PlayGamesPrefUtil prefs = PlayGamesPrefUtil.getInstance(activity);
        int coins = prefs.getInt("coinsCollectedGP", 0);
        int bombs = prefs.getInt("bombBonus", 0);

        // "bino100, 500, 5, true" by default: 500 coins and 5 bombs.
        for (int i = 0; i < 2; i++) {
            menu.showPopupGiftCode(500, 0);
            assertTrue(menu.getChildScene() instanceof PopupGiftCodeWindow);
            engine.onTouchScene(TouchEvent.obtain(camera.getCenterX(), camera.getCenterY() - 200, TouchEvent.ACTION_DOWN));
            engine.onTouchScene(TouchEvent.obtain(camera.getCenterX(), camera.getCenterY() - 200, TouchEvent.ACTION_UP));
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(menu.menuChildScene, menu.getChildScene());
        }

        assertEquals(coins + 500, prefs.getInt("coinsCollectedGP", 0));
        assertEquals(bombs + 5, prefs.getInt("bombBonus", 0));
    }
}
