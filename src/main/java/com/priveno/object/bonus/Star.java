/*
 * Invincibility star with a dynamic circle body that the sprite follows. It is launched up and to
 * the right at creation and then bounces under gravity, while each update resets its horizontal
 * speed. The subclass's Collided() runs after every update and calls collidedStart() once the star
 * is taken.
 */
package com.priveno.object.bonus;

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
 * Invincibility star (shield) leaping out of a block and bouncing away to the right. Its body is
 * tagged "star" for the contact listener, which lets it pass up through the ground. Collided()
 * (written by GameScene) runs on every update.
 */
public abstract class Star extends AnimatedSprite {
    private final Body body;

    public Star(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, PhysicsWorld physicsWorld, FixtureDef fixtureDef) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        body = PhysicsFactory.createCircleBody(physicsWorld, this, BodyDef.BodyType.DynamicBody, fixtureDef);
        body.setUserData("star");
        body.setFixedRotation(true);
        // 3 m/s right and 12 m/s up. Only the x part is enforced afterwards; the y part is left to
        // gravity and bounces.
        body.setLinearVelocity(3, 12);
        physicsWorld.registerPhysicsConnector(new PhysicsConnector(this, body));
        animate(100);
    }

    public abstract void Collided();

    /** Taken: hides the star and switches its body off. */
    public void collidedStart() {
        setVisible(false);
        body.setActive(false);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // The isActive test skips the push once collidedStart() has switched the body off.
        if (body.isActive()) body.setLinearVelocity(3, body.getLinearVelocity().y);
        Collided();
    }
}
