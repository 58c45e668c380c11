// Stands in for AndEngine's ITextureRegion.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/**
 * Declares only size and texture access, of AndEngine's many region methods.
 */
public interface ITextureRegion {
	float getWidth();

	float getHeight();

	ITexture getTexture();

	void setTextureSize(float pWidth, float pHeight);
}
