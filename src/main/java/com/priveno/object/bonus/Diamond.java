/*
 * Diamond power-up with its own dynamic circle body. It is launched straight up at creation and
 * then left to gravity and the fixture's bounce, with the sprite following the body through a
 * PhysicsConnector. The subclass's collided() runs after every update and calls collidedStart()
 * when the diamond is taken.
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
 * Diamond popping up out of a block and bouncing to rest. collided() (written by GameScene) runs
 * on every update.
 */
public abstract class Diamond extends AnimatedSprite {
    private final Body body;

    public Diamond(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, PhysicsWorld physicsWorld, FixtureDef fixtureDef) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        body = PhysicsFactory.createCircleBody(physicsWorld, this, BodyDef.BodyType.DynamicBody, fixtureDef);
        // Fixed rotation keeps the sprite upright even though a circle body would otherwise roll.
        body.setFixedRotation(true);
        // 8 m/s up with no sideways speed, so it moves only vertically unless a contact pushes it.
        body.setLinearVelocity(0, 8);
        physicsWorld.registerPhysicsConnector(new PhysicsConnector(this, body));
        animate(200);
    }

    public abstract void collided();

    /** Taken: hides the diamond and switches its body off. */
    public void collidedStart() {
        setVisible(false);
        // The body stays in the world but no longer moves or collides once inactive.
        body.setActive(false);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        collided();
    }
}
