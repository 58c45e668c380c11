/*
 * Dynamic circle sprite for one pooled shot: the constructor makes it hidden and inactive, a
 * firing step places it and switches it on, and deactivateBullet returns it to that idle state. A
 * physics connector makes the sprite follow the body, and update() runs after every frame's own
 * update. The canUpdate flag tells update() whether the shot is in flight, so an idle bullet in
 * the pool does nothing.
 */
package com.priveno.object;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * The player's fireball, one of a pool. It waits hidden with its body off; GameScene fires it by
 * placing and switching on the body ("bullet": it bounces off the ground). update() (written by
 * GameScene) runs on every update and may end the flight.
 */
public abstract class FlameBullet extends AnimatedSprite {
    public Body body;
    /** Horizontal speed it was fired with. */
    public float initVelocity;
    private boolean canUpdate = false;

    public FlameBullet(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, PhysicsWorld physicsWorld, FixtureDef fixtureDef) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        // The circle is sized from the sprite, so the sprite must be built first.
        body = PhysicsFactory.createCircleBody(physicsWorld, this, BodyDef.BodyType.DynamicBody, fixtureDef);
        body.setUserData("bullet");
        // Bullet mode gives the body continuous collision checks, so a fast shot does not pass
        // through thin ground between two steps.
        body.setBullet(true);
        physicsWorld.registerPhysicsConnector(new PhysicsConnector(this, body));
        setVisible(false);
        // Created inactive, so an idle bullet neither falls nor collides while it waits in the
        // pool.
        body.setActive(false);
    }

    public abstract void update();

    /** True from firing until it is deactivated. */
    protected boolean canUpdate() {
        return canUpdate;
    }

    public void setCanUpdate() {
        canUpdate = true;
    }

    /** Spins in the direction of flight. */
    public void startRotation(float velX) {
        animate(60);
        // Angular velocity is in rad/s, and the sign is picked from the flight direction; a velX
        // of 0 counts as leftward and gives +15.
        body.setAngularVelocity(velX > 0 ? -15 : 15);
    }

    public void deactivateBullet() {
        // Cleared first, so update() stops treating the shot as live from this point on.
        canUpdate = false;
        stopAnimation();
        setVisible(false);
        body.setActive(false);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // Called after super, so the sprite already has this frame's position from the physics
        // connector.
        update();
    }
}
