/*
 * Tests RaceSession's rules directly on the second track, without driving. It sets cars' sections
 * and distances along them by hand and calls update(), sortByTime() and refreshRanks(). It then
 * checks the starting grid, the lap counting for rivals, finishing, and the order of the results.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a race rests on: the grid, lap counting at section 1, finishing, ranking and the results' order. */
public class RaceRulesTest {
    /**
     * Shared by all the tests; the game is started once for the class.
     */
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Phone.startToMenu(false);
    }

    /**
     * Starts a new race each time. raceLaps and frameDelta are set after startRace, so any values
     * it gives them are overridden.
     */
    private static RaceSession race() {
        canvas.state.lastMode = 0;
        canvas.state.trackNumber = 1;
        canvas.state.startRace((byte) 20);
        RaceScreen.raceLaps = 1;
        RaceScreen.frameDelta = FixedMath.fromInt(1);
        return canvas.state.session;
    }

    @Test
    public void gridStartsBehindTheLineWithThePlayerLast() {
        final RaceSession session = race();
        final int last = session.sections.length - 1;
        // Cursor above last - 5 means one of the final four sections before the line.
        assertTrue("the player starts a few sections before the line", session.playerCar.segmentCursor > last - 5);
        for (int i = 0; i < RaceSession.carCount; i++)
            assertTrue(session.opponents[i].segmentIndex >= last - 4 && session.opponents[i].lapsDone == 0);
        session.update();
        assertEquals("nine rivals ahead", 10, RaceCar.positionRank);
        // Puts the player in section 5 one lap up, ahead of every rival still short of the line.
        session.playerCar.setPosition(session.sections[5], 0, 0, FixedMath.fromInt(1));
        session.playerCar.segmentCursor = 6;
        session.playerCar.lapsCompleted = 1;
        session.update();
        assertEquals("a lap ahead of the grid leads", 1, RaceCar.positionRank);
    }

    @Test
    public void rivalsCountLapsAtSectionOneAndFinishAfterTheRaceLaps() {
        final RaceSession session = race();
        final Opponent rival = session.opponents[0];
        final int last = session.sections.length - 1;
        rival.segmentIndex = 0;
        // Placing the rival 0.1 short of section 0's end lets one update carry it into section 1.
        rival.position.along = session.lengths[0] - FixedMath.parse("0.1");
        session.update();
        assertEquals(1, rival.segmentIndex);
        assertEquals("passing section 1 starts lap 1", 1, rival.lapsDone);
        assertEquals(0, rival.laps);
        // From just short of the last section's end, one update wraps the rival into section 0.
        rival.segmentIndex = last;
        rival.position.along = session.lengths[last] - FixedMath.parse("0.1");
        session.update();
        assertEquals("back in section 0 it counts as the next lap", 1, rival.lapFraction);
        assertFalse(rival.finished);
        // Crossing into section 1 again completes the one race lap, so the rival finishes at the
        // session clock.
        rival.position.along = session.lengths[0] - FixedMath.parse("0.1");
        session.update();
        assertTrue("past the race's one lap", rival.finished);
        assertEquals(1, rival.laps);
        assertEquals(session.clock, rival.totalTime);
        final long time = rival.totalTime;
        // Two more updates past the line leave the finishing time unchanged, while lapsDone reads
        // 2.
        rival.segmentIndex = last;
        rival.position.along = session.lengths[last];
        session.update();
        session.update();
        assertEquals("a finished car's time and laps stay", time, rival.totalTime);
        assertEquals(2, rival.lapsDone);
    }

    @Test
    public void resultsPutFinishersByTimeThenTheRestByDistance() {
        final RaceSession session = race();
        final Opponent[] rows = session.opponents;
        final Opponent fast = rows[3], slow = rows[4], behind = rows[5], ahead = rows[6];
        slow.finished = fast.finished = true;
        slow.totalTime = 90000;
        fast.totalTime = 80000;
        behind.lapsDone = ahead.lapsDone = 1;
        behind.segmentIndex = ahead.segmentIndex = 7;
        behind.position.along = FixedMath.fromInt(1);
        ahead.position.along = FixedMath.fromInt(2);
        // lapsCompleted 2 is raceLaps + 1, the count a finished player reaches; the player's row
        // reports it as 1 lap.
        session.playerCar.lapsCompleted = 2;
        session.playerCar.totalRaceTime = 85000;
        session.sortByTime();
        session.refreshRanks();
        assertSame(fast, rows[0]);
        assertSame(session.playerRow, rows[1]);
        assertSame(slow, rows[2]);
        assertSame(ahead, rows[3]);
        assertSame(behind, rows[4]);
        assertEquals(2, session.positionRank);
        assertEquals(2, RaceCar.positionRank);
        assertEquals(1, session.playerRow.laps);
    }
}
