package com.priveno.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.manager.SceneManager;
import com.priveno.manager.SharedPrefsManager;

import java.time.Duration;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseSceneTest {
    private Engine engine;
    private Camera camera;
    private GameScene game;

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tap(float x, float y) {
        engine.onTouchScene(TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN));
        engine.onTouchScene(TouchEvent.obtain(x, y, TouchEvent.ACTION_UP));
        idle(100);
    }

    /** Starts level 1 as the map does, declines the booster offer and presses the HUD pause button. */
    @Before
    public void pauseLevelOne() {
        engine = Robolectric.buildActivity(GameActivity.class).setup().get().getEngine();
        camera = engine.getCamera();
        idle(1000);
        SceneManager.getInstance().loadGameScene(engine, 1);
        idle(4500);
        tap(camera.getCenterX(), camera.getCenterY() - 190);
        game = (GameScene) engine.getScene();
        tap(camera.getXMin() + 80, camera.getYMin() + 650);
    }

    @Test
    public void resumeGivesBackHudAndMusic() {
        assertTrue(game.getChildScene() instanceof PauseScene);
        assertEquals(-1000, camera.getHUD().getY(), 0);
        assertFalse(game.music.isPlaying());

        tap(camera.getCenterX(), camera.getCenterY() + 60);

        assertNull(game.getChildScene());
        assertEquals(0, camera.getHUD().getY(), 0);
        assertTrue(game.music.isPlaying());
    }

    @Test
    public void restartCountsAPlayAndBuildsTheLevelAgain() {
        int plays = SharedPrefsManager.getInstance().getInt("countPlay 1");

        tap(camera.getCenterX() - 200, camera.getCenterY() - 150);

        assertNotSame(game, engine.getScene());
        assertTrue(engine.getScene() instanceof GameScene);
        assertEquals(plays + 1, SharedPrefsManager.getInstance().getInt("countPlay 1"));
    }
}
