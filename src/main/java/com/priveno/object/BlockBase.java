/*
 * Base sprite for a level block: it builds a static box body matching the sprite and runs the
 * subclass's Collided() on every frame after the sprite's own update. Subclasses call bump() when
 * a hit should show; bump plays a short up and down move from the construction position baseY and
 * then forces the sprite back to that exact y. The body never moves with the bump, so only the
 * picture jumps, and the ground stays where it was.
 */
package com.priveno.object;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A 64x64 block of the level grid. Its static body, the size of the sprite and centred on it, is
 * "ground" to stand on. Collided() (written by GameScene) runs on every update. GameScene keeps
 * the top-left grid cell in rowArray/colArray and the line body shared by a run of blocks in
 * lineBody.
 */
public abstract class BlockBase extends AnimatedSprite {
    public int rowArray, colArray;
    public Body lineBody;
    public Body body;
    /**
     * The resting y, taken at construction; every bump starts from it and ends on it, so repeated
     * bumps never make the block drift.
     */
    private final float baseY;

    public BlockBase(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, PhysicsWorld physicsWorld, FixtureDef fixtureDef) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        baseY = pY;
        // The box takes its size and position from the sprite, so the body must be made after
        // super() has placed the sprite.
        body = PhysicsFactory.createBoxBody(physicsWorld, this, BodyDef.BodyType.StaticBody, fixtureDef);
        body.setUserData("ground");
    }

    public abstract void Collided();

    /** Hit from below: the sprite jumps up a little and comes back exactly to its place. */
    protected void bump() {
        // Cancels any bump still running, so a second hit starts again from baseY instead of
        // piling onto the first.
        clearEntityModifiers();
        registerEntityModifier(new SequenceEntityModifier(
                new MoveYModifier(0.08f, baseY, baseY + 12),
                new MoveYModifier(0.08f, baseY + 12, baseY)));
        // Fires at 0.2 s, after the two 0.08 s moves have ended at 0.16 s, and snaps the sprite to
        // baseY in case the modifiers stopped a little off it.
        registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                setY(baseY);
            }
        }));
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // Runs after super has applied this frame's modifiers and handlers, so Collided() sees the
        // sprite where it is drawn this frame.
        Collided();
    }
}
