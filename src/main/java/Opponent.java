/**
 * One row of a race's results: a rival that races on the track, or the player's row.
 */
public final class Opponent {
    public String name;
    /** The section whose origin the car passed last. */
    public int segmentIndex;
    public final Place position = new Place();
    /** Times the car passed section 1's origin, as RaceCar.lapsCompleted counts them. */
    public int lapsDone;
    /** 1 while the car is in section 0 after its first lap, as RaceCar.lapBonus. */
    public int lapFraction;
    /** Whole laps driven, which the results compare with the race's laps. */
    public int laps;
    public boolean finished;
    public boolean crashed;
    public long totalTime;

    /** Where a car stands in its section: along the section's normal and across its lane. */
    public static final class Place {
        public long along;
        public long lateral;
    }
}
