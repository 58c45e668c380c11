// Stands in for AndEngine's Sprite: a box showing a texture region, sized from the region unless given.
package org.andengine.entity.sprite;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.shape.Shape;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends Shape {
    protected final ITextureRegion mTextureRegion;
    private boolean mFlippedHorizontal;

    public Sprite(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, pVertexBufferObjectManager);
    }

    public Sprite(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        // The buffer manager is ignored here, whereas AndEngine builds the sprite's vertex buffer
        // from it.
        super(pX, pY, pWidth, pHeight);
        mTextureRegion = pTextureRegion;
    }

    public boolean isFlippedHorizontal() { return mFlippedHorizontal; }

    public void setFlippedHorizontal(boolean pFlippedHorizontal) { mFlippedHorizontal = pFlippedHorizontal; }

    /** Drawing hook; nothing is drawn here, so the engine never calls it. */
    protected void preDraw(GLState pGLState, Camera pCamera) {
    }
}
