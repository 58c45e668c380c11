/*
 * Block enemy that hangs as a static body until shouldFall() reports the player below it, then
 * turns dynamic and falls, and once it stops moving freezes as static ground. onManagedUpdate
 * drives a one-way path from hanging to falling to landed, and each step happens at most once
 * because the private flags are never cleared. Subclasses change the trigger through shouldFall()
 * and the sound through getFallSound(). The filter bits given to the constructor are held back and
 * applied only on landing.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.object.Player;

import org.andengine.audio.sound.Sound;
import org.andengine.engine.camera.BoundCamera;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Block (map name "fblock") hanging still until the player passes under it, then falling (tile
 * 1). Once landed it is harmless terrain: the filter (maskBits, categoryBits) and "ground" user
 * data, so the player can stand on it.
 */
public abstract class FallingBlockEnemy extends EnemyBase {
    /**
     * Filter for the landed block; until landing the body keeps the filter from its construction
     * fixture.
     */
    private final short groundMaskBits, groundCategoryBits;
    private boolean falling = false;
    private boolean landed = false;
    /**
     * Seconds since the drop began; it only grows while falling.
     */
    private float fallTime = 0;

    public FallingBlockEnemy(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera, short maskBits, short categoryBits) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
        groundMaskBits = maskBits;
        groundCategoryBits = categoryBits;
    }

    @Override
    public void startMovement() {
        // Hangs until it drops
        body.setType(BodyDef.BodyType.StaticBody);
    }

    /** True once the block should drop: the player is under it. */
    protected boolean shouldFall() {
        Player player = BinoResourcesManager.getInstance().gameScene.player;
        // Smaller y is lower here, so the player must be below the block. The x test compares the
        // centre gap with the full width: a block 32 wide at x 100 drops for a player at x 120
        // (gap 20) but not at x 140 (gap 40).
        return player != null && !player.dead && player.getY() < getY() && Math.abs(player.getX() - getX()) < getWidth();
    }

    protected Sound getFallSound() {
        return BinoResourcesManager.getInstance().falling_block_sound;
    }

    @Override
    public boolean isSuspended() {
        // Once landed, the block counts as suspended whatever the base class decides.
        return super.isSuspended() || landed;
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        takeHit();
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // Nothing runs before start or after death, and a landed block stays ground for good.
        if (isDead() || !isStarted() || landed) return;
        if (!falling) {
            if (shouldFall()) {
                falling = true;
                // Tile 1 is the falling look, and a dynamic body lets gravity take over.
                setCurrentTileIndex(1);
                body.setType(BodyDef.BodyType.DynamicBody);
                if (getFallSound() != null) getFallSound().play();
            }
        } else if ((fallTime += pSecondsElapsed) > 0.2f && Math.abs(body.getLinearVelocity().y) < 0.01f) {
            landed = true;
            setCurrentTileIndex(0);
            body.setType(BodyDef.BodyType.StaticBody);
            // The ground filter and "ground" user data make the player treat the block as terrain.
            setFilter(groundMaskBits, groundCategoryBits);
            body.setUserData("ground");
        }
    }
}
