// Stand-in for AndEngine's RectangularShape: size, hit test and touch hook shared by Sprite, Rectangle and Text.
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;

/**
 * Hits are tested in local space, from 0 inclusive up to the width or height exclusive; nothing is
 * drawn.
 */
public abstract class RectangularShape extends Entity implements IAreaShape, ITouchArea {

	public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	@Override public float getWidth() { return this.mWidth; }
	@Override public float getHeight() { return this.mHeight; }

	@Override
	public boolean contains(final float pSceneX, final float pSceneY) {
		final float[] l = this.convertSceneToLocalCoordinates(pSceneX, pSceneY);
		return l[0] >= 0 && l[0] < this.mWidth && l[1] >= 0 && l[1] < this.mHeight;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}
}
