// Stand-in for AndEngine's Box2D extension PhysicsFactory: builds libgdx Box2D bodies from shapes, 32 px to the metre.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

import org.andengine.entity.primitive.Line;
import org.andengine.entity.shape.IAreaShape;

import static org.andengine.extension.physics.box2d.PhysicsConnector.PIXEL_TO_METER_RATIO_DEFAULT;

public class PhysicsFactory {
	public static FixtureDef createFixtureDef(final float pDensity, final float pElasticity, final float pFriction) {
		final FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = pDensity;
		fixtureDef.restitution = pElasticity;
		fixtureDef.friction = pFriction;
		return fixtureDef;
	}

	public static Body createBoxBody(final PhysicsWorld pPhysicsWorld, final IAreaShape pAreaShape, final BodyType pBodyType, final FixtureDef pFixtureDef) {
		final PolygonShape box = new PolygonShape();
		box.setAsBox(pAreaShape.getWidth() * pAreaShape.getScaleX() * 0.5f / PIXEL_TO_METER_RATIO_DEFAULT,
				pAreaShape.getHeight() * pAreaShape.getScaleY() * 0.5f / PIXEL_TO_METER_RATIO_DEFAULT);
		return createBody(pPhysicsWorld, pAreaShape, pBodyType, pFixtureDef, box);
	}

	public static Body createCircleBody(final PhysicsWorld pPhysicsWorld, final IAreaShape pAreaShape, final BodyType pBodyType, final FixtureDef pFixtureDef) {
		final CircleShape circle = new CircleShape();
		circle.setRadius(pAreaShape.getWidth() * pAreaShape.getScaleX() * 0.5f / PIXEL_TO_METER_RATIO_DEFAULT);
		return createBody(pPhysicsWorld, pAreaShape, pBodyType, pFixtureDef, circle);
	}

	public static Body createLineBody(final PhysicsWorld pPhysicsWorld, final Line pLine, final FixtureDef pFixtureDef) {
		final EdgeShape edge = new EdgeShape();
		edge.set(pLine.getX1() / PIXEL_TO_METER_RATIO_DEFAULT, pLine.getY1() / PIXEL_TO_METER_RATIO_DEFAULT,
				pLine.getX2() / PIXEL_TO_METER_RATIO_DEFAULT, pLine.getY2() / PIXEL_TO_METER_RATIO_DEFAULT);
		final BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.StaticBody;
		return attach(pPhysicsWorld.createBody(bodyDef), pFixtureDef, edge);
	}

	/** The body sits at the shape's centre, turned as the shape is. */
	private static Body createBody(final PhysicsWorld pPhysicsWorld, final IAreaShape pAreaShape, final BodyType pBodyType, final FixtureDef pFixtureDef, final Shape pShape) {
		final BodyDef bodyDef = new BodyDef();
		bodyDef.type = pBodyType;
		// The centre is the shape's own x and y plus half its unscaled size, so a parent's offset
		// is left out, while AndEngine uses the shape's scene centre; for example, x 64 and width
		// 32 give 80 px, which is 2.5 m.
		bodyDef.position.set((pAreaShape.getX() + pAreaShape.getWidth() * 0.5f) / PIXEL_TO_METER_RATIO_DEFAULT,
				(pAreaShape.getY() + pAreaShape.getHeight() * 0.5f) / PIXEL_TO_METER_RATIO_DEFAULT);
		bodyDef.angle = (float) Math.toRadians(pAreaShape.getRotation());
		return attach(pPhysicsWorld.createBody(bodyDef), pFixtureDef, pShape);
	}

	private static Body attach(final Body pBody, final FixtureDef pFixtureDef, final Shape pShape) {
		pFixtureDef.shape = pShape;
		pBody.createFixture(pFixtureDef);
		pShape.dispose();
		return pBody;
	}
}
