/*
 * Menu activity that gives the shared GunHockeyMenu its own layout and render surface, and returns
 * the intents for the AI, Cannonade and HackeySack modes.
 */
package com.ixrator.gunhockeylite;

import android.content.Intent;

import com.ixrator.gunhockey.lib.Cannonade;
import com.ixrator.gunhockey.lib.GunHockeyMenu;

import org.andengine.opengl.view.RenderSurfaceView;

public class GunHockeyMenuWithAds extends GunHockeyMenu{

	protected int getLayoutID(){
		return R.layout.main;
	}
	protected int getRenderSurfaceViewID(){
		return R.id.xmllayoutexample_rendersurfaceview;
	}
	/**
	 * The layout must be set before findViewById, or the surface view is not found; false asks the
	 * GL view for a config without a depth buffer before the engine's renderer is attached.
	 */
	protected void onSetContentView(){
		super.setContentView(this.getLayoutID());
		this.mRenderSurfaceView = (RenderSurfaceView) this.findViewById(this.getRenderSurfaceViewID());
		this.mRenderSurfaceView.setEGLConfigChooser(false);
		this.mRenderSurfaceView.setRenderer(mEngine, this);
	}
	
	protected Intent getAIModeIntent(){
		return new Intent(this, AIModeWithAds.class);
	}
	protected Intent getCannonadeIntent(){
		return new Intent(this, Cannonade.class);
	}
	protected Intent getHackeySackIntent(){
		return new Intent(this, HackeySackWithAds.class);
	}
}
