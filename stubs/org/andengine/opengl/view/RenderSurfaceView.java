// Stand-in for AndEngine's RenderSurfaceView: a plain View that starts the game and forwards touches, no GL.
package org.andengine.opengl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;

public class RenderSurfaceView extends View {

	private Engine mEngine;

	public RenderSurfaceView(final Context pContext) {
		super(pContext);
	}

	public RenderSurfaceView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setEGLConfigChooser(final boolean pNeedDepth) {
	}

	/** Posts the listener's onSurfaceCreated, so the creation chain runs after the activity's onCreate. */
	public void setRenderer(final Engine pEngine, final IRendererListener pRendererListener) {
		this.mEngine = pEngine;
		// The listener runs on the main thread after onCreate returns, where AndEngine calls it
		// from the GL thread once the surface exists.
		new Handler(Looper.getMainLooper()).post(pRendererListener::onSurfaceCreated);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent pEvent) {
		if (this.mEngine == null) {
			return false;
		}
		final int action = pEvent.getActionMasked();
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP
				&& action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_CANCEL) {
			return true; // single touch: other pointers are ignored
		}
		float viewWidth = this.getWidth();
		float viewHeight = this.getHeight();
		if (viewWidth <= 0 || viewHeight <= 0) {
			final DisplayMetrics dm = this.getResources().getDisplayMetrics();
			viewWidth = dm.widthPixels;
			viewHeight = dm.heightPixels;
		}
		final Camera camera = this.mEngine.getCamera();
		final float x = camera.getXMin() + pEvent.getX(0) * camera.getWidth() / viewWidth;
		final float y = camera.getYMin() + pEvent.getY(0) * camera.getHeight() / viewHeight;
		this.mEngine.onTouchEvent(new TouchEvent(x, y, action));
		return true;
	}
}
