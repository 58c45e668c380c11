/*
 * Brick block with one afterCollision branch for each outcome of a hit: hidden with its own body
 * switched off, or bumped.
 */
package com.priveno.object;

import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Brick block. type picks its row of three tiles: type * 3 whole, + 1 spent, + 2 debris.
 */
public abstract class DestroyableBlock extends BlockBase {
    public int type;

    public DestroyableBlock(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, PhysicsWorld physicsWorld, FixtureDef fixtureDef) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, physicsWorld, fixtureDef);
    }

    /** After a hit: broken (hidden, body off; GameScene mends the line bodies), or bumped. */
    public void afterCollision(boolean destroyed) {
        // Switching the body off takes the block out of the physics world while keeping its body,
        // since it is only hidden and not detached.
        if (destroyed) {
            setVisible(false);
            // Only this block's own box is switched off; a line body over a run of blocks stays
            // active here.
            body.setActive(false);
        } else {
            bump();
        }
    }
}
