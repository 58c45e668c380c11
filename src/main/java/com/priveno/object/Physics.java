/*
 * Turns map data into static ground bodies: a box for a rectangle object, and a horizontal line
 * over a run of grid cells. Map y grows downward from the top of a 704 px level, so each y is
 * mirrored as 704 minus the map y.
 */
package com.priveno.object;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXObject;

/**
 * Terrain bodies from the level map (704 px high, y down in the map, up in the scene). Both are
 * static "ground" the player stands on; the terrain is drawn by the map's tiles, so the second
 * fixture definition is not needed for the rectangles the map gives.
 */
public final class Physics {
    private static final int LEVEL_HEIGHT = 704;
    private static final int CELL = 32;

    private Physics() {
    }

    /** A box over a "physics" map object, centred on it. */
    public static Body createBody(TMXObject object, PhysicsWorld physicsWorld, FixtureDef fixtureDef, FixtureDef slopingFixtureDef) {
        // A map object with y 640 and height 64 gets its centre at 704 - 640 - 32 = 32 in scene y,
        // and its centre x at x plus half the width.
        Body body = PhysicsFactory.createBoxBody(physicsWorld, object.getX() + object.getWidth() / 2f,
                LEVEL_HEIGHT - object.getY() - object.getHeight() / 2f, object.getWidth(), object.getHeight(),
                BodyDef.BodyType.StaticBody, fixtureDef);
        body.setUserData("ground");
        return body;
    }

    /** A line over the top of the blocks in grid row, from column colStart to colEnd (exclusive). */
    public static Body createLineBody(int row, int colStart, int colEnd, PhysicsWorld physicsWorld, FixtureDef fixtureDef, FixtureDef slopingFixtureDef) {
        // Row 0 lies at the top of the level (y 704); row 10 lies at 704 - 320 = 384.
        float y = LEVEL_HEIGHT - row * CELL;
        // Columns 4 to 8 give a line from x 128 to x 256; colEnd is the first column outside the
        // line.
        Body body = PhysicsFactory.createLineBody(physicsWorld, colStart * CELL, y, colEnd * CELL, y, fixtureDef);
        body.setUserData("ground");
        return body;
    }
}
