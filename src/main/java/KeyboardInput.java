/**
 * The name entry on the keyboard image that RaceScreens.drawEnterName draws: four rows of ten
 * 16-pixel cells holding A to Z, 0 to 9, a space and '-', then delete and enter.
 */
public final class KeyboardInput {
    private KeyboardInput() {}

    public static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 -";
    public static final int DELETE_CELL = 38, ENTER_CELL = 39, MAX_LENGTH = 8;

    /** The player's name, shown in the results and kept in saved games and records. */
    public static String typedName = "Player";
    public static int cursorRow, cursorCol;

    /** Moves the marker, wrapping round the edges. */
    public static void moveCursor(int cols, int rows) {
        cursorCol = (cursorCol + cols + 10) % 10;
        cursorRow = (cursorRow + rows + 4) % 4;
    }

    /** Acts on the cell under the marker; answers true when the enter cell is pressed. */
    public static boolean press() {
        final int cell = cursorRow * 10 + cursorCol;
        if (cell == ENTER_CELL)
            return true;
        if (cell == DELETE_CELL) {
            if (typedName.length() > 0)
                typedName = typedName.substring(0, typedName.length() - 1);
        } else if (typedName.length() < MAX_LENGTH) {
            typedName += LETTERS.charAt(cell);
        }
        return false;
    }
}
