// Stands in for AndEngine's BitmapTextureAtlas: no pixels or GL texture, so loading and unloading have nothing to do.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;

public class BitmapTextureAtlas implements ITexture {
	/**
	 * Every argument is dropped here; AndEngine's atlas sets up a texture of this size and format.
	 */
	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight,
			final BitmapTextureFormat pBitmapTextureFormat, final TextureOptions pTextureOptions) {
	}

	public void load() {
	}

	@Override
	public void unload() {
	}
}
