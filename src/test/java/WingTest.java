/*
 * Raises the front wing and lowers the rear wing in one-degree steps on their pages, with the rear
 * clamped at its lower bound. After saving, it clears the loaded flag and zeroes the angles so a
 * new RaceScreen reloads them in radians. A race started with these angles must give a higher top
 * speed than the default.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The wing angles change in one-degree steps within 10 to 70, are saved, and set the car's speed. */
public class WingTest {
    @Test
    public void wingAnglesAreSavedAndChangeTopSpeed() throws Exception {
        final GameCanvas canvas = Phone.startToMenu(false);
        // The top speed from the default angles is the baseline for the last assertion.
        canvas.state.startRace((byte) 20);
        final long before = canvas.state.session.playerCar.maxSpeed;
        Phone.choose(6);
        Phone.keys(Canvas.DOWN, 3);
        Phone.key(Canvas.FIRE);
        assertEquals("Front Wing Angle", 9, canvas.page);
        // 10 UP, one KEY_NUM2 and 4 UP are fifteen one-degree steps, from 45 to 60.
        Phone.keys(Canvas.UP, 10);
        Phone.press(Canvas.KEY_NUM2);
        Phone.keys(Canvas.UP, 4);
        Phone.key(Canvas.FIRE);
        assertEquals(5, canvas.page);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        assertEquals("Rear Wing Angle", 10, canvas.page);
        // Forty DOWN presses are more than enough to reach the lower bound.
        Phone.keys(Canvas.DOWN, 40);
        assertEquals("held at the lowest bound", RaceCar.rearWingMin, RaceCar.rearWingAngle);
        // From the bound of 10, ten KEY_NUM2 presses raise the rear wing to 20.
        for (int i = 0; i < 10; i++) Phone.press(Canvas.KEY_NUM2);
        Phone.key(Canvas.FIRE);
        assertTrue(SettingsStore.settingsText, SettingsStore.settingsText.endsWith("#60!20"));

        // Clearing loaded and zeroing both angles make the new RaceScreen read them back from the
        // store.
        SettingsStore.loaded = false;
        RaceCar.rearWingAngle = RaceCar.frontWingAngle = 0;
        new RaceScreen(canvas);
        assertEquals(RaceScreen.degreesToRadians(60), RaceCar.frontWingAngle);
        assertEquals(RaceScreen.degreesToRadians(20), RaceCar.rearWingAngle);
        canvas.state.startRace((byte) 20);
        assertTrue("less wing, more top speed", canvas.state.session.playerCar.maxSpeed > before);
    }
}
