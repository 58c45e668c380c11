/*
 * Adds no behaviour of its own. Its only member is a constructor that hands every argument,
 * including the mask and category bits, unchanged to Snail, so movement and hit handling are all
 * inherited. Being abstract, it is used only through subclasses.
 */
package com.priveno.object.enemies;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Shelled walker like the snail (GameScene uses up bullets on it without harm).
 */
public abstract class Turtle extends Snail {

    public Turtle(float pX, float pY, ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int s, PhysicsWorld physicsWorld, BodyDef.BodyType bodyType, FixtureDef fixtureDef, short maskBits, short categoryBits, BoundCamera boundCamera) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, s, physicsWorld, bodyType, fixtureDef, maskBits, categoryBits, boundCamera);
    }
}
