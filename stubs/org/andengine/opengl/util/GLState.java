// Stands in for AndEngine's GLState: nothing is drawn, the dither flag is only kept.
package org.andengine.opengl.util;

public class GLState {
	private boolean mDitherEnabled;

	public boolean enableDither() {
		final boolean changed = !this.mDitherEnabled;
		this.mDitherEnabled = true;
		return changed;
	}
}
