package com.priveno.scene;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.priveno.jungleboyadventure.GameActivity;
import com.priveno.manager.SceneManager;

import java.time.Duration;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseSceneTest {

    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    static void tap(Engine engine, float x, float y) {
        engine.onTouchScene(TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN));
        engine.onTouchScene(TouchEvent.obtain(x, y, TouchEvent.ACTION_UP));
        idle(100);
    }

    static void dump(String tag, Engine engine) {
        Scene s = engine.getScene();
        StringBuilder b = new StringBuilder(tag + " " + s.getClass().getSimpleName());
        for (Scene c = s.getChildScene(); c != null; c = c.getChildScene()) b.append(" > ").append(c.getClass().getSimpleName());
        Camera cam = engine.getCamera();
        b.append(" cam ").append(cam.getCenterX()).append(",").append(cam.getCenterY()).append(" hud ").append(cam.getHUD() == null ? "null" : String.valueOf(cam.getHUD().getY()));
        System.out.println(b);
    }

    @Test
    public void explore() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle(1000);
        Engine engine = activity.getEngine();
        dump("menu", engine);
        SceneManager.getInstance().loadGameScene(engine, 1);
        idle(500);
        dump("game0.5", engine);
        idle(4000);
        dump("game4.5", engine);
        Camera cam = engine.getCamera();
        tap(engine, cam.getCenterX(), cam.getCenterY() - 190);
        dump("nothanks", engine);
        GameScene g = (GameScene) engine.getScene();
        System.out.println("music " + g.music + " playing " + (g.music != null && g.music.isPlaying()));
        tap(engine, cam.getXMin() + 80, cam.getYMin() + 650);
        dump("paused", engine);
        System.out.println("music playing " + (g.music != null && g.music.isPlaying()));
        tap(engine, cam.getCenterX(), cam.getCenterY() + 60);
        dump("resumed", engine);
        System.out.println("music playing " + (g.music != null && g.music.isPlaying()));
    }
}
