// Stand-in for AndEngine's GLState: remembers the dither flag, no GL.
package org.andengine.opengl.util;

public class GLState {

	private boolean mDither;

	public boolean enableDither() {
		final boolean changed = !this.mDither;
		this.mDither = true;
		return changed;
	}

	public boolean isDitherEnabled() {
		return this.mDither;
	}
}
