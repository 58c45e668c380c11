// Stands in for AndEngine's Engine: keeps the scene and ticks it on the main looper at 60 steps per second.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import java.util.ArrayList;

/**
 * While started, a tick is posted to the main looper every 1/60 s of its clock (under Robolectric: advance the clock,
 * e.g. {@code shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))} runs 60 ticks). Each tick runs the queued
 * {@link #runOnUpdateThread} runnables, the engine's update handlers, the camera (HUD, chase) and the scene, each
 * with 1/60 s elapsed.
 */
public class Engine {
    /**
     * Every tick reports exactly this step, whereas AndEngine's Engine passes the time measured
     * since its previous update.
     */
    private static final float STEP_SECONDS = 1f / 60;

    private final Camera mCamera;
    private Scene mScene;
    private boolean mRunning;
    private long mStartUptimeMillis;
    private long mTicks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<>();
    private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<>();
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    private final TextureManager mTextureManager = new TextureManager();
    private final FontManager mFontManager = new FontManager();
    private final MusicManager mMusicManager;
    private final SoundManager mSoundManager;

    /**
     * Ticks run on the main looper here; AndEngine runs its updates on a separate update thread.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) return;
            mTicks++;
            mHandler.postAtTime(this, mStartUptimeMillis + Math.round((mTicks + 1) * 1000.0 / 60));
            onUpdate(STEP_SECONDS);
        }
    };

    public Engine(EngineOptions pEngineOptions) {
        mCamera = pEngineOptions.getCamera();
        mMusicManager = pEngineOptions.getAudioOptions().needsMusic() ? new MusicManager() : null;
        mSoundManager = pEngineOptions.getAudioOptions().needsSound() ? new SoundManager() : null;
    }

    public Camera getCamera() { return mCamera; }

    public Scene getScene() { return mScene; }

    public void setScene(Scene pScene) { mScene = pScene; }

    public VertexBufferObjectManager getVertexBufferObjectManager() { return mVertexBufferObjectManager; }

    public TextureManager getTextureManager() { return mTextureManager; }

    public FontManager getFontManager() { return mFontManager; }

    public MusicManager getMusicManager() {
        if (mMusicManager == null) throw new IllegalStateException("To enable the MusicManager, check the EngineOptions!");
        return mMusicManager;
    }

    public SoundManager getSoundManager() {
        if (mSoundManager == null) throw new IllegalStateException("To enable the SoundManager, check the EngineOptions!");
        return mSoundManager;
    }

    // ---- ticking ----

    public synchronized void start() {
        if (mRunning) return;
        mRunning = true;
        mStartUptimeMillis = SystemClock.uptimeMillis();
        mTicks = 0;
        mHandler.postAtTime(mTick, mStartUptimeMillis + Math.round(1000.0 / 60));
    }

    public synchronized void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    /** One engine step (the looper calls it while started; a test may also call it directly). */
    public void onUpdate(float pSecondsElapsed) {
        ArrayList<Runnable> runnables;
        synchronized (mUpdateThreadRunnables) {
            runnables = new ArrayList<>(mUpdateThreadRunnables);
            mUpdateThreadRunnables.clear();
        }
        for (Runnable runnable : runnables) runnable.run();
        for (IUpdateHandler handler : new ArrayList<>(mUpdateHandlers)) {
            if (mUpdateHandlers.contains(handler)) handler.onUpdate(pSecondsElapsed);
        }
        mCamera.onUpdate(pSecondsElapsed);
        if (mScene != null) mScene.onUpdate(pSecondsElapsed);
    }

    /** Runs the runnable at the start of the next tick. */
    public void runOnUpdateThread(Runnable pRunnable) {
        synchronized (mUpdateThreadRunnables) {
            mUpdateThreadRunnables.add(pRunnable);
        }
    }

    public void registerUpdateHandler(IUpdateHandler pUpdateHandler) { mUpdateHandlers.add(pUpdateHandler); }

    public boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler) { return mUpdateHandlers.remove(pUpdateHandler); }

    // ---- touch ----

    /** A touch in scene coordinates (y up): the camera's HUD gets it first, then the scene. */
    public boolean onTouchScene(TouchEvent pSceneTouchEvent) {
        if (mCamera.hasHUD() && mCamera.getHUD().onSceneTouchEvent(pSceneTouchEvent)) return true;
        return mScene != null && mScene.onSceneTouchEvent(pSceneTouchEvent);
    }

    /** A touch on the surface in pixels (origin top left, y down) of a surface of the given size, mapped onto the camera's view. */
    public boolean onTouchSurface(float pSurfaceX, float pSurfaceY, int pAction, int pPointerID, float pSurfaceWidth, float pSurfaceHeight) {
        float x = mCamera.getXMin() + pSurfaceX / pSurfaceWidth * mCamera.getWidth();
        float y = mCamera.getYMin() + (1 - pSurfaceY / pSurfaceHeight) * mCamera.getHeight();
        return onTouchScene(new TouchEvent(x, y, pAction, pPointerID));
    }
}
