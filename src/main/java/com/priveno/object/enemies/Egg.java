/*
 * Falling enemy that stays dormant until seen, then has its body made dynamic so gravity takes it.
 * Each later update counts fall time. Once the egg has come to rest, it shows the broken tile and
 * is finished.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Egg dropped by a bird: falls, and breaks (tile 1) and goes away once it lands.
 */
public abstract class Egg extends EnemyBase {
    /**
     * Seconds since startMovement(). It counts only while the egg is started and alive.
     */
    private float fallTime = 0;

    public Egg(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
    }

    @Override
    public void startMovement() {
        // Falls under gravity onto the ground (its filter meets the terrain)
        body.setType(BodyDef.BodyType.DynamicBody);
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        takeHit();
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (isDead() || !isStarted()) return;
        fallTime += pSecondsElapsed;
        // The 0.2 s grace skips the first frames, when the body's vertical speed is still near
        // zero at the top of the drop. At 60 updates a second, that is 12 frames before a stop can
        // count.
        if (fallTime > 0.2f && Math.abs(body.getLinearVelocity().y) < 0.01f) {
            setCurrentTileIndex(1);
            FinishCollided();
        }
    }
}
