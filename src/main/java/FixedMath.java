/**
 * Fixed-point arithmetic on longs with 16 fraction bits: 1.0 is 65536, so 0.001 is 66 and
 * 0.170352 is 11164. Angles for sinFixed and cosFixed are in radians.
 */
public final class FixedMath {
    private FixedMath() {}

    public static final int FRACTION_BITS = 16;
    public static final long ONE = 1L << FRACTION_BITS;

    /** Reads a decimal such as "0.170352" or "-2.5", rounded to the nearest step. */
    public static long parse(String text) {
        return (long) Math.floor(Double.parseDouble(text) * ONE + 0.5);
    }

    public static long fromInt(long value) {
        return value << FRACTION_BITS;
    }

    /** The whole part, rounded toward zero. */
    public static long toInt(long value) {
        return value / ONE;
    }

    public static long mul(long a, long b) {
        return (a * b) >> FRACTION_BITS;
    }

    public static long div(long a, long b) {
        return (a << FRACTION_BITS) / b;
    }

    public static long sinFixed(long radians) {
        return (long) Math.floor(Math.sin((double) radians / ONE) * ONE + 0.5);
    }

    public static long cosFixed(long radians) {
        return (long) Math.floor(Math.cos((double) radians / ONE) * ONE + 0.5);
    }

    /** Rounds to the given number of decimal digits, halves away from zero: 44.99 to 0 digits is 45. */
    public static long roundTo(long value, int digits) {
        long scale = 1;
        for (int i = 0; i < digits; i++) scale *= 10;
        final long scaled = (Math.abs(value) * scale + (ONE >> 1)) / ONE;
        final long rounded = div(fromInt(scaled), fromInt(scale));
        return value < 0 ? -rounded : rounded;
    }

    /** Prints up to three decimals without trailing zeros: 45.0 gives "45", 2.5 gives "2.5". */
    public static String formatDecimal(long value) {
        final long thousandths = (Math.abs(value) * 1000 + (ONE >> 1)) / ONE;
        final StringBuffer text = new StringBuffer(value < 0 && thousandths != 0 ? "-" : "");
        text.append(thousandths / 1000);
        long fraction = thousandths % 1000;
        if (fraction != 0) {
            String digits = String.valueOf(1000 + fraction).substring(1);
            while (digits.endsWith("0")) digits = digits.substring(0, digits.length() - 1);
            text.append('.').append(digits);
        }
        return text.toString();
    }
}
