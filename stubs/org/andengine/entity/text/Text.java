// Stands in for AndEngine's Text: a string in a font; its size is the widest line by the font's advances times the line count.
package org.andengine.entity.text;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.font.FontUtils;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends Shape {
    private final IFont mFont;
    private CharSequence mText;

    public Text(float pX, float pY, IFont pFont, CharSequence pText, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, 0, 0);
        mFont = pFont;
        setText(pText);
    }

    public Text(float pX, float pY, IFont pFont, CharSequence pText, TextOptions pTextOptions, VertexBufferObjectManager pVertexBufferObjectManager) {
        this(pX, pY, pFont, pText, pVertexBufferObjectManager);
    }

    public CharSequence getText() { return mText; }

    /** Sets the string and resizes around the anchor: width of the widest line, height of the lines. */
    public void setText(CharSequence pText) {
        // Any length is accepted here, whereas AndEngine's Text throws once the string needs more
        // characters than it was built with.
        mText = pText;
        String[] lines = pText.toString().split("\n", -1);
        float width = 0;
        for (String line : lines) width = Math.max(width, FontUtils.measureText(mFont, line));
        setSize(width, lines.length * mFont.getLineHeight());
    }
}
