package com.priveno.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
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

/** The game-over dialog reached by dying on level 1 and skipping the revive: restart and level select. */
@RunWith(RobolectricTestRunner.class)
public class GameOverSceneTest {
    private Engine engine;
    private Camera camera;
    private GameScene game;

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static SharedPrefsManager prefs() {
        return SharedPrefsManager.getInstance();
    }

    private void tapAt(float x, float y) {
        engine.onTouchScene(TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN));
        engine.onTouchScene(TouchEvent.obtain(x, y, TouchEvent.ACTION_UP));
        idle(100);
    }

    /** Presses a dialog button, placed relative to the camera centre. */
    private void tap(float dx, float dy) {
        tapAt(camera.getCenterX() + dx, camera.getCenterY() + dy);
    }

    /** Other classes find the ads and the character as a new process has them. */
    @After
    public void leaveAsFound() {
        MobileAds.testNoFill(false);
        BinoResourcesManager.getInstance().currentCharacterIndex = 0;
    }

    @Before
    public void freshProcess() {
        MobileAds.testNoFill(false);
        BinoResourcesManager.getInstance().currentCharacterIndex = 0;
        BinoResourcesManager.getInstance().checkpointReached = false;
        RemoteConfigManager.characterList.clear();
        prefs().putInt("skipNewBooster", 4);
    }

    private void startLevelOne() {
        engine = Robolectric.buildActivity(GameActivity.class).setup().get().getEngine();
        camera = engine.getCamera();
        idle(1000);
        SceneManager.getInstance().loadGameScene(engine, 1);
    }

    /** The player falls out of the world and skips the revive offer. */
    private void dieAndSkip() {
        idle(4500);
        game = (GameScene) engine.getScene();
        Body body = game.player.getBody();
        body.setTransform(body.getPosition().x, -3, 0);
        idle(2000);
        tap(120, -150);
        idle(500);
        assertTrue(game.getChildScene() instanceof GameOverScene);
    }

    @Test
    public void restartBuildsTheLevelAgainAndCountsAPlay() {
        startLevelOne();
        dieAndSkip();

        tap(0, 40);

        assertNotSame(game, engine.getScene());
        assertEquals(1, ((GameScene) engine.getScene()).currentLevel);
        assertEquals(1, prefs().getInt("countPlay 1"));
        assertEquals(1, prefs().getInt("timeRevive"));
    }

    @Test
    public void selectLevelOpensTheMapWhereStartingALevelCountsItsPlays() {
        startLevelOne();
        dieAndSkip();

        tap(-100, -150);
        assertTrue(SceneManager.getInstance().getCurrentScene() instanceof LevelSelectScene);

        prefs().putInt("countPlay 1", 2);
        tapAt(300, 620);
        idle(500);
        assertEquals(1, ((GameScene) engine.getScene()).currentLevel);
        assertEquals(3, prefs().getInt("countPlay 1"));
    }

    /** A change of character resets the count; the same one again grows it from the character the last play saved. */
    @Test
    public void playsInARowCountOnlyWithTheSameCharacter() {
        prefs().putInt("status_sku_1", 1);
        prefs().putInt("consecutive_play_count", 2);
        BinoResourcesManager.getInstance().currentCharacterIndex = 1;
        startLevelOne();
        dieAndSkip();
        assertEquals(0, prefs().getInt("consecutive_play_count"));

        tap(0, 40);
        dieAndSkip();
        assertEquals(1, prefs().getInt("consecutive_play_count"));
    }
}
