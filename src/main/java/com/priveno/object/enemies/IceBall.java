/*
 * Fireball subclass that adds nothing: it passes its arguments straight to Fireball, so it has the
 * same 3 s jump loop, the same rotation and the same per-frame Collided() call, with only the
 * texture region differing.
 */
package com.priveno.object.enemies;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * The fireball's icy twin: same jumps, other texture.
 */
public abstract class IceBall extends Fireball {

    public IceBall(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, BoundCamera boundCamera) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, boundCamera);
    }
}
