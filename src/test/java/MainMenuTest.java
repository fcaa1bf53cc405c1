/*
 * Checks the main menu's cursor and the Exit question from a fresh start with sound turned down.
 * It moves the cursor, wraps it past the top, asks before exiting, and lets the test wait for the
 * emulator to drop the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu moves and wraps; Exit asks first, No returns and Yes ends the MIDlet. */
public class MainMenuTest {
    @Test
    public void menuMovesAndExitAsksFirst() throws Exception {
        final GameCanvas canvas = Phone.startToMenu(false);
        assertEquals(3, canvas.page);
        assertTrue("No leaves the music off", MusicPlayer.isStopped());
        Phone.key(Canvas.DOWN);
        assertEquals(1, canvas.menu.selectedIndex);
        Phone.keys(Canvas.UP, 2);
        // From index 1, two UP presses go to 0 and then wrap to the last index, 9.
        assertEquals("up from the top wraps to Exit", 9, canvas.menu.selectedIndex);
        // The entry's text sits one place after the selected index in mainMenuItems.
        assertEquals("Exit", canvas.mainMenuItems[canvas.menu.selectedIndex + 1]);
        Phone.key(Canvas.FIRE);
        assertEquals("Exit asks first", 4, canvas.page);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        assertEquals("No returns to the menu", 3, canvas.page);
        Phone.keys(Canvas.UP, 1);
        Phone.key(Canvas.FIRE);
        // The MIDlet is captured before the last FIRE so the wait below can tell when Yes has
        // replaced it.
        final Object midlet = MIDletBridge.getCurrentMIDlet();
        Phone.key(Canvas.FIRE);
        assertFalse("Yes ends the game's loop", canvas.running);
        // Allows up to five seconds for the host to let go of the ended MIDlet.
        assertTrue(Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 5000));
    }
}
