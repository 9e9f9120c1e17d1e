// Stand-in for AndEngine's TextureManager: records loaded textures, uploads nothing.
package org.andengine.opengl.texture;

import java.util.ArrayList;

public class TextureManager {

	private final ArrayList<ITexture> mTexturesLoaded = new ArrayList<ITexture>();

	public boolean loadTexture(final ITexture pTexture) {
		if (this.mTexturesLoaded.contains(pTexture)) {
			return false;
		}
		this.mTexturesLoaded.add(pTexture);
		return true;
	}

	public boolean hasLoadedTexture(final ITexture pTexture) {
		return this.mTexturesLoaded.contains(pTexture);
	}
}
