/*
 * Walking enemy that starts left at 1.5 m/s when first seen. walk() in EnemyBase then keeps that
 * speed each update and turns it round when it is blocked. Any hit takes one life and ends it
 * through takeHit().
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Crawler (map name "worm") that walks its ledge, turning at obstacles and walls. Its last tile is not part of the walk.
 */
public abstract class Beetle extends EnemyBase {

    public Beetle(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
        setVelocity(1.5f);
    }

    @Override
    public void startMovement() {
        body.setLinearVelocity(-velocity, 0);
        // Eight 100 ms frames from tile 0, so tiles beyond the eighth are never shown by this
        // loop.
        animate(new long[]{100, 100, 100, 100, 100, 100, 100, 100});
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        takeHit();
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        walk();
    }
}
