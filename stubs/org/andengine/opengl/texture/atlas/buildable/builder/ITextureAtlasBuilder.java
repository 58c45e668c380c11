// Stands in for AndEngine's ITextureAtlasBuilder.
package org.andengine.opengl.texture.atlas.buildable.builder;

/**
 * Declares no build method, unlike AndEngine's.
 */
public interface ITextureAtlasBuilder<S, A> {
	public static class TextureAtlasBuilderException extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
