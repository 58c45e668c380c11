/*
 * Walking enemy that starts moving left at speed 1.2 when startMovement() runs and calls the base
 * walk() on every update. Hits go through the base collision handling and then takeHit().
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Spiky walker: GameScene does not let it be stomped and uses up bullets on it; the star still kills it.
 */
public abstract class Hedgehog extends EnemyBase {

    public Hedgehog(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
        // The speed is set before start so that startMovement() can push the body left at that
        // rate.
        setVelocity(1.2f);
    }

    @Override
    public void startMovement() {
        body.setLinearVelocity(-velocity, 0);
        animate(150);
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        takeHit();
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // Called on every update, with no dead or started check in this class.
        walk();
    }
}
