/*
 * Serves as the base for game scenes. Each constructor copies the engine, activity, camera and
 * vertex buffer manager from the shared resources singleton and then calls the subclass's
 * createScene. createScene runs inside the base constructor, before the subclass's own field
 * initialisers. Scene setup must therefore rely only on these inherited references. Attaching or
 * clearing a child scene also writes the active scene's simple class name to the activity as its
 * current position.
 */
package com.priveno.base;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;

import com.priveno.manager.BinoResourcesManager;
import com.priveno.manager.SceneManager;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.BoundCamera;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

abstract public class BaseScene extends Scene
{
	// ==========================================================
	// Fields
	// ==========================================================

	private String                 LOG_TAG = "SBG.BaseScene.";
	protected Engine               engine;
	protected Activity             activity;
	protected BoundCamera          camera;
	protected BinoResourcesManager resourcesManager;
	protected VertexBufferObjectManager vbom;

	// ==========================================================
	// Constructor
	// ==========================================================

	public BaseScene()
	{
		// These are copies of the singleton's references taken at construction time, so any of
		// them not yet set on the singleton stays null in this scene.
		resourcesManager = BinoResourcesManager.getInstance();
		engine = resourcesManager.engine;
		activity = resourcesManager.activity;
		vbom = resourcesManager.vbom;
		camera = resourcesManager.camera;
        // Appends the concrete subclass name, giving a tag such as "SBG.BaseScene.GameScene", so
        // each scene logs under its own tag.
        LOG_TAG += this.getClass().getSimpleName();
		createScene();
	}

	public BaseScene(int layerCount) {
		resourcesManager = BinoResourcesManager.getInstance();
		engine = resourcesManager.engine;
		activity = resourcesManager.activity;
		vbom = resourcesManager.vbom;
		camera = resourcesManager.camera;
        LOG_TAG += this.getClass().getSimpleName();
		createScene();
	}

	// ==========================================================
	// Abstract Methods
	// ==========================================================

	public abstract void createScene();

	public abstract void onBackKeyPressed();

	public abstract SceneManager.SceneType getSceneType();

	public abstract void disposeScene();

	public abstract boolean onKeyPressed(int pKeyCode, KeyEvent pEvent);

	@Override
	public void clearChildScene() {
		Log.d(LOG_TAG, "clearChildScene : " + this.getClass().getSimpleName());
		super.clearChildScene();
        // Once the child is cleared, the position goes back to this parent scene's name.
        resourcesManager.activity.currentPosition = this.getClass().getSimpleName();
	}

	@Override
	public void setChildScene(Scene pChildScene) {
		Log.d(LOG_TAG, "setChildScene parent & child: " + this.getClass().getSimpleName() + " & " + pChildScene.getClass().getSimpleName());
        // The position names the child before the child is attached.
        resourcesManager.activity.currentPosition = pChildScene.getClass().getSimpleName();
        super.setChildScene(pChildScene);
	}
}
