// Stands in for AndEngine's TextureOptions (filtering and wrapping belong to the renderer, which is not rebuilt).
package org.andengine.opengl.texture;

public class TextureOptions {
	/**
	 * All three options behave alike here; AndEngine's differ in their GL filter and wrap
	 * settings.
	 */
	public static final TextureOptions NEAREST = new TextureOptions();
	public static final TextureOptions BILINEAR = new TextureOptions();
	public static final TextureOptions REPEATING_BILINEAR = new TextureOptions();
	public static final TextureOptions DEFAULT = NEAREST;
}
