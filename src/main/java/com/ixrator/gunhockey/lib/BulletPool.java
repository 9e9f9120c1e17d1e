/*
 * Keeps a reusable stock of bullet sprites that share one texture region and vertex buffer
 * manager, so firing does not build a new sprite each shot. Callers take a sprite placed at a
 * position with obtainPoolItem(x, y) and hand it back to recycle it, which hides it and stops its
 * updates.
 */
package com.ixrator.gunhockey.lib;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.pool.GenericPool;

public class BulletPool extends GenericPool<Sprite> {

	private TextureRegion mTextureRegion;	
	private VertexBufferObjectManager mVertexManager;
	
	public BulletPool(TextureRegion pTextureRegion, VertexBufferObjectManager pVertexManager) {
		if (pTextureRegion == null) {
			throw new IllegalArgumentException("The texture region must not be NULL");
		}

		if (pVertexManager == null) {
			throw new IllegalArgumentException("The Vertex Manager must not be NULL");
		}

		mTextureRegion  = pTextureRegion;
		mVertexManager = pVertexManager;
		// Forty sprites are built up front; onAllocatePoolItem makes more only after these run
		// out.
		this.batchAllocatePoolItems(40);
	}
	

	public Sprite obtainPoolItem(final float pX, final float pY) {

		Sprite bullet = super.obtainPoolItem();
		bullet.setPosition(pX, pY);	
		bullet.setVisible(true);
		return bullet;		
	}

	@Override
	protected Sprite onAllocatePoolItem() {
		return new Sprite(0, 0, mTextureRegion, mVertexManager);
	}

	@Override
	protected void onHandleRecycleItem(Sprite pBullet) {
		// Pooled sprites stop updating while parked so idle bullets do no per-frame work.
		pBullet.setIgnoreUpdate(true);
		pBullet.setVisible(false);
	}

	@Override
	protected void onHandleObtainItem(Sprite pBullet) {
		pBullet.reset();
		pBullet.setIgnoreUpdate(false);
		pBullet.setVisible(true);
	}

}
