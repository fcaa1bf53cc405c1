/*
 * Keeps one settings string, written with writeUTF, in record 1 of the GameSettings record store.
 * loadSettings opens the store once per run, reads record 1 or seeds the default into an empty
 * store, then closes it and caches the text; later loads return the cache. saveSettings writes
 * record 1, opening and closing the store itself when it is closed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {
    private SettingsStore() {}

    /**
     * Non-null only while open; saveSettings uses null to decide whether to open and close the
     * store itself.
     */
    public static RecordStore settingsStore;
    public static boolean loaded = false;
    /**
     * Stays null if the first read fails, and loadSettings then returns null.
     */
    public static String settingsText;

    /**
     * The text is cached before writing, so it holds the default even if the write fails; the
     * first record added to a store gets ID 1, the ID used for reads and writes.
     */
    private static void writeDefaultSettings()
    {
        final ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        final DataOutputStream outData = new DataOutputStream(outBytes);
        try
        {
            byte[] storedBytes;
            try
            {
               settingsText ="Easy*On:On#45!45";
                outData.writeUTF(settingsText);
                storedBytes = outBytes.toByteArray();
                outData.close();
            }
            catch (final IOException e)
            {
                System.out.println(e);
                // Converted so the one handler below closes the store.
                throw new RecordStoreException();
            }







            settingsStore.addRecord(storedBytes, 0, storedBytes.length);
        }
        catch (final RecordStoreException e)
        {
            closeSettingsStore();
            System.out.println(e);
        }
    }

    private static void openSettingsStore()
    {
        try
        {
            settingsStore = RecordStore.openRecordStore("GameSettings", true);
            if (!loaded )
            {
                if (settingsStore.getNumRecords() == 0)
                    writeDefaultSettings();
                else {
                        byte[] storedBytes;
                        if ((storedBytes = settingsStore.getRecord(1)) != null) {
                            try {
                                final ByteArrayInputStream inputBytes = new ByteArrayInputStream(storedBytes);
                                final DataInputStream dataStream = new DataInputStream(inputBytes);
                                settingsText = dataStream.readUTF();
                                dataStream.close();

                                // An empty stored string is replaced by the default and written
                                // back while the store is still open.
                                if (settingsText.equals("")){
                                  settingsText = "Easy*On:On#45!45";
                                  saveSettings(settingsText);
                                }
                            } catch (final IOException e) {}

                        }
                }
                // Reached after a swallowed read error but not after a RecordStoreException, so a
                // failed open is retried on the next load.
                loaded = true;
            }
        }
        catch (final RecordStoreException e)
        {
            System.out.println(e);
        }
    }

    private static void closeSettingsStore()
    {
        if (settingsStore != null)
        {
            try { settingsStore.closeRecordStore(); }
            catch (final RecordStoreException e) {}
            settingsStore = null;
        }
    }

    public static void saveSettings(final String text)
    {
        try
        {
            byte[] storedBytes;
            try
            {
                final ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
                final DataOutputStream outData = new DataOutputStream(outBytes);
                outData.writeUTF(text);
                storedBytes = outBytes.toByteArray();
                outData.close();
            }
            catch (final IOException e)
            {
                throw new RecordStoreException();
            }
            // A first save to an empty store seeds record 1 with the default, then setRecord
            // overwrites it; if opening failed, the write is skipped.
            if (settingsStore == null)
            {
                openSettingsStore();
                if (settingsStore != null)
                    try { settingsStore.setRecord(1, storedBytes, 0, storedBytes.length); }
                    finally { closeSettingsStore(); }
            }
            else
                settingsStore.setRecord(1, storedBytes, 0, storedBytes.length);
        }
        catch (final RecordStoreException e) { }
        // Cached whether or not the write succeeded.
        settingsText = text;
    }

    public static String loadSettings()
    {
        if (!loaded)
        {
            openSettingsStore();
            closeSettingsStore();
        }
        return settingsText;
    }
}
