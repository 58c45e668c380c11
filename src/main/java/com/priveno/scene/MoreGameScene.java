/*
 * Only holds the listener interface; the class has no state.
 */
package com.priveno.scene;

/**
 * The more-games overlay's listener: the scene that opens the overlay is told when it closes.
 */
public class MoreGameScene {

    public interface MoreGameSceneListener {
        void onMoreGameSceneClosed();
    }
}
