/*
 * Drives every scene change through one sequence: unload the current scene and its graphics, load
 * the graphics the new scene needs, build that scene, then make it both current and the engine's
 * scene. The order matters because each new scene is built from graphics in BinoResourcesManager,
 * which must already be loaded when its constructor runs. The character popup is not a scene
 * change: it is layered over a scene as a child scene, and its graphics are released on the way
 * back to the menu.
 */
package com.priveno.manager;

import com.priveno.base.BaseScene;
import com.priveno.extras.PopupScene;
import com.priveno.scene.GameScene;
import com.priveno.scene.LevelSelectScene;
import com.priveno.scene.MainMenuScene;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

/**
 * Switches between the menu, the level map and the game. Every load first releases the scene
 * that is current and its graphics, since not every caller does so itself.
 */
public class SceneManager {
    public enum SceneType {
        SCENE_MENU, SCENE_LEVEL_SELECT, SCENE_GAME
    }

    public enum PopupType {
        POPUP_LEVEL_COMPLETE, POPUP_SUGGEST_REWARD
    }

    /**
     * Built eagerly when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final SceneManager INSTANCE = new SceneManager();

    /**
     * Shown by a new GameScene while its level finishes loading; built once per activity.
     */
    public Scene loadingScene;
    /**
     * Null until the first load, and again from the start of unloadCurrentScene until the next
     * setScene.
     */
    private BaseScene currentScene;
    private final BinoResourcesManager resourcesManager = BinoResourcesManager.getInstance();

    public static SceneManager getInstance() {
        return INSTANCE;
    }

    public BaseScene getCurrentScene() {
        return currentScene;
    }

    /**
     * Needs the loading screen graphics (BinoResourcesManager.loadLoadingScreen).
     */
    public void createLoadingScene() {
        loadingScene = new Scene();
        // Spans 1200 x 704 around its centre at (600, 352), so it covers the whole screen area
        // from (0, 0) to (1200, 704).
        loadingScene.attachChild(new Sprite(600, 352, 1200, 704, resourcesManager.load_screen_region, resourcesManager.vbom));
        loadingScene.attachChild(new Text(600, 352, resourcesManager.fontLoad, "Loading...", resourcesManager.vbom));
    }

    public void loadMenuScene(Engine engine) {
        unloadCurrentScene();
        resourcesManager.loadMainMenuGraphics();
        setScene(engine, new MainMenuScene());
    }

    /**
     * The character popup is closed: its graphics go too.
     */
    public void loadMenuSceneFromPopup(Engine engine) {
        // Released before loadMenuScene, which releases only the scene's own graphics and not the
        // popup's.
        resourcesManager.unloadCharacterGraphics();
        loadMenuScene(engine);
    }

    public void loadLevelSelectScene(Engine engine) {
        unloadCurrentScene();
        resourcesManager.loadLevelSelectGraphics();
        setScene(engine, new LevelSelectScene());
    }

    public void loadGameScene(Engine engine, int level) {
        unloadCurrentScene();
        // Stored before the graphics and the scene are built, so both can read which level is
        // loading.
        resourcesManager.currentLevelForLoading = level;
        resourcesManager.loadGameGraphics(level);
        setScene(engine, new GameScene(level));
    }

    public void restartGameScene(Engine engine, int level) {
        // Replays the full unload and load sequence, so the level starts over from fresh graphics.
        loadGameScene(engine, level);
    }

    /**
     * Opens the character offer over the given scene.
     */
    public void showPopupScene(Scene parentScene) {
        // The offer's ways out leave the level, so its checkpoint never starts another level.
        resourcesManager.checkpointReached = false;
        // Loaded before PopupScene is constructed, because the popup is built from these graphics.
        resourcesManager.loadCharacterGraphics();
        // In AndEngine's setChildScene the flags are modal draw, update and touch: the parent
        // stays drawn but stops updating and receives no touches while the popup is open.
        parentScene.setChildScene(new PopupScene(resourcesManager.camera, resourcesManager, resourcesManager.vbom,
                parentScene, resourcesManager.engine, PopupScene.POPUP_TYPE_CHARACTER), false, true, true);
    }

    private void setScene(Engine engine, BaseScene scene) {
        // Recorded before the engine switches, so getCurrentScene already returns the new scene
        // when the engine shows it.
        currentScene = scene;
        engine.setScene(scene);
    }

    private void unloadCurrentScene() {
        BaseScene scene = currentScene;
        // Cleared before disposal, so the scene being torn down is never reported as current.
        currentScene = null;
        if (scene == null) return;
        scene.disposeScene();
        // There is no default branch, so any other scene type is only disposed and keeps its
        // graphics.
        switch (scene.getSceneType()) {
            case SCENE_MENU:
                resourcesManager.unloadScene(scene);
                resourcesManager.unLoadMainMenuGraphics();
                break;
            case SCENE_LEVEL_SELECT:
                // Drops the manager's reference to the level map so the map is not kept alive
                // after it is released.
                resourcesManager.lvlSelectScene = null;
                resourcesManager.unloadScene(scene);
                resourcesManager.unLoadLevelSelectGraphics();
                break;
            case SCENE_GAME:
                // A game scene already unloaded by the caller has no children left; unloading it
                // twice would dispose its physics world twice.
                if (scene.getChildCount() > 0) {
                    ((GameScene) scene).unloadScene();
                }
                // Game graphics are released even when the caller already unloaded the scene
                // itself.
                resourcesManager.unLoadGameGraphics();
                break;
        }
    }
}
