// Stands in for AndEngine's BaseGameActivity: creates the engine and the game in the engine's order, runs the engine while resumed.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.IGameInterface;

/**
 * onCreate: {@link #onCreateEngineOptions()}, the engine, {@link #onSetContentView()}, then
 * {@link #onCreateResources}, {@link #onCreateScene} (its scene becomes the engine's), and {@link #onPopulateScene},
 * each step once the previous one's callback is called. The engine ticks between onResume
 * and onPause.
 */
public abstract class BaseGameActivity extends Activity implements IGameInterface {
    protected Engine mEngine;
    private boolean mGameCreated;
    private boolean mResumed;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        EngineOptions engineOptions = onCreateEngineOptions();
        mEngine = new Engine(engineOptions);
        applyEngineOptions(engineOptions);
        onSetContentView();
        // In this stub, the whole chain runs inside onCreate, on the UI thread, for as long as
        // each callback is called synchronously; AndEngine starts it only once the GL surface has
        // been created.
        step(() -> onCreateResources(() -> step(() -> onCreateScene(scene -> {
            mEngine.setScene(scene);
            step(() -> onPopulateScene(scene, () -> {
                mGameCreated = true;
                if (mResumed) mEngine.start();
            }));
        }))));
    }

    private interface Step {
        void run() throws Exception;
    }

    /**
     * Checked exceptions are wrapped and rethrown, so a failing step crashes onCreate; AndEngine's
     * chain catches and logs such failures instead.
     */
    private static void step(Step pStep) {
        try {
            pStep.run();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void applyEngineOptions(EngineOptions pEngineOptions) {
        if (pEngineOptions.isFullscreen()) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(pEngineOptions.getScreenOrientation().mActivityOrientation);
    }

    /** The content view is a plain view standing for the render surface: its touches go to the engine, scaled onto the camera. */
    protected void onSetContentView() {
        View surface = new View(this);
        surface.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_POINTER_DOWN) action = MotionEvent.ACTION_DOWN;
            if (action == MotionEvent.ACTION_POINTER_UP) action = MotionEvent.ACTION_UP;
            int index = event.getActionIndex();
            return mEngine.onTouchSurface(event.getX(index), event.getY(index), action, event.getPointerId(index), v.getWidth(), v.getHeight());
        });
        setContentView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (mGameCreated) mEngine.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        mEngine.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEngine.stop();
    }

    public Engine getEngine() { return mEngine; }

    public TextureManager getTextureManager() { return mEngine.getTextureManager(); }

    public FontManager getFontManager() { return mEngine.getFontManager(); }

    public VertexBufferObjectManager getVertexBufferObjectManager() { return mEngine.getVertexBufferObjectManager(); }

}
