/*
 * Runs a quick race on the third track in drizzle, with sound on, until the results page. The
 * opponents array also serves as the results table: it holds the player's row at the player's
 * place, and finishers come first in order of time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A quick race on the third track in drizzle, run to its results with nine rivals. */
public class QuickRaceTest {
    @Test
    public void quickRaceRunsToResultsWithThePlayerInPlace() throws Exception {
        final GameCanvas canvas = Phone.startToMenu(true);
        Phone.choose(2);
        assertEquals("track choice", 20, canvas.page);
        // Two RIGHT presses from the first track choose index 2, checked as trackNumber below.
        Phone.keys(Canvas.RIGHT, 2);
        Phone.key(Canvas.FIRE);
        Phone.keys(Canvas.LEFT, 1);
        assertEquals("Drizzle", canvas.state.weather);
        Phone.key(Canvas.FIRE);
        assertEquals("Loading Track", 22, canvas.page);
        assertTrue(Phone.waitFor(() -> canvas.page == 23, 3000));
        final RaceSession session = canvas.state.session;
        assertEquals(2, canvas.state.trackNumber);
        assertEquals(9, canvas.state.opponentCount);
        assertTrue("the music stops for the race", MusicPlayer.isStopped());
        // With nine rivals on the grid, the player starts tenth.
        assertTrue(Phone.waitFor(() -> RaceCar.positionRank == 10, 3000));

        assertTrue(Phone.drive(() -> canvas.page == 29, 150000));
        // The starting crossing counts as one, so a finished player shows one more than the race's
        // laps.
        assertEquals(GameCanvas.QUICK_RACE_LAPS + 1, session.playerCar.lapsCompleted);
        assertSame("the player's row is at the player's place", session.playerRow, session.opponents[session.positionRank - 1]);
        assertEquals(session.positionRank, RaceCar.positionRank);
        assertEquals(session.playerCar.totalRaceTime, session.playerRow.totalTime);
        // Every finished row must follow a finished row whose time is no greater.
        for (int i = 1; i < session.opponents.length; i++) {
            final Opponent ahead = session.opponents[i - 1], row = session.opponents[i];
            assertTrue(!row.finished || ahead.finished && ahead.totalTime <= row.totalTime);
        }
        Phone.key(Canvas.FIRE);
        assertEquals(3, canvas.page);
    }
}
