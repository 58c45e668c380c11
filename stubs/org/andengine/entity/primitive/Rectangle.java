// Stands in for AndEngine's Rectangle: a coloured box.
package org.andengine.entity.primitive;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Rectangle extends Shape {
    /**
     * The buffer manager is ignored here, whereas AndEngine builds the rectangle's vertex buffer
     * with it.
     */
    public Rectangle(float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight);
    }
}
