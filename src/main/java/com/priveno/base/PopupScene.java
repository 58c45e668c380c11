/*
 * Subclasses get the scene underneath at construction, kept in parentScene where they can use or
 * replace it, and report their kind through getPopupType.
 */
package com.priveno.base;

import com.priveno.manager.SceneManager;

import org.andengine.entity.scene.Scene;

/**
 * Base for popups shown over another scene. The scene underneath is kept so a popup can put its
 * touch areas on it or go back to it.
 */
abstract public class PopupScene extends Scene
{
	protected Scene parentScene;

	public PopupScene(Scene parentScene)
	{
		this.parentScene = parentScene;
	}

	public abstract SceneManager.PopupType getPopupType();
}
