// Stand-in for AndEngine's Text: holds the string, with a monospace size estimate; no glyphs.
package org.andengine.entity.text;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends RectangularShape {

	public static final float CHAR_WIDTH_RATIO = 0.6f;

	private final Font mFont;
	private final int mCharactersMaximum;
	private CharSequence mText;

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final int pCharactersMaximum, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 0, 0);
		this.mFont = pFont;
		this.mCharactersMaximum = pCharactersMaximum;
		this.setText(pText);
	}

	public CharSequence getText() { return this.mText; }

	/** Width = size * 0.6 per character, height = size; throws when longer than the capacity. */
	public void setText(final CharSequence pText) {
		if (pText.length() > this.mCharactersMaximum) {
			throw new IllegalArgumentException("Text out of characters: \"" + pText + "\" has " + pText.length() + " > " + this.mCharactersMaximum);
		}
		this.mText = pText;
		this.mWidth = this.mFont.getSize() * CHAR_WIDTH_RATIO * pText.length();
		this.mHeight = this.mFont.getSize();
	}
}
