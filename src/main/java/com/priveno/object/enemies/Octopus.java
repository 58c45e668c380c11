/*
 * An enemy that waits until started, then keeps leaping toward the player's x position when it
 * sits well below the player or near the bottom of the level. Each frame, onManagedUpdate caches
 * the player from the game scene and slows the fall once upward motion ends. It arms the next jump
 * after a 50-pixel drop, and canJump and posFall carry that state between frames. A hit costs one
 * life, and the enemy then ends through one of two finishing paths.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.object.Player;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class Octopus extends EnemyBase {
    float vel = 3.5f;

    /**
     * Cleared on each jump and set again only after the octopus has fallen more than 50 pixels
     * below the point where its fall began.
     */
    boolean canJump = true;
    /**
     * Y position recorded on the first falling frame after a jump.
     */
    float posFall;
    /**
     * Stays false until startMovement, so before that onManagedUpdate only caches the player.
     */
    boolean started;

    public Octopus(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
    }

    @Override
    public void createPhysicsBody(PhysicsWorld physicsWorld, FixtureDef fixtureDef) {
        // Sizes are in physics units, pixels divided by 32: a 64-pixel width gives 0.96 and side
        // offsets of plus or minus 0.576. The five vertices run counterclockwise as a house shape
        // with its peak at the top.
        final float radius = this.getWidth() * 0.48f / 32.0f;
        final float radius2 = this.getHeight() * 0.48f / 32.0f;
        final float depth = -radius2 * 1.5f / 5.0f;
        final float left = -radius * 3.0f / 5.0f;
        final float right = radius * 3.0f / 5.0f;
        body = PhysicsFactory.createPolygonBody(physicsWorld, this, new Vector2[]{new Vector2(right, depth), new Vector2(right, 0f), new Vector2(0f, radius2), new Vector2(left, 0f), new Vector2(left, depth)}, BodyDef.BodyType.StaticBody, fixtureDef);
        physicsWorld.registerPhysicsConnector(new PhysicsConnector(this, body));
    }

    @Override
    public void startMovement() {
        started = true;
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        // Both paths take one life; a nonzero isKilledByBullet is passed on to the
        // destroyable-block finish, otherwise the plain finish runs.
        if (isKilledByBullet != 0) {
            decreaseLife(1);
            FinishCollidedFromDestroyableBlock(isKilledByBullet);
        } else {
            decreaseLife(1);
            FinishCollided();
        }
    }

    Player player;

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (isDead()) return;
        if (player == null) {
            player = BinoResourcesManager.getInstance().gameScene.player;
        }

        if (started) {

            // Negative y velocity means it is coming down; the jumping tile 1 is swapped back to 0
            // only once per fall, so posFall keeps the height where the fall started.
            if (body.getLinearVelocity().y < 0) {
                if (getCurrentTileIndex() == 1) {
                    posFall = getY();
                    setCurrentTileIndex(0);
                }
                if (isFlippedHorizontal()) {
                    // Horizontal speed is nearly zeroed with its sign following the facing, and
                    // the fall speed shrinks by 10% each frame.
                    body.setLinearVelocity(0.000001f, body.getLinearVelocity().y * 0.9f);
                } else
                    body.setLinearVelocity(-0.000001f, body.getLinearVelocity().y * 0.9f);
                if (posFall - getY() > 50)
                    canJump = true;
            }

            // Because && binds tighter than ||, it jumps when it is more than 128 below the
            // player, below y 400 and armed, or when its bottom edge is below y 64; either case
            // applies only while the player is not taking the bonus exit.
            if ((getY() < player.getY() - 128 && getY() < 400 && canJump || getY() < getHeight() / 2 + 64) && !BinoResourcesManager.getInstance().gameScene.player.bonusExit) {
                double range = Math.abs(player.getX() - this.getX());
                if (range > 250) {
                    range = 250;
                }
                // Horizontal jump speed grows with the distance to the player, capped at 250
                float jumpSpeedX = (float) (range * 11 / 250);
                if (getX() < player.getX()) {
                    body.setLinearVelocity(jumpSpeedX, 21);
                    setCurrentTileIndex(1);
                } else {
                    body.setLinearVelocity(-jumpSpeedX, 21);
                    setCurrentTileIndex(1);
                }
                // Disarmed until the next fall re-arms it, though the near-bottom case still jumps
                // regardless.
                canJump = false;
            }
        }
    }
}
