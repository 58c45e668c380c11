// Stands in for AndEngine's ITiledTextureRegion: getWidth()/getHeight() give one tile's size.
package org.andengine.opengl.texture.region;

/**
 * Lacks AndEngine's current-tile index and per-tile regions.
 */
public interface ITiledTextureRegion extends ITextureRegion {
	int getTileCount();
}
