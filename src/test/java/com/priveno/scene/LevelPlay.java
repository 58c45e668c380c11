/*
 * Base for the level tests. It resets the install before each test, starts the game through
 * GameRun and hands subclasses the activity, engine, camera, scene and resources manager, plus
 * helpers for touches and for moving the player's body. load or play must run first, because every
 * helper reads the engine, camera or scene that they store.
 */
package com.priveno.scene;

import static com.priveno.jungleboyadventure.GameRun.idle;

import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.jungleboyadventure.GameRun;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.SceneManager;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;
import org.junit.Before;

/**
 * Plays levels through GameScene as SceneManager builds it: HUD touches in camera coordinates,
 * the player's body placed where a fast approach is needed, physics and contacts doing the rest.
 */
abstract class LevelPlay {
    // HUD spots as createHUD lays them out: the d-pad halves, the crouch area under it, and the
    // two halves of the action pad (430 x 250 at 1040,160, turned by -45 degrees).
    static final float RIGHT_X = 300, LEFT_X = 60, PAD_Y = 200, CROUCH_X = 150, CROUCH_Y = 30;
    static final float SHOOT_X = 964, SHOOT_Y = 84, JUMP_X = 1116, JUMP_Y = 236;
    /**
     * Player y on the ground, used with place on the test levels.
     */
    static final float GROUND_Y = 114;

    GameRun run;
    GameActivity activity;
    Engine engine;
    Camera camera;
    GameScene game;
    final BinoResourcesManager rm = BinoResourcesManager.getInstance();

    @Before
    public void freshInstall() {
        GameRun.freshInstall();
    }

    private void launch() {
        run = new GameRun();
        activity = run.activity;
        engine = run.engine;
        camera = engine.getCamera();
    }

    /** Starts the game and loads the level as the map does. */
    void load(int level) {
        launch();
        SceneManager.getInstance().loadGameScene(engine, level);
        game = (GameScene) engine.getScene();
    }

    /** Loads the level and waits out the loading and countdown scenes. */
    void play(int level, boolean boosterOffer) {
        launch();
        game = run.play(level, boosterOffer);
    }
    void touch(float hudX, float hudY, int action) {
        // HUD positions are offset by the camera's lower corner, so the same spot works wherever
        // the camera has scrolled.
        engine.onTouchScene(TouchEvent.obtain(camera.getXMin() + hudX, camera.getYMin() + hudY, action));
    }

    void press(float hudX, float hudY, long ms) {
        touch(hudX, hudY, TouchEvent.ACTION_DOWN);
        idle(ms);
        touch(hudX, hudY, TouchEvent.ACTION_UP);
        // The 100 ms after release lets the up event take effect before the next step.
        idle(100);
    }

    /** Moves the player's body as the game's own teleports do, then lets it settle. */
    void place(float x, float y) {
        // Pixels divided by 32 give physics units; the body's angle is reset to 0.
        game.player.getBody().setTransform(x / 32f, y / 32f, 0);
        idle(300);
    }
}
