// Stands in for AndEngine's BlackPawnTextureAtlasBuilder: packing is the renderer's and is not done, so the spacings go unused.
package org.andengine.opengl.texture.atlas.buildable.builder;

public class BlackPawnTextureAtlasBuilder<S, A> implements ITextureAtlasBuilder<S, A> {
	/**
	 * Ignores all three spacings; AndEngine's builder applies them when packing sources.
	 */
	public BlackPawnTextureAtlasBuilder(final int pTextureAtlasBorderSpacing, final int pTextureAtlasSourceSpacing,
			final int pTextureAtlasSourcePadding) {
	}
}
