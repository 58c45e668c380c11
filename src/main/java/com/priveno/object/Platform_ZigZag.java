/*
 * Platform that stays still until the camera first sees it, then sets its body's velocity on every
 * update. It moves at vel on both axes: up until its y passes TOP and down until it drops below
 * its starting y. Sideways it turns back at either end of a 2 * ZIG px band around its start.
 * Collided() runs through collided() first on every update.
 */
package com.priveno.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Platform rising from the bottom of the level and sinking back, zig-zagging ZIG px either side
 * of its column; it starts when it first comes into view (started). Collided() (written by
 * GameScene) runs on every update. getXInit() is the left end of the zig-zag.
 */
public abstract class Platform_ZigZag extends MovingPlatform {
    private static final float ZIG = 65;
    /**
     * Scene y where rising turns to sinking.
     */
    private static final float TOP = 600;
    public boolean started = false;
    /** Rising, or sinking. */
    protected boolean goUp = true;
    /**
     * Sideways direction: +1 right, -1 left.
     */
    private int side = 1;

    public Platform_ZigZag(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera, int type, Player player, float duration, int currentLevel) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera, type, player, duration, currentLevel);
        vel = 2;
    }

    public abstract void Collided();

    @Override
    public void collided() {
        Collided();
    }

    @Override
    public float getXInit() {
        // With xInit 300 this gives 235, so the band runs from 235 to 365.
        return super.getXInit() - ZIG;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (!started) {
            // Returns before any velocity is set, so the platform stays put while it is off
            // screen.
            if (isCulled(getBoundCamera())) return;
            started = true;
        }
        // Only the current direction's limit is tested, so the platform does not keep flipping
        // while it is still past a limit.
        if (goUp && getY() > TOP) goUp = false;
        else if (!goUp && getY() < getYInit()) goUp = true;
        if (getX() > getXInit() + 2 * ZIG) side = -1;
        else if (getX() < getXInit()) side = 1;
        // At vel 2 the body moves 2 m/s on each axis, so it travels diagonally.
        body.setLinearVelocity(side * vel, goUp ? vel : -vel);
    }
}
