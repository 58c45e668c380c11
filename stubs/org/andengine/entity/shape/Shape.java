// Stands in for AndEngine's Shape: a sized entity; collisions are overlaps of the scene bounding boxes.
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;

public abstract class Shape extends Entity implements IShape {
    public Shape(float pX, float pY, float pWidth, float pHeight) {
        super(pX, pY, pWidth, pHeight);
    }

    public boolean collidesWith(IEntity pOtherEntity) {
        float[] a = getSceneBounds(), b = pOtherEntity.getSceneBounds();
        // Shapes meet here when their axis-aligned scene bounds overlap, even if they are turned,
        // whereas AndEngine tests the rotated outlines.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }
}
