/*
 * Starts level 1 through GameRun, drops the player out of the world and skips the revive with a
 * dialog tap. It then checks what the game-over dialog's buttons do and what a death saves. The
 * helpers must run in order: startLevelOne sets run and game, and dieAndSkip uses both.
 */
package com.priveno.scene;

import static com.priveno.jungleboyadventure.GameRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.priveno.jungleboyadventure.GameRun;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.SceneManager;
import com.priveno.manager.SharedPrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game-over dialog reached by dying on level 1 and skipping the revive: restart and level select. */
@RunWith(RobolectricTestRunner.class)
public class GameOverSceneTest {
    private GameRun run;
    private GameScene game;

    private static SharedPrefsManager prefs() {
        return SharedPrefsManager.getInstance();
    }

    @Before
    public void freshInstall() {
        GameRun.freshInstall();
    }

    private void startLevelOne() {
        run = new GameRun();
        game = run.play(1, false);
    }

    /** The player falls out of the world and skips the revive offer. */
    private void dieAndSkip() {
        GameRun.fallOut(game);
        run.tapDialog(120, -150);
        assertTrue(game.getChildScene() instanceof GameOverScene);
    }

    @Test
    public void restartBuildsTheLevelAgainAndCountsAPlay() {
        startLevelOne();
        dieAndSkip();

        run.tapDialog(0, 40);

        // A restart builds a new GameScene, so the engine's scene is a different object yet still
        // on level 1. One death and restart leave countPlay 1 and timeRevive at 1.
        assertNotSame(game, run.engine.getScene());
        assertEquals(1, ((GameScene) run.engine.getScene()).currentLevel);
        assertEquals(1, prefs().getInt("countPlay 1"));
        assertEquals(1, prefs().getInt("timeRevive"));
    }

    /** The map comes back with the camera where the map needs it: its level tiles answer taps. */
    @Test
    public void selectLevelOpensAWorkingMap() {
        startLevelOne();
        dieAndSkip();

        run.tapDialog(-100, -150);
        assertTrue(run.screen() instanceof LevelSelectScene);

        // This tap on the map starts level 1 only if the map came back with its camera where its
        // tiles expect it.
        run.tap(300, 620);
        assertEquals(1, ((GameScene) run.engine.getScene()).currentLevel);
    }

    /** A change of character resets the count; the same one again grows it from the character the last play saved. */
    @Test
    public void playsInARowCountOnlyWithTheSameCharacter() {
        prefs().putInt("status_sku_1", 1);
        prefs().putInt("consecutive_play_count", 2);
        BinoResourcesManager.getInstance().currentCharacterIndex = 1;
        startLevelOne();
        dieAndSkip();
        // Playing as index 1 after a different saved character resets the count of 2 to 0 at this
        // death.
        assertEquals(0, prefs().getInt("consecutive_play_count"));

        run.tapDialog(0, 40);
        // The restart went through the dialog rather than play, so the 4.5 seconds for loading and
        // countdown are waited out here, and game is re-read from the engine.
        idle(4500);
        game = (GameScene) run.engine.getScene();
        dieAndSkip();
        // A second death with the same character grows the count from 0 to 1.
        assertEquals(1, prefs().getInt("consecutive_play_count"));
    }
}
