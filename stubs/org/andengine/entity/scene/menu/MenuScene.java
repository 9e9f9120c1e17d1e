// Stand-in for AndEngine's MenuScene: items stacked in the camera's centre, clicked on ACTION_UP.
package org.andengine.entity.scene.menu;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.menu.item.IMenuItem;
import org.andengine.input.touch.TouchEvent;

public class MenuScene extends Scene {

	public static final float MENU_ITEM_SPACING = 1;

	private final Camera mCamera;
	private final ArrayList<IMenuItem> mMenuItems = new ArrayList<IMenuItem>();
	private IOnMenuItemClickListener mOnMenuItemClickListener;

	public MenuScene(final Camera pCamera) {
		this.mCamera = pCamera;
	}

	public void setOnMenuItemClickListener(final IOnMenuItemClickListener pListener) { this.mOnMenuItemClickListener = pListener; }

	public void addMenuItem(final IMenuItem pMenuItem) {
		this.mMenuItems.add(pMenuItem);
		this.attachChild(pMenuItem);
		this.registerTouchArea(pMenuItem);
	}

	/** Stacks the items vertically, 1 px apart, the block centred in the camera, each item centred horizontally. */
	public void buildAnimations() {
		// Items are placed at once with no menu animator, whereas AndEngine's MenuScene hands this
		// layout to its IMenuAnimator.
		float total = 0;
		for (final IMenuItem item : this.mMenuItems) {
			total += item.getHeight();
		}
		total += MENU_ITEM_SPACING * Math.max(0, this.mMenuItems.size() - 1);
		float y = (this.mCamera.getHeight() - total) / 2;
		for (final IMenuItem item : this.mMenuItems) {
			item.setPosition((this.mCamera.getWidth() - item.getWidth()) / 2, y);
			y += item.getHeight() + MENU_ITEM_SPACING;
		}
	}

	@Override
	protected boolean onAreaTouched(final ITouchArea pTouchArea, final TouchEvent pSceneTouchEvent, final float pLocalX, final float pLocalY) {
		if (!(pTouchArea instanceof IMenuItem)) {
			return super.onAreaTouched(pTouchArea, pSceneTouchEvent, pLocalX, pLocalY);
		}
		// Items get no onSelected or onUnselected calls here, unlike AndEngine's MenuScene, which
		// selects the item on down and move.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			return this.mOnMenuItemClickListener != null
					&& this.mOnMenuItemClickListener.onMenuItemClicked(this, (IMenuItem) pTouchArea, pLocalX, pLocalY);
		}
		return true;
	}

	@Override
	public void back() {
		super.back();
		this.reset();
	}

	@Override
	public void reset() {
		super.reset();
		for (final IMenuItem item : this.mMenuItems) {
			item.reset();
		}
		this.buildAnimations();
	}

	public interface IOnMenuItemClickListener {
		boolean onMenuItemClicked(MenuScene pMenuScene, IMenuItem pMenuItem, float pMenuItemLocalX, float pMenuItemLocalY);
	}
}
