// Stand-in for AndEngine's Box2D extension PhysicsConnectorManager: the world's list of connectors.
package org.andengine.extension.physics.box2d;

import java.util.ArrayList;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.shape.IShape;

public class PhysicsConnectorManager extends ArrayList<PhysicsConnector> implements IUpdateHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		for (int i = this.size() - 1; i >= 0; i--) {
			this.get(i).onUpdate(pSecondsElapsed);
		}
	}

	@Override
	public void reset() {
	}

	/** Newest first; null when the shape has no connector. */
	public PhysicsConnector findPhysicsConnectorByShape(final IShape pShape) {
		for (int i = this.size() - 1; i >= 0; i--) {
			if (this.get(i).getShape() == pShape) {
				return this.get(i);
			}
		}
		return null;
	}
}
