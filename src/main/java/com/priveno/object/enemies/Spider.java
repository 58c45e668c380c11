/*
 * Draws a thread as a child Rectangle and, while life is above 1, resizes it every frame to run
 * from the spider's top to the fixed level top of 704. A white spider also climbs, steered by a
 * repeating timer through climb. The first collision hides the thread, applies the fall filter and
 * makes the body dynamic so it drops. Any later collision calls takeHit.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;

/**
 * Spider hanging on a thread from the top of the level; the white one climbs up and down it. The
 * first hit (life 2 to 1) cuts the thread and the spider drops with the filter (maskBits,
 * categoryBits) onto the ground below; the next hit kills it.
 */
public abstract class Spider extends EnemyBase {
    private static final float LEVEL_TOP = 704;
    private final short fallMaskBits, fallCategoryBits;
    private final boolean white;
    private final Rectangle line;
    /**
     * Direction sign for the white spider. Velocity is -climb * 2, so the starting 1 moves it down
     * first, and the timer flips the sign.
     */
    private int climb = 1;

    public Spider(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, short maskBits, short categoryBits, BoundCamera boundCamera, boolean white) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, boundCamera);
        fallMaskBits = maskBits;
        fallCategoryBits = categoryBits;
        this.white = white;
        line = new Rectangle(getWidth() / 2, 0, 2, 1, pVertexBufferObjectManager);
        line.setColor(Color.WHITE);
        updateLine();
        attachChild(line);
    }

    /** The thread, from the spider's top up to the top of the level. */
    public Rectangle getLine() {
        return line;
    }

    private void updateLine() {
        // Child coordinates start at the spider's lower left corner.
        float length = Math.max(1, LEVEL_TOP - getY() - getHeight() / 2);
        line.setHeight(length);
        line.setY(getHeight() + length / 2);
    }

    @Override
    public void startMovement() {
        animate(new long[]{150, 150, 150});
        if (!white) return;
        body.setLinearVelocity(0, -climb * 2f);
        registerUpdateHandler(new TimerHandler(1.5f, true, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // After the first hit life is below 2, so the timer stops steering and leaves the
                // falling body alone. The handler itself stays registered.
                if (life < 2) return;
                climb = -climb;
                body.setLinearVelocity(0, -climb * 2f);
            }
        }));
    }

    @Override
    public void ManageCollision() {
        super.ManageCollision();
        if (life > 1) {
            decreaseLife(1);
            line.setVisible(false);
            setFilter(fallMaskBits, fallCategoryBits);
            body.setType(BodyDef.BodyType.DynamicBody);
            // Clears the climbing velocity so the drop starts from rest.
            body.setLinearVelocity(0, 0);
        } else {
            takeHit();
        }
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (life > 1) updateLine();
    }
}
