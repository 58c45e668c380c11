// Stands in for AndEngine's FontUtils.
package org.andengine.opengl.font;

/**
 * Sums advances only, without AndEngine's kerning.
 */
public class FontUtils {
	public static float measureText(final IFont pFont, final CharSequence pText) {
		float width = 0;
		for (int i = 0; i < pText.length(); i++) {
			width += pFont.getLetterAdvance(pText.charAt(i));
		}
		return width;
	}
}
