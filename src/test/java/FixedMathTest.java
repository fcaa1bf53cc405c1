/*
 * Pins down the fixed-point arithmetic, the trigonometry, the decimal formatting and the LongPair
 * vector operations that values scaled by FixedMath.ONE rely on.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The fixed-point rules the car, the track and the wing screens rest on. */
public class FixedMathTest {
    private static final long ONE = FixedMath.ONE;

    @Test
    public void arithmeticKeepsSmallConstantsAndSigns() {
        assertEquals(0.170352, (double) FixedMath.parse("0.170352") / ONE, 0.00002);
        assertEquals(0.001, (double) FixedMath.parse("0.001") / ONE, 0.00002);
        assertEquals(FixedMath.fromInt(-10), FixedMath.mul(FixedMath.parse("-2.5"), FixedMath.fromInt(4)));
        assertEquals(FixedMath.parse("2.5"), FixedMath.div(FixedMath.fromInt(10), FixedMath.fromInt(4)));
        // toInt cuts toward zero, so -2.5 gives -2.
        assertEquals(-2, FixedMath.toInt(FixedMath.parse("-2.5")));
    }

    @Test
    public void trigonometryTakesRadians() {
        // Angles are in radians, and cos 0 is exactly ONE.
        assertEquals(ONE, FixedMath.cosFixed(0));
        assertEquals(1.0, (double) FixedMath.sinFixed(RaceScreen.degreesToRadians(90)) / ONE, 0.001);
        assertEquals(-0.5, (double) FixedMath.cosFixed(RaceScreen.degreesToRadians(120)) / ONE, 0.001);
    }

    @Test
    public void wingAnglesShowAsWholeDegrees() {
        for (int degrees = 10; degrees <= 70; degrees++) {
            // Each whole degree from 10 to 70, taken to radians and back and rounded to 0 places,
            // prints with its own two digits.
            final long shown = FixedMath.roundTo(RaceScreen.radiansToDegrees(RaceScreen.degreesToRadians(degrees)), 0);
            assertEquals(String.valueOf(degrees), FixedMath.formatDecimal(shown).substring(0, 2));
        }
        assertEquals("2.5", FixedMath.formatDecimal(FixedMath.parse("2.5")));
        assertEquals("-0.25", FixedMath.formatDecimal(FixedMath.parse("-0.25")));
        // -1.26 rounded to one place gives -1.3, within one raw unit.
        assertEquals(FixedMath.parse("-1.3"), FixedMath.roundTo(FixedMath.parse("-1.26"), 1), 1);
    }

    @Test
    public void vectorsNormalizeMoveAndCopy() {
        final LongPair a = new LongPair();
        final LongPair b = new LongPair();
        a.set(3 * ONE, -4 * ONE);
        // (3, -4) normalizes to (0.6, -0.8), so its dot product with itself is ONE, within
        // rounding.
        a.normalize();
        assertEquals(ONE, a.dot(a), 2);
        b.set(10 * ONE, 10 * ONE);
        // (10, 10) moved 5 along it gives (13, 6).
        b.moveAlong(a, 5 * ONE);
        assertEquals(13 * ONE, b.x, 2);
        assertEquals(6 * ONE, b.y, 2);
        final LongPair d = new LongPair();
        d.difference(b, a);
        assertEquals(b.x - a.x, d.x);
        a.setLongPair(d);
        assertEquals("setLongPair copies into its argument", a.y, d.y);
    }
}
