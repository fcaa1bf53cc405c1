/*
 * Sets difficulty to Hard, turns sound and auto-accelerate off, and leaves with Back, which writes
 * settingsText. It then clears the loaded flag so a new RaceScreen reads the settings back from
 * storage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Options change difficulty, sound and auto-accelerate; leaving saves them for the next start. */
public class SettingsTest {
    @Test
    public void optionsAreSavedAndReadBackAtTheNextStart() throws Exception {
        final GameCanvas canvas = Phone.startToMenu(true);
        Phone.choose(6);
        assertEquals("Options", 5, canvas.page);
        // Two steps right from the default reach Hard, whose difficulty factor is 3.6.
        Phone.keys(Canvas.RIGHT, 2);
        assertEquals("Hard", canvas.state.difficulty);
        assertEquals(FixedMath.parse("3.6"), canvas.state.difficultyFactor);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.LEFT);
        assertFalse("sound off stops the music now", RaceScreen.soundOn || MusicPlayer.started);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.RIGHT);
        // Three UP presses move from auto-accelerate to Back.
        Phone.keys(Canvas.UP, 3);
        Phone.key(Canvas.FIRE);
        assertEquals("Back leaves for the main menu", 3, canvas.page);
        // The trailing fields are the front and rear wing angles, left at 45 degrees.
        assertEquals("Hard*Off:Off#45!45", SettingsStore.settingsText);

        // soundOn is set to true first, so reading false below shows the value came from the
        // store.
        RaceScreen.soundOn = true;
        SettingsStore.loaded = false;
        final RaceScreen next = new RaceScreen(canvas);
        assertEquals("Hard", next.difficulty);
        assertFalse(RaceScreen.soundOn);
        assertFalse("auto-accelerate", next.autoAccelerate);
    }
}
