// Stands in for AndEngine's GLState: nothing is drawn, so enabling dithering has no effect.
package org.andengine.opengl.util;

public class GLState {
	/**
	 * Does nothing here; AndEngine's enables GL_DITHER.
	 */
	public void enableDither() {
	}
}
