// Stands in for AndEngine's Font: no glyphs are rendered; a line is the font size plus its stroke high, each char advances a fixed share of the size.
package org.andengine.opengl.font;

public class Font implements IFont {
	private static final float ADVANCE_PER_SIZE = 0.6f;

	private final float mSize;
	private final float mStrokeWidth;

	public Font(final float pSize, final float pStrokeWidth) {
		this.mSize = pSize;
		this.mStrokeWidth = pStrokeWidth;
	}

	@Override
	public float getLineHeight() {
		return this.mSize + 2 * this.mStrokeWidth;
	}

	@Override
	public float getLetterAdvance(final char pCharacter) {
		return pCharacter == '\n' ? 0 : this.mSize * ADVANCE_PER_SIZE + this.mStrokeWidth;
	}

	/**
	 * Does nothing here; AndEngine's Font.load loads its texture and hands the font to its
	 * FontManager.
	 */
	public void load() {
	}

	public void unload() {
	}
}
