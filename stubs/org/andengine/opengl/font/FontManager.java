// Stand-in for AndEngine's FontManager: records loaded fonts.
package org.andengine.opengl.font;

import java.util.ArrayList;

public class FontManager {

	private final ArrayList<Font> mFonts = new ArrayList<Font>();

	public void loadFont(final Font pFont) {
		if (pFont == null) {
			throw new IllegalArgumentException("loadFont: font is null");
		}
		this.mFonts.add(pFont);
	}

	public int getLoadedFontCount() {
		return this.mFonts.size();
	}
}
