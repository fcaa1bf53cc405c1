/*
 * Checks championship rules on one GameCanvas taken to the main menu once for the whole class:
 * loadRace's save text, the pit plan's limits, a timed pit stop, the qualifying grid, and points
 * after the rivals' pit penalties. The tests share static state such as the lap counts and
 * canvas.page, so several of them put the laps and the page back when they end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the championship rests on: loadRace's text, the pit plan, pit stops, qualifying and points. */
public class ChampionshipRulesTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Phone.startToMenu(false);
    }

    /**
     * The lap of the index-th planned stop, kept in the schedule as an Integer.
     */
    private static int stop(int index) {
        return ((Integer) RaceCar.pitStopSchedule.elementAt(index)).intValue();
    }

    @Test
    public void loadRaceReadsWhatSaveWrites() {
        final RaceScreen fresh = new RaceScreen(canvas);
        // The text reads as track#name@score, then one comma-ended score per rival: track 2, name
        // P1, 120 points, rivals 40 and 55.
        fresh.loadRace("2#P1@120,40,55,");
        assertEquals(2, fresh.trackNumber);
        assertEquals("P1", KeyboardInput.typedName);
        assertEquals(120, fresh.score);
        assertEquals(40, RaceSession.opponentScores[0]);
        assertEquals(55, RaceSession.opponentScores[1]);
        assertEquals(35, canvas.page);
        // With carCount at 9, the text encodeOpponentScores writes reads back through loadRace
        // unchanged, as rival 1's 55 shows.
        RaceSession.carCount = 9;
        final String scores = RaceScreen.encodeOpponentScores();
        fresh.loadRace("4#P2@7" + scores);
        assertEquals(7, fresh.score);
        assertEquals(55, RaceSession.opponentScores[1]);
    }

    @Test
    public void pitPlanKeepsStopsInOrderBeforeTheLastLap() {
        // Page 41 is Number of Laps; a race of more than 6 laps leads on to the pit plan, page 42.
        canvas.page = 41;
        RaceScreen.chosenLaps = 7;
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.FIRE);
        assertEquals("more than 6 laps plans pit stops", 42, canvas.page);
        // Five presses right stop at three, the most stops the plan allows.
        Phone.keys(Canvas.RIGHT, 5);
        assertEquals("at most three stops", 3, RaceCar.pitStopCount);
        Phone.key(Canvas.DOWN);
        // Pushed fully right, the stops stay in order and all before the last lap: 5, 6 and 7.
        Phone.keys(Canvas.RIGHT, 10);
        assertEquals("room for two more stops before lap 8", 5, stop(0));
        assertEquals(6, stop(1));
        assertEquals(7, stop(2));
        Phone.keys(Canvas.LEFT, 10);
        assertEquals(1, stop(0));
        Phone.key(Canvas.DOWN);
        Phone.keys(Canvas.LEFT, 10);
        assertEquals("after the first stop", 2, stop(1));
        Phone.key(Canvas.UP);
        Phone.key(Canvas.UP);
        // Up twice returns to the stop count, and two presses left take it from 3 to 1.
        Phone.keys(Canvas.LEFT, 2);
        assertEquals(1, RaceCar.pitStopCount);
        // Moving down past the count skips the rows of the two unused stops and lands on item 4.
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.DOWN);
        assertEquals("unused stops are skipped", 4, canvas.menu.selectedIndex);
        RaceScreen.chosenLaps = 1;
        canvas.page = 3;
    }

    @Test
    public void pitStopShowsItsScreenThenTheRaceGoesOn() throws Exception {
        canvas.state.lastMode = 30;
        RaceScreen.chosenLaps = RaceScreen.raceLaps = 8;
        canvas.state.startRace((byte) 30);
        final RaceSession session = canvas.state.session;
        final RaceCar car = session.playerCar;
        car.pitStopLap = 3;
        car.lapsCompleted = 3;
        // The car sits 0.01 before section 1's origin at speed 2, with lapsCompleted equal to
        // pitStopLap, so crossing the origin makes lap 4 and starts the stop.
        car.setPosition(session.sections[1], 0, 0, -FixedMath.parse("0.01"));
        car.segmentCursor = 1;
        car.speed = FixedMath.fromInt(2);
        canvas.state.countdown = 2;
        canvas.state.lastFrameTime = System.currentTimeMillis();
        canvas.page = 23;
        assertTrue(Phone.waitFor(() -> car.lapsCompleted == 4, 2000));
        final long stopped = System.currentTimeMillis();
        assertTrue("the pit stop's delay", RaceCar.penaltyDelay >= 1000);
        // The 30 s stop passes, a second's slack allowed, before page 800 comes; page 23 then
        // follows after about penaltyDelay, less 300 ms of slack.
        assertTrue(Phone.waitFor(() -> canvas.page == 800, 40000));
        assertTrue("the stop lasts 30 s", System.currentTimeMillis() - stopped >= 29000);
        final long start = System.currentTimeMillis();
        assertTrue(Phone.waitFor(() -> canvas.page == 23, 12000));
        assertTrue(System.currentTimeMillis() - start >= RaceCar.penaltyDelay - 300);
        canvas.page = 3;
        RaceScreen.chosenLaps = 1;
    }

    @Test
    public void qualifyingGridsAroundThePlayersBestRound() {
        canvas.state.startRace((byte) 40);
        // storedRounds at 1 makes both rounds count, so the best is round 1's 30000, not round 0's
        // 31000.
        canvas.state.storedRounds = 1;
        RaceCar.qualifyingTimes[0] = 31000;
        RaceCar.qualifyingTimes[1] = 30000;
        final RaceSession session = canvas.state.session;
        session.recordResult();
        assertEquals(30000, session.playerRow.totalTime);
        assertSame(session.playerRow, session.opponents[session.positionRank]);
        for (int i = 0; i < session.opponents.length; i++) {
            // Each rival gets 30000 plus random.nextInt() % 2000, which lies between -1999 and
            // 1999, and sortRows leaves the times rising.
            assertTrue(Math.abs(session.opponents[i].totalTime - 30000) < 2000);
            if (i > 0) assertTrue(session.opponents[i - 1].totalTime <= session.opponents[i].totalTime);
        }
        final int slot = RaceSession.gridSlot;
        canvas.state.lastMode = 30;
        // The race puts the player on gridSlot, so RaceCar.positionRank starts at slot + 1.
        canvas.state.startRace((byte) 30);
        final RaceSession race = canvas.state.session;
        race.update();
        assertEquals("the race starts from the qualifying place", slot + 1, RaceCar.positionRank);
    }

    @Test
    public void pointsGoByPlaceAndPitStopsCostTheRivalsTime() {
        canvas.state.lastMode = 30;
        RaceScreen.raceLaps = 8;
        RaceCar.pitStopCount = 2;
        canvas.state.startRace((byte) 30);
        canvas.state.score = 3;
        final RaceSession session = canvas.state.session;
        for (int i = 0; i < 9; i++) {
            RaceSession.opponentScores[i] = 0;
            session.opponents[i].finished = i < 5;
            session.opponents[i].totalTime = 200000 + 1000 * i;
            session.opponents[i].lapsDone = 8;
        }
        // Five rivals finish at 200000 to 204000 and four are still racing; nine laps of 8 finish
        // the player at 207000, sixth.
        session.playerCar.lapsCompleted = 9;
        session.playerCar.totalRaceTime = 207000;
        session.sortByTime();
        session.refreshRanks();
        assertEquals(6, session.positionRank);
        // Two stops over 8 laps add 2 * 1000 * (4 + 8 / 3 + r), with r from -2 to 2, which is 8000
        // to 16000, so every finished rival passes 207000.
        session.applyPenalties();
        assertTrue("two stops of at least four seconds", session.opponents[1].totalTime >= 208000);
        assertEquals("the rivals' stops put the player first", 1, session.positionRank);
        // First place's 10 points make the player's 3 into 13; a rival's 8 leads the standings but
        // stays below 13.
        session.applyScores();
        assertEquals(13, canvas.state.score);
        assertEquals(8, RaceSession.opponentScores[0]);
        assertEquals("the standings follow the points", 0, canvas.state.opponentCount);
        assertEquals("no gap for a car still racing", "", canvas.state.gapTimes[6]);
        assertTrue(canvas.state.gapTimes[1].startsWith("+"));
        RaceScreen.raceLaps = 1;
    }
}
