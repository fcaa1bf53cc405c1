/*
 * Fills the championship table with ten scores, 5 through 50, and shows that a lower score stays
 * out. It then puts the game on the sixth track's standings page and presses FIRE, which enters
 * "AB" with 33 points and opens the records.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The championship records keep the ten best scores; the sixth track's standings lead to them. */
public class RecordsTest {
    @Test
    public void recordsKeepTheTenBestAndTheLastTrackEndsThere() throws Exception {
        final GameCanvas canvas = Phone.startToMenu(false);
        assertEquals("an empty table", BestTimes.EMPTY, BestTimes.recordName(0));
        // The scores are 5, 10, … 50; LOW's 2 is below the lowest, 5, so it is not kept.
        for (int score = 1; score <= 10; score++) BestTimes.keepChampionship("R" + score, score * 5);
        BestTimes.keepChampionship("LOW", 2);
        assertEquals("R10", BestTimes.recordName(0));
        assertEquals(50, BestTimes.recordPoints(0));
        assertEquals("a score below the tenth row stays out", "R1", BestTimes.recordName(9));

        // The sixth track's standings, as after its race.
        canvas.state.lastMode = 30;
        // Track 5 is the sixth track; score and name are set as if its race had just ended.
        canvas.state.trackNumber = 5;
        canvas.state.score = 33;
        KeyboardInput.typedName = "AB";
        // Jumps straight to the standings page without racing.
        canvas.page = 86;
        Phone.key(Canvas.FIRE);
        assertEquals("Championship Records", 44, canvas.page);
        // 50, 45, 40 and 35 stay above 33, so it lands in row 4; R1's 5 drops and R2's 10 becomes
        // last.
        assertEquals("AB", BestTimes.recordName(4));
        assertEquals(33, BestTimes.recordPoints(4));
        assertEquals("the lowest row drops out", "R2", BestTimes.recordName(9));
        Phone.press(GameCanvas.RIGHT_SOFT);
        assertEquals(3, canvas.page);
        Phone.choose(5);
        assertEquals("records from the main menu", 44, canvas.page);
    }
}
