import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The lap record of each track and the ten best championship scores, kept in the "BestTimes"
 * record store, and the saved championship, kept in "SavedGame".
 */
public final class BestTimes {
    private BestTimes() {}

    /** The name of an empty slot. */
    public static final String EMPTY = "XXX";
    /** The time of an empty lap record, 9:59.99, which any lap beats. */
    public static final long NO_TIME = 599990L;

    private static String[] holders, names;
    private static long[] times;
    private static int[] points;

    public static String recordName(int row) { load(); return names[row]; }
    public static int recordPoints(int row) { load(); return points[row]; }
    public static String bestHolderAt(int track) { load(); return holders[track]; }
    public static long bestTimeAt(int track) { load(); return times[track]; }

    /** Keeps the lap as the track's record when it is faster than the record there. */
    public static void keepLap(int track, String holder, long time) {
        if (time >= bestTimeAt(track)) return;
        holders[track] = holder;
        times[track] = time;
        save();
    }

    /** Puts a championship's points in their place when they beat the tenth row. */
    public static void keepChampionship(String name, int score) {
        load();
        int row = 0;
        while (row < 10 && !names[row].equals(EMPTY) && points[row] >= score) row++;
        if (row == 10) return;
        for (int i = 9; i > row; i--) {
            names[i] = names[i - 1];
            points[i] = points[i - 1];
        }
        names[row] = name;
        points[row] = score;
        save();
    }

    /** Keeps the championship text that RaceScreen.loadRace reads, and the extra settings. */
    public static void saveGame(String race, String extra) {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(race);
            out.writeUTF(extra);
            write("SavedGame", bytes.toByteArray());
        } catch (Exception e) { System.out.println("save " + e); }
    }

    /** The two texts saveGame kept, or null when no game is saved. */
    public static String[] loadGame() {
        try {
            final DataInputStream in = read("SavedGame");
            return in == null ? null : new String[] {in.readUTF(), in.readUTF()};
        } catch (Exception e) { System.out.println("load " + e); }
        return null;
    }

    private static void load() {
        if (names != null) return;
        holders = new String[6];
        times = new long[6];
        names = new String[10];
        points = new int[10];
        for (int i = 0; i < 10; i++) {
            names[i] = EMPTY;
            if (i < 6) { holders[i] = EMPTY; times[i] = NO_TIME; }
        }
        try {
            final DataInputStream in = read("BestTimes");
            if (in == null) return;
            for (int i = 0; i < 6; i++) { holders[i] = in.readUTF(); times[i] = in.readLong(); }
            for (int i = 0; i < 10; i++) { names[i] = in.readUTF(); points[i] = in.readInt(); }
        } catch (Exception e) { System.out.println("records " + e); }
    }

    private static void save() {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 6; i++) { out.writeUTF(holders[i]); out.writeLong(times[i]); }
            for (int i = 0; i < 10; i++) { out.writeUTF(names[i]); out.writeInt(points[i]); }
            write("BestTimes", bytes.toByteArray());
        } catch (Exception e) { System.out.println("records " + e); }
    }

    /** Record 1 of the store, or null when the store is empty. */
    private static DataInputStream read(String store) throws Exception {
        final RecordStore records = RecordStore.openRecordStore(store, true);
        try {
            return records.getNumRecords() == 0 ? null
                : new DataInputStream(new ByteArrayInputStream(records.getRecord(1)));
        } finally {
            records.closeRecordStore();
        }
    }

    private static void write(String store, byte[] data) throws Exception {
        final RecordStore records = RecordStore.openRecordStore(store, true);
        try {
            if (records.getNumRecords() == 0)
                records.addRecord(data, 0, data.length);
            else
                records.setRecord(1, data, 0, data.length);
        } finally {
            records.closeRecordStore();
        }
    }
}
