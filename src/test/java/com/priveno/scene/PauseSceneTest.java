/*
 * Starts level 1 through a GameRun and presses the HUD pause button before each test, then checks
 * both choices of the pause dialog. Resume must clear the child scene, bring the HUD from y −1000
 * back to 0 and restart the music. Restart must put a new GameScene on the engine and raise the
 * stored "countPlay 1" value by exactly one.
 */
package com.priveno.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.priveno.jungleboyadventure.GameRun;
import com.priveno.manager.SharedPrefsManager;

import org.andengine.engine.camera.Camera;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseSceneTest {
    private GameRun run;
    private Camera camera;
    private GameScene game;

    /** Starts level 1 as the map does and presses the HUD pause button. */
    @Before
    public void pauseLevelOne() {
        GameRun.freshInstall();
        run = new GameRun();
        camera = run.engine.getCamera();
        game = run.play(1, false);
        // The tap is offset from the camera's minimum corner, so it hits the same HUD point
        // however far the camera has moved.
        run.tap(camera.getXMin() + 80, camera.getYMin() + 650);
    }

    @Test
    public void resumeGivesBackHudAndMusic() {
        assertTrue(game.getChildScene() instanceof PauseScene);
        assertEquals(-1000, camera.getHUD().getY(), 0);
        assertFalse(game.music.isPlaying());

        // (0, 60) on the dialog has to be the resume button: after it the pause scene must be
        // gone.
        run.tapDialog(0, 60);

        assertNull(game.getChildScene());
        assertEquals(0, camera.getHUD().getY(), 0);
        assertTrue(game.music.isPlaying());
    }

    @Test
    public void restartCountsAPlayAndBuildsTheLevelAgain() {
        // Read before the tap, so the check is an increase of exactly one from whatever value the
        // key already held.
        int plays = SharedPrefsManager.getInstance().getInt("countPlay 1");

        run.tapDialog(-200, -150);

        assertNotSame(game, run.engine.getScene());
        assertTrue(run.engine.getScene() instanceof GameScene);
        assertEquals(plays + 1, SharedPrefsManager.getInstance().getInt("countPlay 1"));
    }
}
