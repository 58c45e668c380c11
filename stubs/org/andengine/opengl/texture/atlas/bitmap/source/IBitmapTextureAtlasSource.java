// Stands in for AndEngine's IBitmapTextureAtlasSource (a type argument of the atlas builder only).
package org.andengine.opengl.texture.atlas.bitmap.source;

/**
 * Declares none of AndEngine's methods, such as onLoadBitmap.
 */
public interface IBitmapTextureAtlasSource {
}
