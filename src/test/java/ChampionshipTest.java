/*
 * Plays one championship round by key presses alone, from name entry through two qualifying rounds
 * and the race to the standings and the next track. Phone.drive runs each session until the
 * expected page appears, and the asserts check the pages, the times, the grid and how the points
 * are shared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A championship round, from the typed name through qualifying and the race to the standings. */
public class ChampionshipTest {
    @Test
    public void roundRunsFromQualifyingToStandings() throws Exception {
        final GameCanvas canvas = Phone.startToMenu(false);
        Phone.choose(0);
        assertEquals("Enter Name", 40, canvas.page);
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.UP);
        Phone.keys(Canvas.LEFT, 3);
        Phone.key(Canvas.FIRE);
        // The presses end on the delete cell, leaving a one-letter name.
        assertEquals("the delete cell", "A", KeyboardInput.typedName);
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.FIRE);
        assertEquals("A", KeyboardInput.typedName);
        assertEquals("Number of Laps", 41, canvas.page);
        // Keeping the default lap count leads to track selection, page 35, on track 0.
        Phone.key(Canvas.FIRE);
        assertEquals("the first track", 35, canvas.page);
        assertEquals(0, canvas.state.trackNumber);
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.FIRE);
        assertEquals("Qualifying Round", 38, canvas.page);

        for (int round = 0; round < 2; round++) {
            Phone.key(Canvas.FIRE);
            assertTrue(Phone.waitFor(() -> canvas.page == 23, 3000));
            // Qualifying runs with no rivals on the track.
            assertEquals("qualifying is alone", 0, canvas.state.opponentCount);
            // Round one returns to page 38, and round two ends on 39.
            final int next = round == 0 ? 38 : 39;
            assertTrue(Phone.drive(() -> canvas.page == next, 60000));
        }
        final RaceSession qualifying = canvas.state.session;
        assertTrue(RaceCar.qualifyingTimes[0] > 0 && RaceCar.qualifyingTimes[1] > 0);
        assertSame("the player's row on its grid place", qualifying.playerRow, qualifying.opponents[qualifying.positionRank]);
        // Here the grid row counts from 0, and its time is the better of the two rounds.
        assertEquals(Math.min(RaceCar.qualifyingTimes[0], RaceCar.qualifyingTimes[1]), qualifying.playerRow.totalTime);

        Phone.key(Canvas.FIRE);
        // After qualifying the menu's second item becomes Race.
        assertEquals("Race", canvas.raceMenuItems[1]);
        Phone.key(Canvas.FIRE);
        assertTrue(Phone.waitFor(() -> canvas.page == 23, 3000));
        final RaceSession race = canvas.state.session;
        assertTrue(Phone.drive(() -> canvas.page == 85, 90000));
        // After the race positionRank counts from 1.
        final int place = race.positionRank;
        assertSame(race.playerRow, race.opponents[place - 1]);
        final int[] points = {10, 8, 6, 5, 4, 3, 2, 1, 0, 0};
        assertEquals(points[place - 1], canvas.state.score);
        int total = canvas.state.score;
        for (int i = 0; i < 9; i++) total += RaceSession.opponentScores[i];
        // Points 10, 8, 6, 5, 4, 3, 2 and 1 add up to 39, and each goes to exactly one driver.
        assertEquals("every point given once", 39, total);
        assertEquals("", canvas.state.gapTimes[0]);
        assertTrue(canvas.state.gapTimes[1].startsWith("+"));

        Phone.key(Canvas.FIRE);
        assertEquals("standings", 86, canvas.page);
        for (int i = 0; i < 9; i++) {
            // Only the first opponentCount rivals in the standings have more points than the
            // player.
            final boolean aheadOfPlayer = i < canvas.state.opponentCount;
            assertEquals(aheadOfPlayer, RaceSession.opponentScores[i] > canvas.state.score);
        }
        Phone.key(Canvas.FIRE);
        // With the round over, the championship moves to track 1 and offers qualifying again.
        assertEquals("the next track", 1, canvas.state.trackNumber);
        assertEquals(35, canvas.page);
        assertEquals("Qualifying", canvas.raceMenuItems[1]);
    }
}
