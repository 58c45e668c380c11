// Stands in for AndEngine's IEntity: a node of the scene tree (centre-anchored position, size, children, updates).
package org.andengine.entity;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.scene.ITouchArea;

public interface IEntity extends ITouchArea {
    void onUpdate(float pSecondsElapsed);

    float getX();

    float getY();

    void setY(float pY);

    void setPosition(float pX, float pY);

    float getWidth();

    float getHeight();

    void setScale(float pScaleX, float pScaleY);

    float getScaleY();

    float getRotation();

    void setRotation(float pRotation);

    boolean isVisible();

    void setVisible(boolean pVisible);

    int getZIndex();

    int getTag();

    IEntity getParent();

    void setParent(IEntity pEntity);

    void attachChild(IEntity pEntity);

    boolean detachChild(IEntity pEntity);

    void detachChildren();

    boolean detachSelf();

    void onAttached();

    void onDetached();

    int getChildCount();

    IEntity getChildByIndex(int pIndex);

    IEntity getChildByTag(int pTag);

    void registerEntityModifier(IEntityModifier pEntityModifier);

    float[] convertLocalCoordinatesToSceneCoordinates(float pX, float pY);

    /** The axis-aligned box {minX, minY, maxX, maxY} the entity covers in scene coordinates. */
    float[] getSceneBounds();

    void dispose();

}
