/*
 * Falling block whose drop trigger can be switched from the player test to an outside command, and
 * whose fall plays the ice block sound. FallingBlockEnemy polls shouldFall() on every update while
 * the block hangs, so setting forceStart later drops it on the next update.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.manager.BinoResourcesManager;

import org.andengine.audio.sound.Sound;
import org.andengine.engine.camera.BoundCamera;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Falling ice block (map name "iblock"). With manual start it waits for setForceStart (the boss's
 * dropIces) instead of the player passing under it.
 */
public abstract class IceFallingBlock extends FallingBlockEnemy {
    /**
     * When true, the player test is ignored and only forceStart can drop the block.
     */
    private boolean manuallyStart = false;
    private boolean forceStart = false;

    public IceFallingBlock(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera, short maskBits, short categoryBits) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera, maskBits, categoryBits);
    }

    public void setManuallyStart(boolean manuallyStart) {
        this.manuallyStart = manuallyStart;
    }

    public void setForceStart(boolean forceStart) {
        this.forceStart = forceStart;
    }

    @Override
    protected boolean shouldFall() {
        // && binds tighter than ||, so forceStart alone drops the block; otherwise the base player
        // test counts only when manual start is off. With manual start on and forceStart off, this
        // returns false even with the player right below.
        return forceStart || !manuallyStart && super.shouldFall();
    }

    @Override
    protected Sound getFallSound() {
        return BinoResourcesManager.getInstance().iceblock3_sound;
    }
}
