// Stand-in for AndEngine's Line: two end points (the first is the position), no drawing or colour.
package org.andengine.entity.primitive;

import org.andengine.entity.Entity;
import org.andengine.entity.shape.IShape;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Line extends Entity implements IShape {

	private float mX2, mY2;

	public Line(final float pX1, final float pY1, final float pX2, final float pY2, final float pLineWidth, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX1, pY1);
		this.mX2 = pX2;
		this.mY2 = pY2;
	}

	public float getX1() { return this.mX; }
	public float getY1() { return this.mY; }
	public float getX2() { return this.mX2; }
	public float getY2() { return this.mY2; }

	/** Moves the whole line so that its first point is at (pX, pY). */
	@Override
	public void setPosition(final float pX, final float pY) {
		this.mX2 += pX - this.mX;
		this.mY2 += pY - this.mY;
		super.setPosition(pX, pY);
	}

	public void setPosition(final float pX1, final float pY1, final float pX2, final float pY2) {
		super.setPosition(pX1, pY1);
		this.mX2 = pX2;
		this.mY2 = pY2;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
	}
}
