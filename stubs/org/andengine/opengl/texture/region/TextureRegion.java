// Stand-in for AndEngine's TextureRegion: a rectangle in a texture, no UV maths.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion {

	private final ITexture mTexture;
	private final float mTextureX, mTextureY, mWidth, mHeight;

	public TextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY, final float pWidth, final float pHeight) {
		this.mTexture = pTexture;
		this.mTextureX = pTextureX;
		this.mTextureY = pTextureY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	@Override public ITexture getTexture() { return this.mTexture; }
	@Override public float getTextureX() { return this.mTextureX; }
	@Override public float getTextureY() { return this.mTextureY; }
	@Override public float getWidth() { return this.mWidth; }
	@Override public float getHeight() { return this.mHeight; }
}
