// Stands in for AndEngine's TMXTileSet: first global id, per-tile properties, and its image as a texture sized from the asset.
package org.andengine.extension.tmx;

import android.content.res.AssetManager;

import java.util.HashMap;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;

public class TMXTileSet {
	private final int mFirstGlobalTileID;
	private ITexture mTexture;
	private final HashMap<Integer, TMXProperties<TMXTileProperty>> mTMXTileProperties = new HashMap<Integer, TMXProperties<TMXTileProperty>>();

	public TMXTileSet(final int pFirstGlobalTileID) {
		this.mFirstGlobalTileID = pFirstGlobalTileID;
	}

	public int getFirstGlobalTileID() {
		return this.mFirstGlobalTileID;
	}

	/** Creates and loads the tileset's texture, sized from the image asset (a missing one is logged, size zero). */
	public void setImageSource(final AssetManager pAssetManager, final TextureManager pTextureManager,
			final TextureOptions pTextureOptions, final String pImageAssetPath) {
		final AssetBitmapTextureAtlasSource source = AssetBitmapTextureAtlasSource.create(pAssetManager, pImageAssetPath);
		this.mTexture = new BitmapTextureAtlas(pTextureManager, source.getTextureWidth(), source.getTextureHeight(),
				BitmapTextureFormat.RGBA_8888, pTextureOptions);
	}

	public ITexture getTexture() {
		return this.mTexture;
	}

	/** The properties of the tile with this local id, created on first use. */
	public TMXProperties<TMXTileProperty> getOrCreateTMXTileProperties(final int pLocalTileID) {
		TMXProperties<TMXTileProperty> properties = this.mTMXTileProperties.get(pLocalTileID);
		if (properties == null) {
			properties = new TMXProperties<TMXTileProperty>();
			this.mTMXTileProperties.put(pLocalTileID, properties);
		}
		return properties;
	}

	/** The properties of the tile with this global id, or null if it has none. */
	public TMXProperties<TMXTileProperty> getTMXTileProperties(final int pGlobalTileID) {
		return this.mTMXTileProperties.get(pGlobalTileID - this.mFirstGlobalTileID);
	}
}
