// Stand-in for AndEngine's Entity: tree, transform (centre pivot) and updates, no drawing.
package org.andengine.entity;

import java.util.ArrayList;

import org.andengine.engine.handler.IUpdateHandler;

public class Entity implements IEntity {

	protected float mX, mY;
	/** Unscaled size; the rotation and scale pivot is its centre. 0 for a plain Entity. */
	protected float mWidth, mHeight;
	protected float mRotation;
	protected float mScaleX = 1, mScaleY = 1;
	protected boolean mVisible = true;
	protected boolean mIgnoreUpdate;

	private IEntity mParent;
	private final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();

	public Entity() {
	}

	public Entity(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	@Override public IEntity getParent() { return this.mParent; }
	@Override public void setParent(final IEntity pParent) { this.mParent = pParent; }

	@Override public float getX() { return this.mX; }
	@Override public float getY() { return this.mY; }

	@Override
	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	@Override
	public void setPosition(final IEntity pOtherEntity) {
		this.setPosition(pOtherEntity.getX(), pOtherEntity.getY());
	}

	@Override public float getRotation() { return this.mRotation; }
	@Override public void setRotation(final float pRotation) { this.mRotation = pRotation; }
	@Override public float getScaleX() { return this.mScaleX; }
	@Override public float getScaleY() { return this.mScaleY; }
	@Override public void setScale(final float pScale) { this.mScaleX = pScale; this.mScaleY = pScale; }
	@Override public void setScaleY(final float pScaleY) { this.mScaleY = pScaleY; }

	@Override public boolean isVisible() { return this.mVisible; }
	@Override public void setVisible(final boolean pVisible) { this.mVisible = pVisible; }
	@Override public void setIgnoreUpdate(final boolean pIgnoreUpdate) { this.mIgnoreUpdate = pIgnoreUpdate; }

	@Override public int getChildCount() { return this.mChildren.size(); }
	@Override public IEntity getChild(final int pIndex) { return this.mChildren.get(pIndex); }
	@Override public IEntity getFirstChild() { return this.mChildren.isEmpty() ? null : this.mChildren.get(0); }
	@Override public IEntity getLastChild() { return this.mChildren.isEmpty() ? null : this.mChildren.get(this.mChildren.size() - 1); }

	@Override
	public void attachChild(final IEntity pEntity) {
		if (pEntity.getParent() != null) {
			throw new IllegalStateException("The entity to attach already has a parent.");
		}
		this.mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	@Override
	public boolean detachChild(final IEntity pEntity) {
		for (int i = 0; i < this.mChildren.size(); i++) {
			if (this.mChildren.get(i) == pEntity) {
				this.mChildren.remove(i);
				pEntity.setParent(null);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean detachSelf() {
		return this.mParent != null && this.mParent.detachChild(this);
	}

	@Override
	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	@Override
	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return this.mUpdateHandlers.remove(pUpdateHandler);
	}

	/** Own handlers (newest first), then children in attachment order; safe against changes made meanwhile. */
	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (this.mIgnoreUpdate) {
			return;
		}
		if (!this.mUpdateHandlers.isEmpty()) {
			final IUpdateHandler[] handlers = this.mUpdateHandlers.toArray(new IUpdateHandler[0]);
			for (int i = handlers.length - 1; i >= 0; i--) {
				if (this.mUpdateHandlers.contains(handlers[i])) {
					handlers[i].onUpdate(pSecondsElapsed);
				}
			}
		}
		if (!this.mChildren.isEmpty()) {
			final IEntity[] children = this.mChildren.toArray(new IEntity[0]);
			for (final IEntity child : children) {
				if (child.getParent() == this) {
					child.onUpdate(pSecondsElapsed);
				}
			}
		}
	}

	/** Restores visibility, updates, rotation and scale; position, parent and handlers stay. */
	@Override
	public void reset() {
		this.mVisible = true;
		this.mIgnoreUpdate = false;
		this.mRotation = 0;
		this.mScaleX = 1;
		this.mScaleY = 1;
	}

	/** Maps a scene point into this entity's unscaled, unrotated frame (origin at its top-left). */
	@Override
	public float[] convertSceneToLocalCoordinates(final float pSceneX, final float pSceneY) {
		// The rotation and scale pivot is always the centre here, where AndEngine has separately
		// settable centres, and each call returns a fresh array rather than AndEngine's shared
		// temporary one.
		final float[] p = (this.mParent != null) ? this.mParent.convertSceneToLocalCoordinates(pSceneX, pSceneY) : new float[] { pSceneX, pSceneY };
		final float cx = this.mWidth / 2, cy = this.mHeight / 2;
		final float dx = p[0] - this.mX - cx, dy = p[1] - this.mY - cy;
		final double a = Math.toRadians(this.mRotation);
		final float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
		p[0] = (dx * cos + dy * sin) / this.mScaleX + cx;
		p[1] = (-dx * sin + dy * cos) / this.mScaleY + cy;
		return p;
	}
}
