// Stands in for AndEngine's EngineOptions: camera, orientation, resolution policy and audio wishes.
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;

public class EngineOptions {
    private final boolean mFullscreen;
    private final ScreenOrientation mScreenOrientation;
    private final Camera mCamera;
    private final AudioOptions mAudioOptions = new AudioOptions();

    /**
     * pResolutionPolicy is ignored here; AndEngine's EngineOptions keeps it and returns it from
     * getResolutionPolicy().
     */
    public EngineOptions(boolean pFullscreen, ScreenOrientation pScreenOrientation, IResolutionPolicy pResolutionPolicy, Camera pCamera) {
        mFullscreen = pFullscreen;
        mScreenOrientation = pScreenOrientation;
        mCamera = pCamera;
    }

    public boolean isFullscreen() { return mFullscreen; }

    public ScreenOrientation getScreenOrientation() { return mScreenOrientation; }

    public Camera getCamera() { return mCamera; }

    public AudioOptions getAudioOptions() { return mAudioOptions; }
}
