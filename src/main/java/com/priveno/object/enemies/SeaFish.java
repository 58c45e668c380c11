/*
 * A fish enemy that swims left at a fixed speed while animating. It is hidden and finished once
 * its x drops below the resources manager's maxXBounds or when it is hit.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.manager.BinoResourcesManager;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class SeaFish extends EnemyBase {

    float vel = 3.5f;

    public SeaFish(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
        // Flipped at creation so the sprite faces the leftward swim that startMovement sets.
        setFlippedHorizontal(true);
        this.setVelocity(vel);
    }

    @Override
    public void createPhysicsBody(PhysicsWorld physicsWorld, FixtureDef fixtureDef) {
        body = PhysicsFactory.createCircleBody(physicsWorld, this, BodyDef.BodyType.StaticBody, fixtureDef);
        physicsWorld.registerPhysicsConnector(new PhysicsConnector(this, body));
    }

    @Override
    public void startMovement() {
        // Moves left at 3.5 units per second. The frame list shows frames 0 to 3 for 100 ms each,
        // and frame 4 has zero duration; the sequence loops.
        body.setLinearVelocity(new Vector2(-vel, 0));
        long[] frameTime = new long[]{100, 100, 100, 100, 0};
        animate(frameTime);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // Checked every frame after the base update, so the fish is removed on the first frame its
        // x is past that bound.
        if (getX() < BinoResourcesManager.getInstance().maxXBounds) {
            this.setVisible(false);
            FinishCollided();
        }
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        // One life is taken, then either the destroyable-block finish runs with the nonzero
        // isKilledByBullet value or the plain finish runs.
        if (isKilledByBullet != 0) {
            decreaseLife(1);
            FinishCollidedFromDestroyableBlock(isKilledByBullet);
        } else {
            decreaseLife(1);
            FinishCollided();
        }
    }
}
