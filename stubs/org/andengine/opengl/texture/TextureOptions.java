// Stand-in for AndEngine's TextureOptions: the filtering choice, unused without GL.
package org.andengine.opengl.texture;

public class TextureOptions {

	public static final TextureOptions BILINEAR = new TextureOptions();
}
