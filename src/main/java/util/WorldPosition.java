/*
 * Truncates float coordinates to ints on creation, so equality and hashing work on whole units.
 */
package util;

/**
 * A tile position in the level (whole units), usable as a map key.
 */
public final class WorldPosition {
    private final int x;
    private final int y;

    private WorldPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The cast drops the fraction toward zero: 12.9 becomes 12, and both -0.5 and 0.4 become 0.
     */
    public static WorldPosition create(float x, float y) {
        return new WorldPosition((int) x, (int) y);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WorldPosition)) return false;
        WorldPosition other = (WorldPosition) o;
        return x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal x and y always give equal hashes.
        return 31 * x + y;
    }
}
