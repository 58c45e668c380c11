/*
 * Stationary enemy driven by a looping modifier: 2 s up, 0.6 s sinking its full height, 1.5 s
 * down, then 0.6 s rising back, 4.7 s in all. Each update moves the body to the sprite.
 * isSuspended() reports the plant harmless while it is more than half sunk.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.scene.GameScene;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Plant that rises out of the ground (GameScene draws it under the tiles) and sinks back, in turn;
 * its body follows the sprite, and it is harmless while sunk.
 */
public abstract class Cactus extends EnemyBase {
    /**
     * Sprite y when fully risen. The loop moves between this value and topY minus the sprite
     * height.
     */
    private float topY;

    public Cactus(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera, GameScene scene) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
        followsBody = false;
        topY = pY;
    }

    @Override
    public void createPhysicsBody(PhysicsWorld physicsWorld, FixtureDef fixtureDef) {
        // Built static. EnemyBase gives the body the constructor's bodyType on first view, and
        // setTransform then keeps it on the sprite each update.
        body = PhysicsFactory.createBoxBody(physicsWorld, this, BodyDef.BodyType.StaticBody, fixtureDef);
    }

    @Override
    public void startMovement() {
        animate(150);
        registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                new DelayModifier(2f),
                new MoveYModifier(0.6f, topY, topY - getHeight()),
                new DelayModifier(1.5f),
                new MoveYModifier(0.6f, topY - getHeight(), topY))));
    }

    @Override
    public boolean isSuspended() {
        // Half-sunk threshold. With topY 200 and height 64, any y below 168 counts as harmless.
        return super.isSuspended() || getY() < topY - getHeight() / 2;
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        takeHit();
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // Divides by 32 to get metres. This is skipped once dead, so the body is left to
        // EnemyBase's death handling.
        if (!isDead()) body.setTransform(getX() / 32f, getY() / 32f, 0);
    }
}
