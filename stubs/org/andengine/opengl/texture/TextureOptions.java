// Stand-in for AndEngine's TextureOptions: named filtering choices, unused without GL.
package org.andengine.opengl.texture;

public class TextureOptions {

	public static final TextureOptions NEAREST = new TextureOptions("NEAREST");
	public static final TextureOptions BILINEAR = new TextureOptions("BILINEAR");

	private final String mName;

	private TextureOptions(final String pName) {
		this.mName = pName;
	}

	@Override
	public String toString() {
		return this.mName;
	}
}
