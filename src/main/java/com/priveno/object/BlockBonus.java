/*
 * Loops every tile except the last from construction on; afterCollision stops on that last tile
 * and bumps the block.
 */
package com.priveno.object;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Bonus block, also used for the hidden blocks: it shimmers (all tiles but the last) until hit,
 * then shows the spent last tile. body2 is the same body as body: GameScene switches it off for a
 * hidden block and back on through body2 when the block is found.
 */
public abstract class BlockBonus extends BlockBase {
    public Body body2;

    public BlockBonus(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, PhysicsWorld physicsWorld, FixtureDef fixtureDef) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, physicsWorld, fixtureDef);
        body2 = body;
        // One 150 ms duration per looping frame; with 4 tiles, frames 0 to 2 loop and tile 3 is
        // kept for the spent state.
        long[] durations = new long[getTileCount() - 1];
        for (int i = 0; i < durations.length; i++) durations[i] = 150;
        animate(durations, 0, getTileCount() - 2, true);
    }

    /** After a hit: spent and bumped. */
    public void afterCollision() {
        // stopAnimation with an index stops the loop and shows that tile, here the last, spent
        // one.
        stopAnimation(getTileCount() - 1);
        bump();
    }
}
