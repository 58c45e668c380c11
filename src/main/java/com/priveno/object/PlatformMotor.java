/*
 * Platform whose entity modifiers drive it: a looping move takes the sprite RANGE px up and back
 * down, two seconds each way. While driven is set, the body is put on the sprite after every
 * update and held still, so the body follows the modifiers and physics does not move it. Any call
 * to clearEntityModifiers ends the drive for good, and from then on the body moves under physics
 * alone. Collided() runs through collided() on every update.
 */
package com.priveno.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Dynamic platform driven up and down by entity modifiers, its body held on the sprite. Once
 * GameScene clears the modifiers (the player touched it) nothing holds it and it falls. Collided()
 * (written by GameScene) runs on every update.
 */
public abstract class PlatformMotor extends MovingPlatform {
    private static final float RANGE = 96;
    /**
     * Starts true, and only clearEntityModifiers turns it off; nothing turns it back on.
     */
    private boolean driven = true;

    public PlatformMotor(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera, int type, Player player, float duration, int currentLevel) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera, type, player, duration, currentLevel);
        registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                new MoveYModifier(2f, pY, pY + RANGE),
                new MoveYModifier(2f, pY + RANGE, pY))));
    }

    public abstract void Collided();

    @Override
    public void collided() {
        Collided();
    }

    @Override
    public void clearEntityModifiers() {
        // Overridden so that every way of clearing the modifiers also ends the driving.
        super.clearEntityModifiers();
        driven = false;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (driven) {
            // Sprite pixels are divided by 32 to get metres; the velocity is zeroed so gravity's
            // speed does not build up while the sprite sets the height.
            body.setTransform(getX() / 32f, getY() / 32f, 0);
            body.setLinearVelocity(0, 0);
        }
    }
}
