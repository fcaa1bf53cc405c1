/*
 * Confirms that resume offers nothing at first, then starts a championship with the default name
 * and sets laps and a two-stop pit plan. It sets score and rival points by hand, saves from the
 * race menu, and clears everything. Resuming must then bring back the track, name, points, laps
 * and pit plan from the store.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A championship saved from the race menu is resumed on its track with its name, points and pit plan. */
public class SaveResumeTest {
    @Test
    public void savedChampionshipResumesWhereItWas() throws Exception {
        final GameCanvas canvas = Phone.startToMenu(false);
        // Entry 1 is resume; with nothing saved it shows its notice page.
        Phone.choose(1);
        assertEquals("nothing saved yet", 43, canvas.page);
        Phone.key(Canvas.FIRE);
        assertEquals(3, canvas.page);

        // Entry 0 starts a championship; the name is left empty and accepted.
        Phone.choose(0);
        Phone.key(Canvas.UP);
        Phone.key(Canvas.LEFT);
        Phone.key(Canvas.FIRE);
        assertEquals("an empty name becomes the default", "Player", KeyboardInput.typedName);
        // These settings are the ones read back after the resume as 8 laps.
        Phone.keys(Canvas.RIGHT, 7);
        Phone.key(Canvas.FIRE);
        assertEquals("Pit Stop Strategy", 42, canvas.page);
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.DOWN);
        Phone.keys(Canvas.RIGHT, 2);
        Phone.key(Canvas.DOWN);
        // The pit screen's choices give two stops, at laps 3 and 6.
        Phone.key(Canvas.FIRE);
        assertEquals(35, canvas.page);
        assertEquals(3, ((Integer) RaceCar.pitStopSchedule.elementAt(0)).intValue());
        assertEquals(6, ((Integer) RaceCar.pitStopSchedule.elementAt(1)).intValue());

        // As if the first track's race had been run.
        canvas.state.trackNumber = 1;
        // Values are set as if the first track had been raced, so that they can be told apart from
        // the cleared ones.
        canvas.state.score = 8;
        RaceSession.opponentScores[0] = 10;
        RaceSession.opponentScores[1] = 6;
        // This sequence saves from the race menu and leaves for the main menu.
        Phone.key(Canvas.FIRE);
        Phone.keys(Canvas.UP, 2);
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        assertEquals("Main Menu", 3, canvas.page);

        // As after a restart.
        canvas.state.trackNumber = 0;
        // Statics are cleared to the values of a new start, so only the store can bring them back.
        canvas.state.score = 0;
        RaceSession.opponentScores[0] = RaceSession.opponentScores[1] = 0;
        KeyboardInput.typedName = "";
        RaceScreen.chosenLaps = 1;
        RaceCar.pitStopCount = 1;
        Phone.choose(1);
        assertEquals("the saved track's screen", 35, canvas.page);
        assertEquals(1, canvas.state.trackNumber);
        assertEquals("Player", KeyboardInput.typedName);
        assertEquals(8, canvas.state.score);
        assertEquals(10, RaceSession.opponentScores[0]);
        assertEquals(6, RaceSession.opponentScores[1]);
        assertEquals(8, RaceScreen.chosenLaps);
        assertEquals(2, RaceCar.pitStopCount);
        assertEquals(6, ((Integer) RaceCar.pitStopSchedule.elementAt(1)).intValue());
        // A resumed championship opens with Qualifying as the race menu's second entry.
        assertEquals("Qualifying", canvas.raceMenuItems[1]);
    }
}
