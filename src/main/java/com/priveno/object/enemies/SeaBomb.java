/*
 * A bomb enemy that bobs in place and explodes when hit. startMovement loops a slow 20-pixel
 * vertical bob. ManageCollision takes a life and plays the explosion sound when it is loaded. It
 * then runs a one-shot explosion animation, and the end of that animation hides the bomb and
 * finishes it.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.manager.BinoResourcesManager;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class SeaBomb extends EnemyBase {
    float vel = 3.5f;

    public SeaBomb(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
        // The flag inherited from EnemyBase is cleared, and this class plays its own explosion
        // sound in ManageCollision.
        this.playSound = false;
    }

    @Override
    public void createPhysicsBody(PhysicsWorld physicsWorld, FixtureDef fixtureDef) {
        // A kinematic circle body with no PhysicsConnector registered here, so the sprite's
        // movement comes from the entity modifiers set in startMovement.
        body = PhysicsFactory.createCircleBody(physicsWorld, this, BodyDef.BodyType.KinematicBody, fixtureDef);
    }

    @Override
    public void startMovement() {
        // The start and end y are captured once at this call; each cycle rises 20 pixels over one
        // second, returns over the next, and repeats forever.
        this.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                new MoveYModifier(1, getY(), getY() + 20),
                new MoveYModifier(1, getY() + 20, getY())
        )));
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        decreaseLife(1);
        // The zero-length first frame is passed at once, so frames 1 to 4 show for 100 ms each,
        // about 400 ms in all, without looping.
        long[] frameDurations = new long[]{0, 100, 100, 100, 100};
        if (BinoResourcesManager.getInstance().expolosion_sound != null)
            BinoResourcesManager.getInstance().expolosion_sound.play();
        animate(frameDurations, false, new AnimatedSprite.IAnimationListener() {
            @Override
            public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {

            }

            @Override
            public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {

            }

            @Override
            public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {

            }

            // Hiding and finishing wait for the last frame, so the whole explosion stays visible
            // first.
            @Override
            public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                SeaBomb.this.setVisible(false);
                FinishCollided();
            }
        });
    }
}
