/*
 * Fixed hazard with a static circle body that never moves. startMovement() only gives the sprite
 * an endless rotation of 360 degrees per second. Hits go through the base collision handling and
 * then takeHit().
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationByModifier;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Spinning saw blade fixed in place (GameScene draws it under the tiles).
 */
public abstract class Saw extends EnemyBase {

    public Saw(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
        followsBody = false;
    }

    @Override
    public void createPhysicsBody(PhysicsWorld physicsWorld, FixtureDef fixtureDef) {
        // Always a static circle, whatever body type is passed, to match the round blade.
        body = PhysicsFactory.createCircleBody(physicsWorld, this, BodyDef.BodyType.StaticBody, fixtureDef);
    }

    @Override
    public void startMovement() {
        registerEntityModifier(new LoopEntityModifier(new RotationByModifier(1f, 360)));
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        takeHit();
    }
}
