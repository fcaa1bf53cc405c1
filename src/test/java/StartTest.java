/*
 * Starts the MIDlet and checks that the sound option follows loading. Yes starts the title music
 * and shows the splash, and the left soft key goes to the main menu with the music still playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** Loading, the sound option, the splash and the main menu, with the title music. */
public class StartTest {
    @Test
    public void startAnswersSoundAndReachesMainMenu() throws Exception {
        final GameCanvas canvas = Phone.start();
        assertEquals("the sound option follows loading", 1, canvas.page);
        // In the language in use, translate returns the key text unchanged.
        assertEquals("Sound Option", canvas.menu.translate("Sound Option"));
        // Assets are loaded before the option appears: the sixth track's map and the logo.
        assertTrue(canvas.state.trackMaps[5] != null && canvas.menu.logoImage != null);
        Phone.key(Canvas.FIRE);
        assertEquals("Yes leads to the splash", 2, canvas.page);
        assertTrue(RaceScreen.soundOn);
        // Answering Yes starts the music player straight away.
        assertEquals(Player.STARTED, MusicPlayer.player.getState());
        Phone.press(GameCanvas.LEFT_SOFT);
        assertEquals("the left soft key leaves the splash", 3, canvas.page);
        assertFalse(MusicPlayer.isStopped());
    }
}
