/**
 * One straight piece of a track, from its origin to the next section's origin. normal points
 * forward and lane sideways, negative to the left; both have length 1.
 */
public final class TrackSection {
    public final LongPair origin = new LongPair();
    public final LongPair lane = new LongPair();
    public final LongPair normal = new LongPair();
    public long halfWidth;
}
