/*
 * Runs practice alone on the first track with raceLaps forced to 1 and drives three crossings of
 * the line. It checks that the first full timed lap is stored as the track's record under the
 * default name and that the race carries on. The Best Laps page then shows that record only for
 * track 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Practice never ends, and a lap faster than the record becomes the track's record. */
public class PracticeTest {
    @Test
    public void practiceLapBecomesTheTracksRecord() throws Exception {
        final GameCanvas canvas = Phone.startToMenu(false);
        // A fresh start has no record for the first track.
        assertEquals(BestTimes.NO_TIME, BestTimes.bestTimeAt(0));
        Phone.choose(3);
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.FIRE);
        assertTrue(Phone.waitFor(() -> canvas.page == 23, 3000));
        final RaceCar car = canvas.state.session.playerCar;
        assertEquals("practice is alone", 0, canvas.state.opponentCount);
        // One race lap is set so that driving past it proves practice ignores the lap count.
        RaceScreen.raceLaps = 1;
        assertTrue(Phone.waitFor(() -> canvas.state.countdown == 3, 3000));
        // During the countdown the lap clock has not started; crossing the line starts it.
        assertEquals("the lap clock waits for the line", 0, canvas.state.lapStart);
        // The first crossing only starts lap 1, so lapsCompleted 2 is the first complete timed
        // lap.
        assertTrue(Phone.drive(() -> car.lapsCompleted == 2, 60000));
        assertEquals("Player", BestTimes.bestHolderAt(0));
        assertEquals(car.bestLapTime, BestTimes.bestTimeAt(0));
        assertTrue(Phone.drive(() -> car.lapsCompleted == 3, 60000));
        assertFalse("practice runs on past the race's laps", canvas.state.raceFinished || canvas.page != 23);

        // The in-game menu, the back-to-main-menu entry, then UP to Yes on the question.
        Phone.press(GameCanvas.LEFT_SOFT);
        Phone.keys(Canvas.UP, 1);
        Phone.key(Canvas.FIRE);
        Phone.keys(Canvas.UP, 1);
        Phone.key(Canvas.FIRE);
        assertEquals("back to the main menu", 3, canvas.page);
        Phone.choose(4);
        assertEquals("Best Laps", 30, canvas.page);
        // RIGHT steps to the next track, whose record is still empty.
        Phone.key(Canvas.RIGHT);
        assertEquals("each track shows its own record", BestTimes.NO_TIME, BestTimes.bestTimeAt(canvas.state.trackNumber));
        Phone.key(Canvas.LEFT);
        assertEquals(car.bestLapTime, BestTimes.bestTimeAt(canvas.state.trackNumber));
        Phone.key(Canvas.FIRE);
        assertEquals(3, canvas.page);
    }
}
