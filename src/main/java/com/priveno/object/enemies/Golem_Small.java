/*
 * Stationary enemy whose static box body is tagged "ground", so it stands as terrain.
 * startMovement() registers a 3 s repeating timer; on each tick, if the enemy is alive and on
 * camera and the player is alive and not to its right, it plays the snowman sound and calls the
 * abstract throwBone(). The constructor's type and player arguments are not stored; the timer
 * reads the player through the scene reference.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.manager.BinoResourcesManager;
import com.priveno.object.Player;
import com.priveno.scene.GameScene;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Snowman (map name "snowman") standing still as a solid block of terrain and throwing snowballs
 * (throwBone, written by GameScene) every three seconds while on screen with the player to its
 * left.
 */
public abstract class Golem_Small extends EnemyBase {
    private final GameScene scene;

    public Golem_Small(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera, int type, Player player, GameScene scene) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
        this.scene = scene;
        // Built from the terrain fixture: the player stands on it like on the ground.
        body.setUserData("ground");
    }

    public abstract void throwBone();

    @Override
    public void createPhysicsBody(PhysicsWorld physicsWorld, FixtureDef fixtureDef) {
        // Always a static box, whatever body type the caller passed, so physics never moves it.
        body = PhysicsFactory.createBoxBody(physicsWorld, this, BodyDef.BodyType.StaticBody, fixtureDef);
    }

    @Override
    public void startMovement() {
        registerUpdateHandler(new TimerHandler(3f, true, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // With the enemy at x 500, a player at x 520 is to its right, so nothing is
                // thrown; a player at x 480, or at exactly x 500, gets a throw.
                if (isDead() || isCulled(getBoundCamera()) || scene.player == null || scene.player.dead || scene.player.getX() > getX())
                    return;
                if (BinoResourcesManager.getInstance().snowman_sound != null)
                    BinoResourcesManager.getInstance().snowman_sound.play();
                throwBone();
            }
        }));
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        takeHit();
    }
}
