// Stand-in for AndEngine's FontManager: nothing to upload.
package org.andengine.opengl.font;

public class FontManager {

	public void loadFont(final Font pFont) {
	}
}
