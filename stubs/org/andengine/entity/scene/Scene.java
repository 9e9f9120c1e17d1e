// Stand-in for AndEngine's Scene: touch areas with binding, child scenes and updates, no drawing.
package org.andengine.entity.scene;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {

	private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private boolean mTouchAreaBindingOnActionDownEnabled;
	private ITouchArea mBoundTouchArea;
	private Scene mParentScene;
	private Scene mChildScene;
	private boolean mChildSceneModalUpdate, mChildSceneModalTouch;

	public Scene() {
	}

	/** Attaches pChildCount plain entities as layers. */
	public Scene(final int pChildCount) {
		for (int i = 0; i < pChildCount; i++) {
			this.attachChild(new Entity());
		}
	}

	/** Nothing is drawn, so the background is not kept. */
	public void setBackground(final Background pBackground) { }
	public void setBackgroundEnabled(final boolean pEnabled) { }

	public void registerTouchArea(final ITouchArea pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		if (this.mBoundTouchArea == pTouchArea) {
			this.mBoundTouchArea = null;
		}
		return this.mTouchAreas.remove(pTouchArea);
	}

	public void setTouchAreaBindingOnActionDownEnabled(final boolean pEnabled) {
		this.mTouchAreaBindingOnActionDownEnabled = pEnabled;
		if (!pEnabled) {
			this.mBoundTouchArea = null;
		}
	}

	public boolean hasChildScene() { return this.mChildScene != null; }

	/**
	 * pModalDraw is dropped, as nothing is drawn.
	 */
	public void setChildScene(final Scene pChildScene, final boolean pModalDraw, final boolean pModalUpdate, final boolean pModalTouch) {
		pChildScene.mParentScene = this;
		this.mChildScene = pChildScene;
		this.mChildSceneModalUpdate = pModalUpdate;
		this.mChildSceneModalTouch = pModalTouch;
	}

	public void clearChildScene() {
		this.mChildScene = null;
	}

	public void back() {
		this.clearChildScene();
		if (this.mParentScene != null) {
			this.mParentScene.clearChildScene();
			this.mParentScene = null;
		}
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		final Scene child = this.mChildScene;
		if (child != null && this.mChildSceneModalUpdate) {
			child.onUpdate(pSecondsElapsed);
			return;
		}
		super.onUpdate(pSecondsElapsed);
		if (child != null && child == this.mChildScene) {
			child.onUpdate(pSecondsElapsed);
		}
	}

	/** Bound area first, then the child scene, then the touch areas in registration order. */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final int action = pSceneTouchEvent.getAction();
		final float x = pSceneTouchEvent.getX(), y = pSceneTouchEvent.getY();
		if (this.mTouchAreaBindingOnActionDownEnabled && this.mBoundTouchArea != null && action != TouchEvent.ACTION_DOWN) {
			final ITouchArea bound = this.mBoundTouchArea;
			if (action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL) {
				this.mBoundTouchArea = null;
			}
			final float[] local = bound.convertSceneToLocalCoordinates(x, y);
			this.onAreaTouched(bound, pSceneTouchEvent, local[0], local[1]);
			return true;
		}
		if (action == TouchEvent.ACTION_DOWN) {
			this.mBoundTouchArea = null;
		}
		if (this.mChildScene != null) {
			final boolean handled = this.mChildScene.onSceneTouchEvent(pSceneTouchEvent);
			if (handled || this.mChildSceneModalTouch) {
				return handled;
			}
		}
		for (final ITouchArea area : this.mTouchAreas.toArray(new ITouchArea[0])) {
			if (area.contains(x, y)) {
				final float[] local = area.convertSceneToLocalCoordinates(x, y);
				if (this.onAreaTouched(area, pSceneTouchEvent, local[0], local[1])) {
					if (this.mTouchAreaBindingOnActionDownEnabled && action == TouchEvent.ACTION_DOWN) {
						this.mBoundTouchArea = area;
					}
					return true;
				}
			}
		}
		return false;
	}

	/** Delivers a touch to one area; MenuScene turns it into menu clicks. */
	protected boolean onAreaTouched(final ITouchArea pTouchArea, final TouchEvent pSceneTouchEvent, final float pLocalX, final float pLocalY) {
		return pTouchArea.onAreaTouched(pSceneTouchEvent, pLocalX, pLocalY);
	}
}
