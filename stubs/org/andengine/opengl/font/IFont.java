// Stands in for AndEngine's IFont: what Text needs to size its lines.
package org.andengine.opengl.font;

public interface IFont {
	float getLineHeight();

	/** Horizontal advance of one character, in pixels. */
	float getLetterAdvance(char pCharacter);
}
