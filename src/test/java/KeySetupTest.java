/*
 * Remaps race keys on Key Setup and checks that a key given to a second action leaves the first
 * one blank, which keeps the player on the screen until it is set again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A race key is remapped; a key given to another action leaves the first one blank. */
public class KeySetupTest {
    @Test
    public void remappedKeyMovesAndBlankKeyKeepsTheScreen() throws Exception {
        final GameCanvas canvas = Phone.startToMenu(false);
        Phone.choose(6);
        Phone.keys(Canvas.DOWN, 5);
        // Five rows down in Game Options opens Key Setup.
        Phone.key(Canvas.FIRE);
        assertEquals("Key Setup", 6, canvas.page);
        Phone.keys(Canvas.DOWN, 2);
        // Row 2 is accelerate, which then waits for a key.
        Phone.key(Canvas.FIRE);
        assertTrue(canvas.menu.waitForKey);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(Canvas.KEY_NUM5, canvas.upKey);
        assertEquals("5", canvas.keyName(canvas.upKey));

        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(Canvas.KEY_NUM5, canvas.downKey);
        // Giving 5 to brake clears accelerate's key to 0.
        assertEquals("accelerate gave its key to brake", 0, canvas.upKey);
        Phone.key(Canvas.DOWN);
        // The row below would leave, but the blank key keeps the screen and shows the warning.
        Phone.key(Canvas.FIRE);
        assertEquals("a blank key keeps Key Setup", 6, canvas.page);
        assertTrue("the warning shows", canvas.menu.waitForKey);

        Phone.keys(Canvas.UP, 2);
        // Accelerate gets UP's code back, so leaving now returns to page 5.
        Phone.key(Canvas.FIRE);
        Phone.press(canvas.getKeyCode(Canvas.UP));
        Phone.keys(Canvas.DOWN, 2);
        Phone.key(Canvas.FIRE);
        assertEquals("Game Options goes back", 5, canvas.page);
    }
}
