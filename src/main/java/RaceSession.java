import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * One race on one track: its sections, the player's car, the rivals and the rows of the results.
 * drawTrack, drawOverlay and draw are a plain stand-in renderer, not the game's own art: the track
 * seen from above and turned with the car's heading, grey road on green grass, rivals as boxes.
 */
public final class RaceSession {
    /** How many rivals race on the track; the results have rows for all of them and the player. */
    public static int carCount;
    /** The rivals' championship points, in the order of RaceScreen.opponentNames. */
    public static int[] opponentScores = new int[9];
    public static Random random = new Random();
    /** The player's grid slot in a championship race, set by qualifying; 0 is pole. */
    public static int gridSlot;

    /** Championship points for the first eight places. */
    private static final int[] POINTS = {10, 8, 6, 5, 4, 3, 2, 1};
    /** Pixels per track unit, and where the player's car sits on the screen. */
    private static final int SCALE = 7, CAR_X = 120, CAR_Y = 306;

    public RaceScreen state;
    public RaceCar playerCar;
    /** The result rows: rivals first, the player's row last, until sortByTime orders them. */
    public Opponent[] opponents;
    public Opponent playerRow;
    public TrackSection[] sections;
    /** Each section's length, from its origin to the next one's. */
    public long[] lengths;
    public int positionRank = 1;
    public long raceTotal = -1L;
    /** Milliseconds raced since the lights went out, paused time left out. */
    public long clock;

    private final Opponent[] rivals;
    private final long[] pace, speeds;
    private int gridSection, sx, sy;
    private long gridAlong;
    private int[] lx, ly, rx, ry;

    public RaceSession(RaceScreen state, byte mode) {
        this.state = state;
        loadTrack(state.trackPaths[state.trackNumber] + ".txt");
        playerCar = new RaceCar(state);
        opponents = new Opponent[state.rivalCount + 1];
        rivals = new Opponent[carCount];
        pace = new long[carCount];
        speeds = new long[carCount];
        final int playerSlot = mode == 30 ? Math.min(gridSlot, carCount) : carCount;
        for (int i = 0, slot = 0; i < opponents.length; i++) {
            final Opponent o = opponents[i] = new Opponent();
            o.name = i < state.rivalCount ? state.opponentNames[i] : KeyboardInput.typedName;
            if (i < carCount) {
                if (slot == playerSlot) slot++;
                gridSpot(slot);
                o.segmentIndex = gridSection;
                o.position.along = gridAlong;
                o.position.lateral = side(slot++);
                rivals[i] = o;
                // A small spread around the difficulty's pace, up to 0.1 either way, new each race.
                pace[i] = state.difficultyFactor + FixedMath.ONE * (random.nextInt() % 100) / 1000;
            }
        }
        playerRow = opponents[state.rivalCount];
        RaceCar.positionRank = playerSlot + 1;
        if (carCount == 0) {
            final TrackSection last = sections[sections.length - 1];
            playerCar.setPositionLight(last, heading(last));
        } else {
            gridSpot(playerSlot);
            playerCar.setPosition(sections[gridSection], heading(sections[gridSection]), side(playerSlot), gridAlong);
            playerCar.segmentCursor = (gridSection + 1) % sections.length;
        }
    }

    /** Reads the centre line, one "x y" point a line in track units, into closed-loop sections. */
    private void loadTrack(String path) {
        final long[] xy = new long[800];
        int count = 0;
        try {
            final InputStream in = getClass().getResourceAsStream(path);
            int c, value = 0, sign = 1;
            boolean digits = false;
            do {
                c = in.read();
                if (c >= '0' && c <= '9') {
                    value = value * 10 + c - '0';
                    digits = true;
                } else if (c == '-') {
                    sign = -1;
                } else if (digits) {
                    xy[count++] = FixedMath.fromInt(sign * value);
                    value = 0;
                    sign = 1;
                    digits = false;
                }
            } while (c != -1);
            in.close();
        } catch (Exception e) {
            System.out.println("track " + path + ": " + e);
        }
        final int n = count / 2;
        sections = new TrackSection[n];
        lengths = new long[n];
        for (int i = 0; i < n; i++) {
            final TrackSection s = sections[i] = new TrackSection();
            final LongPair step = new LongPair();
            s.origin.set(xy[2 * i], xy[2 * i + 1]);
            step.set(xy[(2 * i + 2) % (2 * n)] - s.origin.x, xy[(2 * i + 3) % (2 * n)] - s.origin.y);
            s.normal.set(step);
            s.normal.normalize();
            lengths[i] = step.dot(s.normal);
            s.lane.set(s.normal.y, -s.normal.x);
            s.halfWidth = RaceCar.laneCeiling;
        }
    }

    /** The grid: slot 0 three units behind section 0's origin, each next slot three further back. */
    private void gridSpot(int slot) {
        gridSection = sections.length - 1;
        gridAlong = lengths[gridSection] - FixedMath.fromInt(3 + 3 * slot);
        while (gridAlong < 0)
            gridAlong += lengths[--gridSection];
    }

    private static long side(int slot) {
        return FixedMath.fromInt(slot % 2 == 0 ? -2 : 2);
    }

    /** The whole degree that points closest along the section. */
    private static int heading(TrackSection s) {
        int best = 0;
        for (int d = 1; d < 360; d++)
            if (s.normal.x * RaceScreen.cosOf(d) + s.normal.y * RaceScreen.sinOf(d)
                > s.normal.x * RaceScreen.cosOf(best) + s.normal.y * RaceScreen.sinOf(best))
                best = d;
        return best;
    }

    public void update() {
        playerCar.update();
        clock += (RaceScreen.frameDelta * 100 + FixedMath.ONE / 2) >> FixedMath.FRACTION_BITS;
        for (int i = 0; i < rivals.length; i++) {
            final Opponent o = rivals[i];
            speeds[i] += (pace[i] - speeds[i]) >> 4;
            o.position.along += FixedMath.mul(RaceScreen.frameDelta, speeds[i]);
            while (o.position.along >= lengths[o.segmentIndex]) {
                o.position.along -= lengths[o.segmentIndex];
                o.segmentIndex = (o.segmentIndex + 1) % sections.length;
                // Section 1's origin is where RaceCar counts laps too.
                if (o.segmentIndex == 1 && !o.finished) {
                    o.lapsDone++;
                    o.laps = o.lapsDone - 1;
                    if (o.lapsDone > RaceScreen.raceLaps) {
                        o.finished = true;
                        o.totalTime = clock;
                    }
                }
            }
            o.lapFraction = (o.lapsDone > 0 && o.segmentIndex == 0) ? 1 : 0;
        }
        BestTimes.keepLap(state.trackNumber, KeyboardInput.typedName, playerCar.bestLapTime);
    }

    /** Puts the point along and lateral from the section's origin into sx, sy on the screen. */
    private void project(TrackSection s, long along, long lateral) {
        final LongPair car = playerCar.carOffset, heading = playerCar.laneCenter;
        final long dx = s.origin.x + FixedMath.mul(along, s.normal.x) + FixedMath.mul(lateral, s.lane.x) - car.x;
        final long dy = s.origin.y + FixedMath.mul(along, s.normal.y) + FixedMath.mul(lateral, s.lane.y) - car.y;
        sx = CAR_X + (int) FixedMath.toInt(SCALE * (FixedMath.mul(dx, heading.y) - FixedMath.mul(dy, heading.x)));
        sy = CAR_Y - (int) FixedMath.toInt(SCALE * (FixedMath.mul(dx, heading.x) + FixedMath.mul(dy, heading.y)));
    }

    public void drawTrack(Graphics g) {
        final int n = sections.length;
        if (lx == null) {
            lx = new int[n]; ly = new int[n]; rx = new int[n]; ry = new int[n];
        }
        for (int i = 0; i < n; i++) {
            project(sections[i], 0, -sections[i].halfWidth);
            lx[i] = sx; ly[i] = sy;
            project(sections[i], 0, sections[i].halfWidth);
            rx[i] = sx; ry[i] = sy;
        }
        g.setColor(0x2f7d32);
        g.fillRect(0, 0, state.screenWidth, state.screenHeight);
        g.setColor(0x6e6e6e);
        for (int i = 0; i < n; i++) {
            final int j = (i + 1) % n;
            if (Math.abs(lx[i] - CAR_X) < 500 && Math.abs(ly[i] - CAR_Y) < 700) {
                g.fillTriangle(lx[i], ly[i], rx[i], ry[i], rx[j], ry[j]);
                g.fillTriangle(lx[i], ly[i], rx[j], ry[j], lx[j], ly[j]);
            }
        }
        g.setColor(0xffffff);
        g.drawLine(lx[1], ly[1], rx[1], ry[1]);
    }

    /** The lap and place as text, since the HUD's digit strips are blank placeholders. */
    public void drawOverlay(Graphics g) {
        final int lap = Math.max(1, Math.min(playerCar.lapsCompleted, RaceScreen.raceLaps));
        g.setColor(0xffffff);
        g.setFont(state.textFont);
        g.drawString(RaceCar.lapLabel + lap + "/" + RaceScreen.raceLaps + "  "
            + RaceCar.positionRank + "/" + (state.opponentCount + 1), state.screenWidth - 4, 24, Graphics.TOP | Graphics.RIGHT);
    }

    public void draw(Graphics g) {
        g.setColor(0x2050d0);
        for (int i = 0; i < rivals.length; i++) {
            project(sections[rivals[i].segmentIndex], rivals[i].position.along, rivals[i].position.lateral);
            g.fillRect(sx - 5, sy - 9, 10, 18);
        }
        playerCar.drawCar(g);
        playerCar.drawHud(g);
    }

    /** Orders the rows: finished cars by time, then the others by laps and distance. */
    public void sortByTime() {
        final Opponent p = playerRow;
        p.lapsDone = playerCar.lapsCompleted;
        p.lapFraction = playerCar.lapBonus;
        p.laps = Math.max(playerCar.lapsCompleted - 1, 0);
        p.finished = playerCar.lapsCompleted > RaceScreen.raceLaps;
        p.totalTime = playerCar.totalRaceTime;
        p.segmentIndex = (playerCar.segmentCursor + sections.length - 1) % sections.length;
        final LongPair offset = new LongPair();
        offset.difference(playerCar.carOffset, sections[p.segmentIndex].origin);
        p.position.along = offset.dot(sections[p.segmentIndex].normal);
        sortRows();
    }

    private static boolean ahead(Opponent a, Opponent b) {
        if (a.finished != b.finished) return a.finished;
        if (a.finished) return a.totalTime < b.totalTime;
        if (a.lapsDone + a.lapFraction != b.lapsDone + b.lapFraction) return a.lapsDone + a.lapFraction > b.lapsDone + b.lapFraction;
        if (a.segmentIndex != b.segmentIndex) return a.segmentIndex > b.segmentIndex;
        return a.position.along > b.position.along;
    }

    private void sortRows() {
        for (int i = 1; i < opponents.length; i++)
            for (int j = i; j > 0 && ahead(opponents[j], opponents[j - 1]); j--) {
                final Opponent o = opponents[j];
                opponents[j] = opponents[j - 1];
                opponents[j - 1] = o;
            }
    }

    /** Sets positionRank, here and in RaceCar, to the player's place in the rows, from 1. */
    public void refreshRanks() {
        positionRank = 1;
        while (opponents[positionRank - 1] != playerRow) positionRank++;
        RaceCar.positionRank = positionRank;
    }

    /**
     * After a qualifying round: the player's best lap of the rounds run, each rival a time within
     * two seconds of it, and the rows ordered into the grid. positionRank is the player's row from 0.
     */
    public void recordResult() {
        long best = RaceCar.qualifyingTimes[0];
        if (state.storedRounds >= 1 && RaceCar.qualifyingTimes[1] < best) best = RaceCar.qualifyingTimes[1];
        for (int i = 0; i < opponents.length; i++) {
            opponents[i].finished = true;
            opponents[i].totalTime = best + (opponents[i] == playerRow ? 0 : random.nextInt() % 2000);
        }
        sortRows();
        for (gridSlot = 0; opponents[gridSlot] != playerRow; gridSlot++);
        positionRank = gridSlot;
    }

    /** In a race with pit stops the rivals, who do not stop on the track, get their stops' time. */
    public void applyPenalties() {
        if (RaceScreen.raceLaps <= 6) return;
        for (int i = 0; i < rivals.length; i++)
            if (rivals[i].finished)
                rivals[i].totalTime += RaceCar.pitStopCount * 1000L * (4 + RaceScreen.raceLaps / (RaceCar.pitStopCount + 1) + random.nextInt() % 3);
        sortRows();
        refreshRanks();
    }

    /**
     * Points by place, each row's gap to the winner, then the standings: rivals by points, and
     * state.opponentCount the number of them ahead of the player.
     */
    public void applyScores() {
        for (int i = 0; i < opponents.length; i++) {
            final Opponent o = opponents[i];
            final int points = i < POINTS.length ? POINTS[i] : 0;
            if (o == playerRow) state.score += points;
            for (int k = 0; k < state.rivalCount; k++)
                if (o != playerRow && state.opponentNames[k].equals(o.name)) opponentScores[k] += points;
            final long gap = o.totalTime - opponents[0].totalTime;
            state.gapTimes[i] = i == 0 || !o.finished ? "" : "+" + gap / 1000 + "." + gap / 100 % 10;
        }
        for (int i = 1; i < state.rivalCount; i++)
            for (int j = i; j > 0 && opponentScores[j] > opponentScores[j - 1]; j--) {
                final int points = opponentScores[j];
                final String name = state.opponentNames[j];
                opponentScores[j] = opponentScores[j - 1];
                state.opponentNames[j] = state.opponentNames[j - 1];
                opponentScores[j - 1] = points;
                state.opponentNames[j - 1] = name;
            }
        state.opponentCount = 0;
        while (state.opponentCount < state.rivalCount && opponentScores[state.opponentCount] > state.score)
            state.opponentCount++;
    }
}
