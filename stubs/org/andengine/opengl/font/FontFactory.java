// Stands in for AndEngine's FontFactory: checks the font asset exists and keeps the size and stroke for measuring.
package org.andengine.opengl.font;

import android.content.res.AssetManager;

import java.io.IOException;

import org.andengine.opengl.texture.ITexture;

public class FontFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		if (pAssetBasePath.endsWith("/") || pAssetBasePath.length() == 0) {
			sAssetBasePath = pAssetBasePath;
		} else {
			throw new IllegalArgumentException("pAssetBasePath must end with '/' or be length zero.");
		}
	}

	public static Font createStrokeFromAsset(final FontManager pFontManager, final ITexture pTexture,
			final AssetManager pAssetManager, final String pAssetPath, final float pSize, final boolean pAntiAlias,
			final int pColor, final float pStrokeWidth, final int pStrokeColor) {
		final String path = sAssetBasePath + pAssetPath;
		try { // only its presence matters: glyphs are not rasterised
			pAssetManager.open(path).close();
		} catch (final IOException e) {
			throw new RuntimeException("Font asset not found " + path, e);
		}
		// The font manager, texture, anti-alias flag and both colours are ignored; AndEngine
		// builds a StrokeFont that uses them.
		return new Font(pSize, pStrokeWidth);
	}
}
