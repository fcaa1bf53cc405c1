import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, once per JVM, and plays it with its
 * keys; drive() steers the car round the track as a player would.
 */
final class Phone {
    static GameCanvas canvas;
    private static boolean leftDown, rightDown;

    /** Starts the game and waits for the sound option after loading. */
    static GameCanvas start() throws Exception {
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--appclassloader", "system", "RaceMIDlet"});
        for (int i = 0; i < 300 && (canvas == null || canvas.page != 1); i++) {
            Thread.sleep(100);
            final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet instanceof RaceMIDlet && ((RaceMIDlet) midlet).display != null)
                canvas = (GameCanvas) ((RaceMIDlet) midlet).display.getCurrent();
        }
        return canvas;
    }

    /** Starts the game, answers the sound option and leaves the splash for the main menu. */
    static GameCanvas startToMenu(boolean sound) throws Exception {
        start();
        if (!sound) key(Canvas.DOWN);
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        return canvas;
    }

    static void press(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
    }

    /** Presses the key of a game action: Canvas.UP, DOWN, LEFT, RIGHT or FIRE. */
    static void key(int action) {
        press(canvas.getKeyCode(action));
    }

    static void keys(int action, int times) {
        for (int i = 0; i < times; i++) key(action);
    }

    /** From the main menu, chooses the entry that many places down. */
    static void choose(int entry) {
        keys(Canvas.DOWN, entry);
        key(Canvas.FIRE);
    }

    interface Condition { boolean holds(); }

    static boolean waitFor(Condition condition, long millis) throws InterruptedException {
        final long end = System.currentTimeMillis() + millis;
        while (!condition.holds() && System.currentTimeMillis() < end) Thread.sleep(20);
        return condition.holds();
    }

    /** Steers with the left and right keys toward the next section's origin until done holds. */
    static boolean drive(Condition done, long millis) throws InterruptedException {
        final long end = System.currentTimeMillis() + millis;
        while (!done.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            if (canvas.page != 23) continue;
            final RaceCar car = canvas.state.session.playerCar;
            final TrackSection[] sections = canvas.state.session.sections;
            final TrackSection next = sections[(car.segmentCursor + 1) % sections.length];
            final long dx = next.origin.x - car.carOffset.x, dy = next.origin.y - car.carOffset.y;
            final long cross = FixedMath.mul(car.laneCenter.x, dy) - FixedMath.mul(car.laneCenter.y, dx);
            leftDown = hold(canvas.leftKey, leftDown, cross > FixedMath.ONE / 2);
            rightDown = hold(canvas.rightKey, rightDown, cross < -FixedMath.ONE / 2);
        }
        leftDown = hold(canvas.leftKey, leftDown, false);
        rightDown = hold(canvas.rightKey, rightDown, false);
        return done.holds();
    }

    private static boolean hold(int code, boolean was, boolean now) {
        if (now && !was) canvas.keyPressed(code);
        if (was && !now) canvas.keyReleased(code);
        return now;
    }
}
