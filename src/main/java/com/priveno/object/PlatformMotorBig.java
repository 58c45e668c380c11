/*
 * Platform that stays where it is placed until the camera first sees it, then runs a right and
 * left path with three second legs at 1.5 m/s. The moving flag makes sure that path starts only
 * once.
 */
package com.priveno.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.scene.GameScene;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Large platform going right and left, three seconds each way, from when it first comes into
 * view; GameScene carries the player standing on it. Collided() (written by GameScene) runs on
 * every update.
 */
public abstract class PlatformMotorBig extends MovingPlatform {
    private boolean moving = false;

    public PlatformMotorBig(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera, int type, Player player, float duration, GameScene scene, int currentLevel) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera, type, player, duration, currentLevel);
        // Set here so that startPath, when it runs later, reads this speed.
        vel = 1.5f;
    }

    public abstract void Collided();

    @Override
    public void collided() {
        Collided();
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // isCulled checks the sprite against the camera's view, so the first frame it is on screen
        // starts the path.
        if (!moving && !isCulled(getBoundCamera())) {
            moving = true;
            // Each leg covers 1.5 m/s for 3 s, which is 4.5 m or 144 px at 32 px per metre, first
            // rightward and then back.
            startPath(0, 3f);
        }
    }
}
