// Stands in for AndEngine's BitmapTextureFormat.
package org.andengine.opengl.texture.bitmap;

public enum BitmapTextureFormat {
	RGBA_8888, RGB_565, RGBA_4444
}
