package com.priveno.scene;

import org.andengine.entity.scene.Scene;

/**
 * Overlay listing the studio's other games. The scene that opens it is told when it closes.
 */
public class MoreGameScene extends Scene {

    public interface MoreGameSceneListener {
        void onMoreGameSceneClosed();
    }
}
