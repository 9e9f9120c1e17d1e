// Stand-in for AndEngine's ITexture: just a size.
package org.andengine.opengl.texture;

public interface ITexture {
	int getWidth();
	int getHeight();
}
