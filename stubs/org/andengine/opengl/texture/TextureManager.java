// Stand-in for AndEngine's TextureManager: nothing to upload.
package org.andengine.opengl.texture;

public class TextureManager {

	public boolean loadTexture(final ITexture pTexture) {
		return true;
	}
}
