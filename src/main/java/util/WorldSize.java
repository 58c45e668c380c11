/*
 * An immutable pair of floats. It does not override equals or hashCode, so two sizes match only by
 * identity.
 */
package util;

/**
 * Width and height of a piece of ground in the level.
 */
public class WorldSize {
    private final float width;
    private final float height;

    public WorldSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
