/*
 * Projectile enemy with a kinematic circle body that the sprite follows through a
 * PhysicsConnector. setDir() picks the side beforehand, and on first view startMovement() sends it
 * that way at SPEED while spinning. After that, every update removes it once the camera no longer
 * sees it. A hit ends it like other enemies.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Projectile thrown by the boss and the snowman (bone, ice shard, snowball): flies straight in
 * its direction, spinning, and goes away once it has left the screen.
 */
public abstract class BossBone extends EnemyBase {
    private static final float SPEED = 6f;
    private int dir = -1;

    public BossBone(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
    }

    /** -1 flies left, 1 right. */
    public BossBone setDir(int dir) {
        // Returns this so it can be chained onto construction. It must be called before the bone
        // first comes into view, because startMovement() reads dir only then.
        this.dir = dir;
        return this;
    }

    @Override
    public void createPhysicsBody(PhysicsWorld physicsWorld, FixtureDef fixtureDef) {
        // The type set here holds only until first view, when EnemyBase applies the constructor's
        // bodyType.
        body = PhysicsFactory.createCircleBody(physicsWorld, this, BodyDef.BodyType.KinematicBody, fixtureDef);
        physicsWorld.registerPhysicsConnector(new PhysicsConnector(this, body));
    }

    @Override
    public void startMovement() {
        body.setLinearVelocity(dir * SPEED, 0);
        // The spin runs opposite to dir at 8 rad/s. For example, dir -1 (left) gives +8, which
        // Box2D treats as counterclockwise.
        body.setAngularVelocity(-dir * 8f);
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        takeHit();
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // isStarted() keeps a bone spawned off screen from being removed before it has ever been
        // seen, since coming into view is also what starts it.
        if (!isDead() && isStarted() && isCulled(getBoundCamera())) {
            setVisible(false);
            FinishCollided();
        }
    }
}
