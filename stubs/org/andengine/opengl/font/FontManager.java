// Stands in for AndEngine's FontManager: keeps the fonts created through FontFactory.
package org.andengine.opengl.font;

import java.util.ArrayList;

public class FontManager {
	private final ArrayList<IFont> mFontsManaged = new ArrayList<IFont>();

	public synchronized void loadFont(final IFont pFont) {
		this.mFontsManaged.add(pFont);
	}
}
