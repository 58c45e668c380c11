package com.priveno.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.physics.box2d.Body;
import com.google.android.gms.ads.MobileAds;
import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SceneManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.scene.GameScene;
import com.priveno.scene.MainMenuScene;

import java.time.Duration;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import util.PlayGamesPrefUtil;

/**
 * The character offer that replaces the game-over Restart while the chosen character's trial is
 * used up (status 5); here the 50-coin "Halloween" (index 1).
 */
@RunWith(RobolectricTestRunner.class)
public class PopupSceneTest {
    private GameActivity activity;
    private Engine engine;
    private Camera camera;
    private GameScene game;

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Presses a button placed relative to the camera centre. */
    private void tap(float dx, float dy) {
        float x = camera.getCenterX() + dx, y = camera.getCenterY() + dy;
        engine.onTouchScene(TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN));
        engine.onTouchScene(TouchEvent.obtain(x, y, TouchEvent.ACTION_UP));
        idle(500);
    }

    private void setCoins(int coins) {
        PlayGamesPrefUtil.getInstance(activity).edit().putInt("coinsCollectedGP", coins).apply();
    }

    private int coins() {
        return PlayGamesPrefUtil.getInstance(activity).getInt("coinsCollectedGP", 0);
    }

    /** Other classes find the ads and the character as a new process has them. */
    @After
    public void leaveAsFound() {
        MobileAds.testNoFill(false);
        BinoResourcesManager.getInstance().currentCharacterIndex = 0;
    }

    /** Level 1 with the tried character: fall out, skip the revive, press Restart. */
    @Before
    public void restartAfterGameOver() {
        MobileAds.testNoFill(false);
        BinoResourcesManager.getInstance().checkpointReached = false;
        RemoteConfigManager.characterList.clear();
        SharedPrefsManager.getInstance().putInt("skipNewBooster", 4);
        SharedPrefsManager.getInstance().putInt("status_sku_1", 5);
        BinoResourcesManager.getInstance().currentCharacterIndex = 1;
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        engine = activity.getEngine();
        camera = engine.getCamera();
        idle(1000);
        SceneManager.getInstance().loadGameScene(engine, 1);
        idle(4500);
        game = (GameScene) engine.getScene();
        Body body = game.player.getBody();
        body.setTransform(body.getPosition().x, -3, 0);
        idle(2000);
        tap(120, -150);
        tap(0, 40);
        assertTrue(game.getChildScene() instanceof PopupScene);
    }

    @Test
    public void enoughCoinsBuyTheCharacter() {
        setCoins(80);

        tap(0, -180);

        assertEquals(30, coins());
        assertEquals(1, SharedPrefsManager.getInstance().getInt("status_sku_1"));
        assertEquals("You have already own this character", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooFewCoinsBuyNothing() {
        setCoins(40);

        tap(0, -180);

        assertEquals(40, coins());
        assertEquals(5, SharedPrefsManager.getInstance().getInt("status_sku_1"));
        assertEquals("You don't have enough coins to buy this character :( ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeLeavesTheGameForTheMenuWithTheFirstCharacter() {
        tap(260, 300);

        assertTrue(SceneManager.getInstance().getCurrentScene() instanceof MainMenuScene);
        assertEquals(0, BinoResourcesManager.getInstance().currentCharacterIndex);
    }
}
