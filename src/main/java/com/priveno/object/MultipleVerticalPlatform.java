/*
 * Adds a wrap to the base platform: after each update it checks the height and moves the body back
 * to the bottom of the column once it has passed the top, so the column keeps cycling.
 */
package com.priveno.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * One of a column of lift platforms: it rises at vel and, past the top of the column, starts
 * again at the bottom. The body carries the player by itself.
 */
public class MultipleVerticalPlatform extends MovingPlatform {
    private final float bottom, top;

    public MultipleVerticalPlatform(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera, int type, Player player, float duration, int currentLevel, float bottom, float top) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera, type, player, duration, currentLevel);
        this.bottom = bottom;
        this.top = top;
        // Set after the base constructor, so the platform always starts rising at vel however the
        // base constructor set the velocity.
        body.setLinearVelocity(0, vel);
    }

    @Override
    public void collided() {
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // Positions are divided by 32 to turn pixels into metres; the velocity is kept, so the
        // platform goes on rising from bottom.
        if (getY() > top) body.setTransform(getX() / 32f, bottom / 32f, 0);
    }
}
