/*
 * Makes AIMode draw into the main layout's render surface view: onSetContentView sets that layout,
 * finds the view by ID, and gives it the engine and this activity as its renderer.
 */
package com.ixrator.gunhockeylite;

import com.ixrator.gunhockey.lib.AIMode;

import org.andengine.opengl.view.RenderSurfaceView;

public class AIModeWithAds extends AIMode{

	protected int getLayoutID(){
		return R.layout.main;
	}
	protected int getRenderSurfaceViewID(){
		return R.id.xmllayoutexample_rendersurfaceview;
	}
	protected void onSetContentView(){
		super.setContentView(this.getLayoutID());
		this.mRenderSurfaceView = (RenderSurfaceView) this.findViewById(this.getRenderSurfaceViewID());
		this.mRenderSurfaceView.setEGLConfigChooser(false);
		this.mRenderSurfaceView.setRenderer(mEngine, this);
	}
}
