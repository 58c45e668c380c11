/*
 * Base for every platform: it builds a fixed-rotation body, gives it the "ground" tag and ties the
 * sprite to it through a physics connector, so the sprite goes wherever the body goes. A positive
 * duration starts a back and forth path at construction: the body's velocity flips sign every
 * duration / 2 seconds through a repeating timer, and way holds the current sign. Subclasses set
 * vel after this constructor, and they may start their own path later, drive the body themselves,
 * or rely on GameScene to move them. collided() is called on every update, after the sprite's own
 * update.
 */
package com.priveno.object;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Platform the player rides ("ground" body, followed by the sprite). type 0 goes right and left,
 * type 1 up and down, turning every duration / 2 seconds at vel m/s; type 2 (duration 0) waits for
 * GameScene to drop it. collided() (written by GameScene) runs on every update.
 * The other platforms build on this one.
 */
public abstract class MovingPlatform extends AnimatedSprite {
    protected Body body;
    /** Speed in m/s. */
    protected float vel = 1;
    /**
     * The position at construction, kept for GameScene and for subclasses that measure their
     * movement from it.
     */
    private final float xInit, yInit;
    private final float duration;
    private final BoundCamera boundCamera;
    /**
     * Direction sign of the current leg: +1 on the first leg, then flipped at each turn.
     */
    private int way = 1;

    public MovingPlatform(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera, int type, Player player, float duration, int currentLevel) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        xInit = pX;
        yInit = pY;
        this.duration = duration;
        this.boundCamera = boundCamera;
        body = PhysicsFactory.createBoxBody(physicsWorld, this, bodyType, fixtureDef);
        body.setUserData("ground");
        body.setFixedRotation(true);
        physicsWorld.registerPhysicsConnector(new PhysicsConnector(this, body));
        // With duration 4 and vel 1 the body moves 2 m (64 px at 32 px per metre) for 2 s, turns
        // back, and so keeps moving between its start and 64 px away from it.
        if (duration > 0) startPath(type, duration / 2);
    }

    /** Back and forth along x (type 0) or y (type 1), turning every legSeconds. */
    protected void startPath(final int type, float legSeconds) {
        // Any type other than 0 or 1 gives a zero velocity on both axes, so the timer only flips a
        // zero.
        body.setLinearVelocity(type == 0 ? vel : 0, type == 1 ? vel : 0);
        registerUpdateHandler(new TimerHandler(legSeconds, true, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // Only the sign flips; vel is read again on every turn, so a vel changed by a
                // subclass applies from the next leg on.
                way = -way;
                body.setLinearVelocity(type == 0 ? way * vel : 0, type == 1 ? way * vel : 0);
            }
        }));
    }

    public abstract void collided();

    protected BoundCamera getBoundCamera() {
        return boundCamera;
    }

    /** Moving on its path, or dropped. */
    public boolean isStarted() {
        // True for a platform on a timed path, or once its body has been made dynamic.
        return duration > 0 || body.getType() == BodyDef.BodyType.DynamicBody;
    }

    public float getXInit() {
        return xInit;
    }

    public float getYInit() {
        return yInit;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        collided();
    }

    /** GameScene replaces a dropped platform without touching its body. */
    @Override
    public void onDetached() {
        super.onDetached();
        // Switching the body off removes it from collisions, so a detached platform no longer
        // holds anything up.
        body.setActive(false);
    }
}
