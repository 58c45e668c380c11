// Stands in for AndEngine's Box2D-extension PhysicsFactory: bodies at an entity's (or given) centre, pixels / 32 = metres.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

import org.andengine.entity.IEntity;

public class PhysicsFactory {
	public static final float PIXEL_TO_METER_RATIO = 32.0f;

	public static FixtureDef createFixtureDef(final float pDensity, final float pElasticity, final float pFriction) {
		return createFixtureDef(pDensity, pElasticity, pFriction, false, (short) 0x0001, (short) -1, (short) 0);
	}

	public static FixtureDef createFixtureDef(final float pDensity, final float pElasticity, final float pFriction,
			final boolean pSensor, final short pCategoryBits, final short pMaskBits, final short pGroupIndex) {
		final FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = pDensity;
		fixtureDef.restitution = pElasticity;
		fixtureDef.friction = pFriction;
		fixtureDef.isSensor = pSensor;
		fixtureDef.filter.categoryBits = pCategoryBits;
		fixtureDef.filter.maskBits = pMaskBits;
		fixtureDef.filter.groupIndex = pGroupIndex;
		return fixtureDef;
	}

	public static Body createBoxBody(final PhysicsWorld pPhysicsWorld, final IEntity pEntity, final BodyType pBodyType,
			final FixtureDef pFixtureDef) {
		// The entity's scale is left out and the position comes from getX and getY, whereas
		// AndEngine sizes the box from the scaled width and height and places it at the entity's
		// scene centre.
		return createBoxBody(pPhysicsWorld, pEntity.getX(), pEntity.getY(), pEntity.getWidth(), pEntity.getHeight(),
				pEntity.getRotation(), pBodyType, pFixtureDef);
	}

	public static Body createBoxBody(final PhysicsWorld pPhysicsWorld, final float pCenterX, final float pCenterY,
			final float pWidth, final float pHeight, final BodyType pBodyType, final FixtureDef pFixtureDef) {
		return createBoxBody(pPhysicsWorld, pCenterX, pCenterY, pWidth, pHeight, 0, pBodyType, pFixtureDef);
	}

	private static Body createBoxBody(final PhysicsWorld pPhysicsWorld, final float pCenterX, final float pCenterY,
			final float pWidth, final float pHeight, final float pRotation, final BodyType pBodyType,
			final FixtureDef pFixtureDef) {
		final PolygonShape shape = new PolygonShape();
		shape.setAsBox(pWidth * 0.5f / PIXEL_TO_METER_RATIO, pHeight * 0.5f / PIXEL_TO_METER_RATIO);
		return createBody(pPhysicsWorld, pCenterX, pCenterY, pRotation, pBodyType, pFixtureDef, shape);
	}

	public static Body createCircleBody(final PhysicsWorld pPhysicsWorld, final IEntity pEntity, final BodyType pBodyType,
			final FixtureDef pFixtureDef) {
		final CircleShape shape = new CircleShape();
		// The radius comes from the unscaled width, whereas AndEngine uses the scaled width and
		// the entity's scene centre.
		shape.setRadius(pEntity.getWidth() * 0.5f / PIXEL_TO_METER_RATIO);
		return createBody(pPhysicsWorld, pEntity.getX(), pEntity.getY(), pEntity.getRotation(), pBodyType, pFixtureDef,
				shape);
	}

	/** pVertices are in metres, relative to the entity's centre. */
	public static Body createPolygonBody(final PhysicsWorld pPhysicsWorld, final IEntity pEntity,
			final Vector2[] pVertices, final BodyType pBodyType, final FixtureDef pFixtureDef) {
		final PolygonShape shape = new PolygonShape();
		shape.set(pVertices);
		return createBody(pPhysicsWorld, pEntity.getX(), pEntity.getY(), pEntity.getRotation(), pBodyType, pFixtureDef,
				shape);
	}

	/** A static edge from (pX1, pY1) to (pX2, pY2), in pixels. */
	public static Body createLineBody(final PhysicsWorld pPhysicsWorld, final float pX1, final float pY1,
			final float pX2, final float pY2, final FixtureDef pFixtureDef) {
		final EdgeShape shape = new EdgeShape();
		shape.set(pX1 / PIXEL_TO_METER_RATIO, pY1 / PIXEL_TO_METER_RATIO, pX2 / PIXEL_TO_METER_RATIO,
				pY2 / PIXEL_TO_METER_RATIO);
		return createBody(pPhysicsWorld, 0, 0, 0, BodyType.StaticBody, pFixtureDef, shape);
	}

	private static Body createBody(final PhysicsWorld pPhysicsWorld, final float pCenterX, final float pCenterY,
			final float pRotation, final BodyType pBodyType, final FixtureDef pFixtureDef, final Shape pShape) {
		final BodyDef bodyDef = new BodyDef();
		bodyDef.type = pBodyType;
		bodyDef.position.set(pCenterX / PIXEL_TO_METER_RATIO, pCenterY / PIXEL_TO_METER_RATIO);
		// The entity's rotation is clockwise in degrees, Box2D's counter-clockwise in radians.
		bodyDef.angle = -MathUtils.degreesToRadians * pRotation;
		final Body body = pPhysicsWorld.createBody(bodyDef);
		pFixtureDef.shape = pShape;
		body.createFixture(pFixtureDef);
		pShape.dispose();
		pFixtureDef.shape = null;
		return body;
	}
}
