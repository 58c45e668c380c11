// Stands in for AndEngine's Entity: tree, z-order, centre-anchored transform, colour, update handlers and modifiers.
package org.andengine.entity;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.adt.color.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Entity implements IEntity {
    private static final Comparator<IEntity> Z_ORDER = (a, b) -> Integer.compare(a.getZIndex(), b.getZIndex());

    private float mX;
    private float mY;
    protected float mWidth;
    protected float mHeight;
    private float mAnchorCenterX = 0.5f;
    private float mAnchorCenterY = 0.5f;
    private float mScaleX = 1;
    private float mScaleY = 1;
    private float mScaleCenterY = 0.5f;
    private float mRotation;
    private final Color mColor = new Color(1, 1, 1, 1);
    private boolean mVisible = true;
    private boolean mIgnoreUpdate;
    private int mZIndex;
    private int mTag = -1;
    private IEntity mParent;
    private final ArrayList<IEntity> mChildren = new ArrayList<>();
    private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<>();
    private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<>();

    public Entity() {
        this(0, 0);
    }

    public Entity(float pX, float pY) {
        this(pX, pY, 0, 0);
    }

    public Entity(float pX, float pY, float pWidth, float pHeight) {
        mX = pX;
        mY = pY;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    // ---- position, size, transform ----

    @Override public float getX() { return mX; }

    @Override public float getY() { return mY; }

    public void setX(float pX) { mX = pX; }

    @Override public void setY(float pY) { mY = pY; }

    @Override
    public void setPosition(float pX, float pY) {
        setX(pX);
        setY(pY);
    }

    @Override public float getWidth() { return mWidth; }

    @Override public float getHeight() { return mHeight; }

    public void setWidth(float pWidth) { mWidth = pWidth; }

    public void setHeight(float pHeight) { mHeight = pHeight; }

    public void setSize(float pWidth, float pHeight) {
        setWidth(pWidth);
        setHeight(pHeight);
    }

    /** Which point of the entity (0..1 of its size, from the bottom left) sits at (x, y); the centre by default. */
    public void setAnchorCenter(float pAnchorCenterX, float pAnchorCenterY) {
        mAnchorCenterX = pAnchorCenterX;
        mAnchorCenterY = pAnchorCenterY;
    }

    /** Same as {@link #setAnchorCenter}. */
    public void setOffsetCenter(float pOffsetCenterX, float pOffsetCenterY) {
        setAnchorCenter(pOffsetCenterX, pOffsetCenterY);
    }

    @Override public float getScaleY() { return mScaleY; }

    public void setScaleX(float pScaleX) { mScaleX = pScaleX; }

    public void setScaleY(float pScaleY) { mScaleY = pScaleY; }

    public void setScale(float pScale) {
        setScale(pScale, pScale);
    }

    @Override
    public void setScale(float pScaleX, float pScaleY) {
        setScaleX(pScaleX);
        setScaleY(pScaleY);
    }

    public void setScaleCenterY(float pScaleCenterY) { mScaleCenterY = pScaleCenterY; }

    /** Degrees, clockwise, about the centre. */
    @Override public float getRotation() { return mRotation; }

    public void setRotation(float pRotation) { mRotation = pRotation; }

    // ---- colour and visibility ----

    public Color getColor() { return mColor; }

    public void setColor(Color pColor) {
        mColor.set(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha());
    }

    public void setColor(float pRed, float pGreen, float pBlue) {
        mColor.set(pRed, pGreen, pBlue, mColor.getAlpha());
    }

    public float getAlpha() { return mColor.getAlpha(); }

    public void setAlpha(float pAlpha) { mColor.setAlpha(pAlpha); }

    @Override public boolean isVisible() { return mVisible; }

    @Override public void setVisible(boolean pVisible) { mVisible = pVisible; }

    /** Culling only spares drawing; nothing is drawn. */
    public void setCullingEnabled(boolean pCullingEnabled) { }

    /** True when the entity's box lies wholly outside the camera's view. */
    public boolean isCulled(Camera pCamera) {
        float[] b = getSceneBounds();
        return b[2] < pCamera.getXMin() || b[0] > pCamera.getXMax() || b[3] < pCamera.getYMin() || b[1] > pCamera.getYMax();
    }

    public void setIgnoreUpdate(boolean pIgnoreUpdate) { mIgnoreUpdate = pIgnoreUpdate; }

    @Override public int getZIndex() { return mZIndex; }

    public void setZIndex(int pZIndex) { mZIndex = pZIndex; }

    @Override public int getTag() { return mTag; }

    public void setTag(int pTag) { mTag = pTag; }

    // ---- tree ----

    @Override public IEntity getParent() { return mParent; }

    @Override public void setParent(IEntity pEntity) { mParent = pEntity; }

    @Override
    public void attachChild(IEntity pEntity) {
        if (pEntity.getParent() != null) {
            throw new IllegalStateException("pEntity '" + pEntity.getClass().getSimpleName() + "' already has a parent: '"
                    + pEntity.getParent().getClass().getSimpleName() + "'. New parent: '" + getClass().getSimpleName() + "'!");
        }
        mChildren.add(pEntity);
        pEntity.setParent(this);
        pEntity.onAttached();
    }

    @Override
    public boolean detachChild(IEntity pEntity) {
        if (!mChildren.remove(pEntity)) return false;
        pEntity.setParent(null);
        pEntity.onDetached();
        return true;
    }

    @Override
    public void detachChildren() {
        ArrayList<IEntity> children = new ArrayList<>(mChildren);
        mChildren.clear();
        for (IEntity child : children) {
            child.setParent(null);
            child.onDetached();
        }
    }

    public void detachChildren(IEntityMatcher pEntityMatcher) {
        for (IEntity child : new ArrayList<>(mChildren)) {
            if (pEntityMatcher.matches(child)) detachChild(child);
        }
    }

    /** Called after this entity is attached to a parent. */
    @Override
    public void onAttached() {
    }

    /** Called after this entity is detached from its parent. */
    @Override
    public void onDetached() {
    }

    @Override
    public boolean detachSelf() {
        return mParent != null && mParent.detachChild(this);
    }

    @Override public int getChildCount() { return mChildren.size(); }

    @Override public IEntity getChildByIndex(int pIndex) { return mChildren.get(pIndex); }

    @Override
    public IEntity getChildByTag(int pTag) {
        for (IEntity child : mChildren) {
            if (child.getTag() == pTag) return child;
        }
        return null;
    }

    /** Orders the children by z-index (stable: equal z-indices keep their attach order). */
    public void sortChildren() {
        Collections.sort(mChildren, Z_ORDER);
    }

    // ---- updates ----

    public void registerUpdateHandler(IUpdateHandler pUpdateHandler) { mUpdateHandlers.add(pUpdateHandler); }

    public boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler) { return mUpdateHandlers.remove(pUpdateHandler); }

    public void clearUpdateHandlers() { mUpdateHandlers.clear(); }

    @Override
    public void registerEntityModifier(IEntityModifier pEntityModifier) { mEntityModifiers.add(pEntityModifier); }

    public boolean unregisterEntityModifier(IEntityModifier pEntityModifier) { return mEntityModifiers.remove(pEntityModifier); }

    public void clearEntityModifiers() { mEntityModifiers.clear(); }

    @Override
    public void onUpdate(float pSecondsElapsed) {
        if (!mIgnoreUpdate) onManagedUpdate(pSecondsElapsed);
    }

    /** Runs modifiers, then update handlers, then the children; any of them may be removed on the way. */
    protected void onManagedUpdate(float pSecondsElapsed) {
        if (!mEntityModifiers.isEmpty()) {
            for (IEntityModifier modifier : new ArrayList<>(mEntityModifiers)) {
                if (!mEntityModifiers.contains(modifier)) continue;
                modifier.onUpdate(pSecondsElapsed, this);
                if (modifier.isFinished()) mEntityModifiers.remove(modifier);
            }
        }
        if (!mUpdateHandlers.isEmpty()) {
            for (IUpdateHandler handler : new ArrayList<>(mUpdateHandlers)) {
                if (mUpdateHandlers.contains(handler)) handler.onUpdate(pSecondsElapsed);
            }
        }
        if (!mChildren.isEmpty()) {
            for (IEntity child : new ArrayList<>(mChildren)) {
                if (child.getParent() == this) child.onUpdate(pSecondsElapsed);
            }
        }
    }

    // ---- coordinates and touch ----

    /** A point from this entity's own space (origin at its bottom left, y up) into its parent's space. */
    private float[] convertLocalToParentCoordinates(float pX, float pY) {
        float x = mWidth / 2 + (pX - mWidth / 2) * mScaleX;
        float y = mScaleCenterY * mHeight + (pY - mScaleCenterY * mHeight) * mScaleY;
        if (mRotation != 0) {
            double a = Math.toRadians(mRotation);
            float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
            float dx = x - mWidth / 2, dy = y - mHeight / 2;
            x = mWidth / 2 + dx * cos + dy * sin;
            y = mHeight / 2 - dx * sin + dy * cos;
        }
        return new float[]{x + mX - mAnchorCenterX * mWidth, y + mY - mAnchorCenterY * mHeight};
    }

    private float[] convertParentToLocalCoordinates(float pX, float pY) {
        float x = pX - mX + mAnchorCenterX * mWidth;
        float y = pY - mY + mAnchorCenterY * mHeight;
        if (mRotation != 0) {
            double a = Math.toRadians(mRotation);
            float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
            float dx = x - mWidth / 2, dy = y - mHeight / 2;
            x = mWidth / 2 + dx * cos - dy * sin;
            y = mHeight / 2 + dx * sin + dy * cos;
        }
        x = mWidth / 2 + (x - mWidth / 2) / (mScaleX == 0 ? Float.MIN_VALUE : mScaleX);
        y = mScaleCenterY * mHeight + (y - mScaleCenterY * mHeight) / (mScaleY == 0 ? Float.MIN_VALUE : mScaleY);
        return new float[]{x, y};
    }

    /**
     * This stub returns a new array on every call; AndEngine's Entity fills and returns one shared
     * temporary array, so the next conversion overwrites its result.
     */
    @Override
    public float[] convertLocalCoordinatesToSceneCoordinates(float pX, float pY) {
        float[] p = convertLocalToParentCoordinates(pX, pY);
        for (IEntity e = mParent; e instanceof Entity; e = e.getParent()) {
            p = ((Entity) e).convertLocalToParentCoordinates(p[0], p[1]);
        }
        return p;
    }

    /**
     * This stub returns a new array on every call; AndEngine's Entity returns one shared temporary
     * array that the next scene-to-local conversion overwrites.
     */
    @Override
    public float[] convertSceneCoordinatesToLocalCoordinates(float pX, float pY) {
        float[] p = mParent instanceof Entity ? ((Entity) mParent).convertSceneCoordinatesToLocalCoordinates(pX, pY) : new float[]{pX, pY};
        return convertParentToLocalCoordinates(p[0], p[1]);
    }

    @Override
    public float[] getSceneBounds() {
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        float[][] corners = {{0, 0}, {mWidth, 0}, {0, mHeight}, {mWidth, mHeight}};
        for (float[] c : corners) {
            float[] p = convertLocalCoordinatesToSceneCoordinates(c[0], c[1]);
            b[0] = Math.min(b[0], p[0]);
            b[1] = Math.min(b[1], p[1]);
            b[2] = Math.max(b[2], p[0]);
            b[3] = Math.max(b[3], p[1]);
        }
        return b;
    }

    /** Whether the scene point lies inside this entity's (transformed) rectangle. */
    @Override
    public boolean contains(float pX, float pY) {
        float[] p = convertSceneCoordinatesToLocalCoordinates(pX, pY);
        return p[0] >= 0 && p[0] <= mWidth && p[1] >= 0 && p[1] <= mHeight;
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        return false;
    }

    // ---- disposal ----

    @Override
    public void dispose() { }
}
