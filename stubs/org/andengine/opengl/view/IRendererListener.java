// Stand-in for AndEngine's IRendererListener: told once the (virtual) surface exists.
package org.andengine.opengl.view;

public interface IRendererListener {
	void onSurfaceCreated();
}
