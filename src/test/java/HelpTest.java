/*
 * Checks the help text read from the language's files, the limits of its scrolling, and the right
 * soft key going back to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Help and about text, read from the language's files, scroll and go back. */
public class HelpTest {
    @Test
    public void helpScrollsWithinItsLinesAndGoesBack() throws Exception {
        final GameCanvas canvas = Phone.startToMenu(false);
        assertEquals("the first line follows the byte-order mark", "HOW TO PLAY", canvas.menu.helpLines[0]);
        assertTrue(canvas.menu.aboutLines[1].startsWith("A Formula-style"));
        // The lines are counted up to the first null.
        int lines = 0;
        while (canvas.menu.helpLines[lines] != null) lines++;
        Phone.choose(7);
        assertEquals("Help", 7, canvas.page);
        Phone.key(Canvas.DOWN);
        // Each press down scrolls one line of 18 pixels.
        assertEquals(-18, canvas.menu.scrollOffset);
        Phone.keys(Canvas.DOWN, lines);
        // Scrolling stops once the last ten lines show, at an offset of -(lines - 10) * 18, with
        // the thumb at -170.
        assertEquals("stops with the last ten lines shown", -(lines - 10) * 18, canvas.menu.scrollOffset);
        assertEquals("the thumb reaches the bottom", -170, canvas.menu.scrollThumbY);
        Phone.keys(Canvas.UP, lines);
        assertEquals(0, canvas.menu.scrollOffset);
        Phone.press(GameCanvas.RIGHT_SOFT);
        // Page 3 is the main menu.
        assertEquals(3, canvas.page);
    }
}
