/*
 * Wraps one launch of GameActivity under Robolectric: the constructor runs the activity through
 * setup and then gives it 3 seconds of looper time. Every input helper sends touch events straight
 * to the engine's scene and then advances the main looper, so the game's reactions have run before
 * the caller checks. Static helpers set outside state before a launch (freshInstall, offer,
 * lastOpenedYesterday) and read preferences afterwards (pgp, lvp, coins, inAppBilling). Time moves
 * only when idle is called, so tests that wait for timers ask for the milliseconds they need.
 */
package com.priveno.jungleboyadventure;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.badlogic.gdx.physics.box2d.Body;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.RemoteConfigManager;
import com.priveno.manager.SceneManager;
import com.priveno.manager.SharedPrefsManager;
import com.priveno.scene.GameScene;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import util.LevelPrefUtil;
import util.PlayGamesPrefUtil;

/**
 * The game launched as Android launches it, driven as a player does: engine time passes, taps land
 * in scene coordinates.
 */
public class GameRun {
    /**
     * Kept so tests can pause, stop, restart, resume and destroy the activity to act out leaving
     * and coming back.
     */
    public final ActivityController<GameActivity> controller;
    public final GameActivity activity;
    public final Engine engine;

    /** The outside services as a fresh install finds them, and the game's process new. */
    public static void freshInstall() {
        BillingClient.testReset();
        FirebaseRemoteConfig.testReset();
        // With false passed, ads are filled, which the ad tests rely on.
        MobileAds.testNoFill(false);
        // BinoResourcesManager and RemoteConfigManager hold state in a singleton and static
        // fields. Resetting the character index, the scene references, the checkpoint and shield
        // flags and the character list keeps one test's choices out of the next.
        BinoResourcesManager rm = BinoResourcesManager.getInstance();
        rm.currentCharacterIndex = 0;
        rm.storeScene = null;
        rm.gameScene = null;
        rm.checkpointReached = false;
        rm.isBoosterShield = false;
        RemoteConfigManager.characterList.clear();
    }

    /** The billing service offers the product at $1.99. */
    public static void offer(String sku) {
        BillingClient.testAddProduct(new ProductDetails(sku, BillingClient.ProductType.INAPP,
                new ProductDetails.OneTimePurchaseOfferDetails("$1.99", 1990000, "USD"), null));
    }

    /** The last session was yesterday: the next launch is the first of a new day. */
    public static void lastOpenedYesterday() {
        // Yesterday is now minus 24 × 3600 × 1000 ms, written in the dd/MM/yyyy form the game
        // stores dates in.
        SharedPrefsManager.getInstance().putString("last_open_date", new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L)));
    }

    public GameRun() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        engine = activity.getEngine();
        // Three seconds of looper time lets the startup's delayed work finish, so callers can use
        // screen() at once, for example casting it to MainMenuScene.
        idle(3000);
    }

    public static void idle(long millis) {
        // Runs every main-looper task that falls due within the span, moving the clock forward by
        // that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public void tap(float x, float y) {
        engine.onTouchScene(TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN));
        // A tap is a DOWN and an UP at the same point with no move between them, followed by half
        // a second for the reaction.
        engine.onTouchScene(TouchEvent.obtain(x, y, TouchEvent.ACTION_UP));
        idle(500);
    }

    /** Taps the spot given as {x, y}. */
    public void tap(float[] at) {
        tap(at[0], at[1]);
    }

    /** Taps a dialog button placed relative to the camera centre. */
    public void tapDialog(float dx, float dy) {
        Camera camera = engine.getCamera();
        // Dialogs are placed relative to the camera centre, so the same offsets work wherever the
        // camera stands, for example in a scrolled level.
        tap(camera.getCenterX() + dx, camera.getCenterY() + dy);
    }

    public void drag(float fromX, float toX, float y) {
        engine.onTouchScene(TouchEvent.obtain(fromX, y, TouchEvent.ACTION_DOWN));
        // A single MOVE jumps straight to toX, with no points in between.
        engine.onTouchScene(TouchEvent.obtain(toX, y, TouchEvent.ACTION_MOVE));
        engine.onTouchScene(TouchEvent.obtain(toX, y, TouchEvent.ACTION_UP));
        idle(500);
    }

    /** Starts the level as the map does and waits out the loading and countdown scenes. */
    public GameScene play(int level, boolean boosterOffer) {
        // Writing 4 under skipNewBooster keeps the booster offer away when boosterOffer is false;
        // when it is true, the key is left as it was.
        if (!boosterOffer) SharedPrefsManager.getInstance().putInt("skipNewBooster", 4);
        SceneManager.getInstance().loadGameScene(engine, level);
        // 4.5 seconds covers the loading and countdown scenes. The cast throws if the engine is
        // showing something other than a GameScene by then.
        idle(4500);
        return (GameScene) engine.getScene();
    }

    /** The player falls out of the world: the revive offer or game over follows. */
    public static void fallOut(GameScene game) {
        Body body = game.player.getBody();
        // Moves the body to y = -3 in physics units with zero rotation, keeping its x. The 2
        // seconds give the game time to notice the fall and open its dialog.
        body.setTransform(body.getPosition().x, -3, 0);
        idle(2000);
    }

    /** The screen the scene manager shows: menu, map or game. */
    public Scene screen() {
        // This can differ from engine.getScene(), which front() and texts() use.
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
        // An invisible entity hides its whole subtree, so its children are not visited.
        if (!entity.isVisible()) return;
        if (entity instanceof Text) texts.add(((Text) entity).getText().toString());
        for (int i = 0; i < entity.getChildCount(); i++) addTexts(entity.getChildByIndex(i), texts);
    }

    /** Whether the banner, laid over the game's surface, is shown. */
    public boolean bannerShown() {
        return bannerShown(activity.findViewById(android.R.id.content));
    }

    private static boolean bannerShown(View view) {
        // isShown is true only if the view and every ancestor are visible and attached. The search
        // stops at the first AdView found.
        if (view instanceof AdView) return view.isShown();
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (bannerShown(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    public static PlayGamesPrefUtil pgp() {
        return PlayGamesPrefUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    public static LevelPrefUtil lvp() {
        return LevelPrefUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Where the store keeps the items bought until the level applies them. */
    public static SharedPreferences inAppBilling() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("in_app_billing_prefs", Context.MODE_PRIVATE);
    }

    public int coins() {
        // Coins live in the Play Games preferences under coinsCollectedGP; setCoins writes that
        // same key.
        return pgp().getInt("coinsCollectedGP", 0);
    }

    public static void setCoins(int coins) {
        pgp().edit().putInt("coinsCollectedGP", coins).apply();
    }
}
