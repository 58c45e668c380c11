package com.priveno.jungleboyadventure;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SceneManager;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import util.PlayGamesPrefUtil;

/**
 * The game launched as Android launches it, driven as a player does: engine time passes, taps land
 * in scene coordinates.
 */
public class GameRun {
    public final ActivityController<GameActivity> controller;
    public final GameActivity activity;
    public final Engine engine;

    /** The outside services as a fresh install finds them, and the game's process new. */
    public static void freshInstall() {
        BillingClient.testReset();
        FirebaseRemoteConfig.testReset();
        MobileAds.testNoFill(false);
        BinoResourcesManager.getInstance().currentCharacterIndex = 0;
        BinoResourcesManager.getInstance().storeScene = null;
        BinoResourcesManager.getInstance().gameScene = null;
        RemoteConfigManager.characterList.clear();
    }

    public GameRun() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        engine = activity.getEngine();
        idle(3000);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public void tap(float x, float y) {
        engine.onTouchScene(TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN));
        engine.onTouchScene(TouchEvent.obtain(x, y, TouchEvent.ACTION_UP));
        idle(500);
    }

    public void drag(float fromX, float toX, float y) {
        engine.onTouchScene(TouchEvent.obtain(fromX, y, TouchEvent.ACTION_DOWN));
        engine.onTouchScene(TouchEvent.obtain(toX, y, TouchEvent.ACTION_MOVE));
        engine.onTouchScene(TouchEvent.obtain(toX, y, TouchEvent.ACTION_UP));
        idle(500);
    }

    /** The screen the scene manager shows: menu, map or game. */
    public Scene screen() {
        return SceneManager.getInstance().getCurrentScene();
    }

    /** The scene in front: the deepest child scene of the screen. */
    public Scene front() {
        Scene scene = engine.getScene();
        while (scene.getChildScene() != null) scene = scene.getChildScene();
        return scene;
    }

    /** Every visible text on the screen, child scenes included. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Scene scene = engine.getScene(); scene != null; scene = scene.getChildScene()) addTexts(scene, texts);
        return texts;
    }

    private static void addTexts(IEntity entity, List<String> texts) {
        if (!entity.isVisible()) return;
        if (entity instanceof Text) texts.add(((Text) entity).getText().toString());
        for (int i = 0; i < entity.getChildCount(); i++) addTexts(entity.getChildByIndex(i), texts);
    }

    public int coins() {
        return PlayGamesPrefUtil.getInstance(activity).getInt("coinsCollectedGP", 0);
    }

    public void setCoins(int coins) {
        PlayGamesPrefUtil.getInstance(activity).edit().putInt("coinsCollectedGP", coins).apply();
    }
}
