/*
 * Flying enemy whose movement is pure animation. Two looping modifiers sweep the sprite RANGE
 * pixels left and back every 5 s and bob it 20 pixels every 1.2 s. Each update copies the sprite's
 * position into the body so that contacts follow it. The sprite faces the way it last moved,
 * judged against lastX. Once a bullet kill gives it a PhysicsConnector, the body's knock-off fall
 * drives the sprite instead.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.scene.GameScene;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Bee flying a back-and-forth path by entity modifiers, its body kept on the sprite. When GameScene
 * makes a shot bee's body dynamic, the sprite follows the body from then on.
 */
public abstract class Bee extends EnemyBase {
    /**
     * Horizontal sweep in pixels. From a start x of 500, the bee flies to 340 and back.
     */
    private static final float RANGE = 160;
    private PhysicsWorld world;
    private float lastX;

    public Bee(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera, GameScene scene) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
        // With followsBody false, a stomp death leaves the sprite where it is, since no connector
        // moves it.
        followsBody = false;
        lastX = pX;
    }

    @Override
    public void createPhysicsBody(PhysicsWorld physicsWorld, FixtureDef fixtureDef) {
        world = physicsWorld;
        // The type set here holds only until the bee first comes into view, when EnemyBase
        // switches the body to the constructor's bodyType.
        body = PhysicsFactory.createBoxBody(physicsWorld, this, BodyDef.BodyType.KinematicBody, fixtureDef);
    }

    @Override
    public void startMovement() {
        float x = getX(), y = getY();
        registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                new MoveXModifier(2.5f, x, x - RANGE),
                new MoveXModifier(2.5f, x - RANGE, x))));
        registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                new MoveYModifier(0.6f, y, y + 20),
                new MoveYModifier(0.6f, y + 20, y))));
        animate(70);
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        // followsBody must be true before takeHit(). Otherwise the knock-off would also add
        // EnemyBase's own drop modifiers on top of the body's fall.
        if (isKilledByBullet != 0) {
            world.registerPhysicsConnector(new PhysicsConnector(this, body));
            followsBody = true;
        }
        takeHit();
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (isDead()) return;
        // Pixels divided by 32 give metres. Dead bees skip this line, so the body, not the sprite,
        // leads during the fall.
        body.setTransform(getX() / 32f, getY() / 32f, 0);
        // An unchanged x, as at a turn point, keeps the last facing instead of resetting it.
        if (getX() != lastX) setFlippedHorizontal(getX() < lastX);
        lastX = getX();
    }
}
