/*
 * Starts a quick race with the default track and weather and drives one lap at speed. It pauses
 * for three seconds and then holds the in-game menu's back-to-main-menu question for two seconds.
 * Each time it measures the lap clock as now minus lapStart minus pauseTime. It requires that both
 * waits stay out of that clock and that the car does not leap forward on resume.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Pause and the in-game menu leave paused time out of the lap and do not jump the race. */
public class PauseTest {
    @Test
    public void pausedTimeIsLeftOutOfTheLap() throws Exception {
        final GameCanvas canvas = Phone.startToMenu(false);
        // Entry 2 leads to the track choice; the two FIREs accept its track and weather.
        Phone.choose(2);
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.FIRE);
        assertTrue(Phone.waitFor(() -> canvas.page == 23, 3000));
        final RaceCar car = canvas.state.session.playerCar;
        // Speed must be above 2 in fixed point so that a jump on resume would show up in the
        // distance check.
        assertTrue(Phone.drive(() -> car.lapsCompleted == 1 && car.speed > FixedMath.fromInt(2), 30000));

        final long lap = System.currentTimeMillis() - canvas.state.lapStart - canvas.state.pauseTime;
        final long along = car.carOffset.x + car.carOffset.y;
        Phone.press(GameCanvas.RIGHT_SOFT);
        assertEquals("paused", 24, canvas.page);
        Thread.sleep(3000);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(23, canvas.page);
        final long after = System.currentTimeMillis() - canvas.state.lapStart - canvas.state.pauseTime;
        // The three seconds paused must add less than half a second to the lap clock.
        assertTrue("lap time " + lap + " then " + after, after - lap < 500);
        Thread.sleep(120);
        final long moved = Math.abs(car.carOffset.x + car.carOffset.y - along);
        // After 120 ms of racing, the summed x+y offset may change by less than 12 in fixed point.
        assertTrue("no jump: " + moved, moved < FixedMath.fromInt(12));

        Phone.press(GameCanvas.LEFT_SOFT);
        assertEquals("the in-game menu", 25, canvas.page);
        Phone.keys(Canvas.UP, 1);
        Phone.key(Canvas.FIRE);
        assertEquals("back to main menu asks", 28, canvas.page);
        Thread.sleep(2000);
        Phone.key(Canvas.FIRE);
        assertEquals("No stays in the race", 23, canvas.page);
        final long resumed = System.currentTimeMillis() - canvas.state.lapStart - canvas.state.pauseTime;
        // The two seconds spent on the question must also stay out of the lap clock.
        assertTrue(resumed - after < 1000);
        Phone.press(GameCanvas.LEFT_SOFT);
        Phone.keys(Canvas.UP, 1);
        Phone.key(Canvas.FIRE);
        // FIRE alone answered No above, so UP moves the answer to Yes.
        Phone.key(Canvas.UP);
        Phone.key(Canvas.FIRE);
        assertEquals("Yes leaves it", 3, canvas.page);
    }
}
