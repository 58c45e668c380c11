/*
 * Works out how many platforms fit over the object's height and where their centres go, then
 * builds them with the column's bottom and top so each can wrap on its own.
 */
package com.priveno.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXObject;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Builds a column of lift platforms over the height of a "platform_vertical_multiple" map object
 * (centred at x, y), one for every SPACING px, evenly spread.
 */
public class MultiplePlatformsController {
    private static final float SPACING = 192;

    public MultipleVerticalPlatform[] load(TMXObject object, float x, float y, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, BoundCamera boundCamera, int type, Player player, float duration, int currentLevel) {
        // The column's ends in scene y, taken from the centre y and the object's height.
        float bottom = y - object.getHeight() / 2f;
        float top = y + object.getHeight() / 2f;
        // Height 500 gives round(2.6) = 3 platforms; height 50 rounds to 0 and is raised to 1, so
        // at least one platform is always built.
        int count = Math.max(1, Math.round(object.getHeight() / SPACING));
        // For height 500 the step is 166.7 px, and the centres sit 83.3, 250 and 416.7 px above
        // bottom, half a step in from each end.
        float step = object.getHeight() / (float) count;
        MultipleVerticalPlatform[] platforms = new MultipleVerticalPlatform[count];
        for (int i = 0; i < count; i++) {
            platforms[i] = new MultipleVerticalPlatform(x, bottom + step * (i + 0.5f), pTextureRegion, pVertexBufferObjectManager, s,
                    physicsWorld, bodyType, fixtureDef, boundCamera, type, player, duration, currentLevel, bottom, top);
        }
        return platforms;
    }
}
