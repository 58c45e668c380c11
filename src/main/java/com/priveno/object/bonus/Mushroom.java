/*
 * Mushroom power-up that first rises its own height over 0.8 s as a plain sprite. Only when that
 * move ends does it get a dynamic box body, joined by a PhysicsConnector, that sets off to the
 * right. After that, each update re-applies the walking speed, turning round when the body has
 * been stopped or pushed back. Each update then calls the subclass's collided(), which calls
 * collidedStart() on pick-up.
 */
package com.priveno.object.bonus;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

/**
 * Grow power-up: rises out of its block, then slides along the ground as a dynamic body, turning
 * at walls. collided() (written by GameScene) runs on every update.
 */
public abstract class Mushroom extends Sprite {
    /**
     * Horizontal speed in m/s. It is set again every update, so friction never slows the mushroom
     * down.
     */
    private static final float SPEED = 2.5f;
    private Body body;
    private int direction = 1;

    public Mushroom(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, final PhysicsWorld physicsWorld, final FixtureDef fixtureDef) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        registerEntityModifier(new MoveYModifier(0.8f, pY, pY + getHeight(), new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                // If it was taken during the rise, no body is made, so a hidden mushroom never
                // enters the physics world.
                if (!isVisible()) return;
                body = PhysicsFactory.createBoxBody(physicsWorld, Mushroom.this, BodyDef.BodyType.DynamicBody, fixtureDef);
                body.setFixedRotation(true);
                body.setLinearVelocity(SPEED, 0);
                physicsWorld.registerPhysicsConnector(new PhysicsConnector(Mushroom.this, body));
            }
        }));
    }

    public abstract void collided();

    /** Taken: hides the mushroom and switches its body off. */
    public void collidedStart() {
        setVisible(false);
        // body is still null if the mushroom was taken before the rise ended.
        if (body != null) body.setActive(false);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // Velocity x times direction under 0.1 means blocked or pushed back. For example, with
        // direction 1, an x of 0.02 or -2.5 flips direction to -1. The speed is then re-applied
        // with y kept, so falling is not cancelled.
        if (body != null && body.isActive()) {
            // Stopped by a wall: turn round
            if (body.getLinearVelocity().x * direction < 0.1f) direction = -direction;
            body.setLinearVelocity(direction * SPEED, body.getLinearVelocity().y);
        }
        collided();
    }
}
