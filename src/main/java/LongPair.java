/**
 * A 2-vector of FixedMath values, used for positions and directions on the track.
 */
public final class LongPair {
    public long x;
    public long y;

    public void set(long x, long y) {
        this.x = x;
        this.y = y;
    }

    public void set(LongPair other) {
        set(other.x, other.y);
    }

    /** Copies this vector into target. */
    public void setLongPair(LongPair target) {
        target.set(this);
    }

    /** Moves this point by amount times dir. */
    public void moveAlong(LongPair dir, long amount) {
        x += FixedMath.mul(dir.x, amount);
        y += FixedMath.mul(dir.y, amount);
    }

    /** Scales this vector to length 1; a zero vector stays zero. */
    public void normalize() {
        final double length = Math.sqrt((double) x * x + (double) y * y);
        if (length > 0) {
            set((long) Math.floor(x * FixedMath.ONE / length + 0.5), (long) Math.floor(y * FixedMath.ONE / length + 0.5));
        }
    }

    public long dot(LongPair other) {
        return FixedMath.mul(x, other.x) + FixedMath.mul(y, other.y);
    }

    /** Sets this vector to a - b. */
    public void difference(LongPair a, LongPair b) {
        set(a.x - b.x, a.y - b.y);
    }
}
