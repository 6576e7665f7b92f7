package unnamed;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * The numbered settings. Their defaults ship in /settings.txt as lines "number=value"; an
 * application property "Setting-number" (from the .jad) overrides a default.
 */
public final class CharsetRegistry {
    private static Hashtable values;
    private static boolean largeScreen;

    private CharsetRegistry() {
    }

    /** Reads the defaults, then the MIDlet's overrides; without a MIDlet only the defaults. */
    public static void load(MIDlet midlet) {
        values = new Hashtable();
        // The file is read as bytes and decoded as UTF-8, so names and values may hold any text.
        String[] lines = ByteCodec.split(ByteCodec.decode(ByteCodec.readResource("/settings.txt")), '\n');
        for (int i = 0; i < lines.length; i++) {
            int split = lines[i].indexOf('=');
            // split > 0 skips lines without '=' and lines with an empty name. Only the first '='
            // splits, so a value may contain '='. trim also removes the '\r' of CRLF lines. A
            // later line for the same number replaces an earlier one.
            if (split > 0) {
                values.put(lines[i].substring(0, split).trim(), lines[i].substring(split + 1).trim());
            }
        }
        if (midlet != null) {
            // Only Setting-0 to Setting-99 are looked at.
            for (int i = 0; i < 100; i++) {
                String value = midlet.getAppProperty("Setting-" + i);
                if (value != null) {
                    values.put(String.valueOf(i), value.trim());
                }
            }
        }
    }

    public static String getString(int id) {
        if (values == null) {
            // Without a call to load, the defaults are read here without overrides.
            load(null);
        }
        String value = (String) values.get(String.valueOf(id));
        // A missing setting is "", so getSetting gives 0 and getBoolean gives false.
        return value == null ? "" : value;
    }

    public static int getSetting(int id) {
        try {
            return Integer.parseInt(getString(id));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean getBoolean(int id) {
        return getSetting(id) != 0;
    }

    /** The name of the text encoding that setting id holds. */
    static String forId(int id) {
        String name = getString(id);
        return name.length() == 0 ? "UTF-8" : name;
    }

    static void setLargeScreen(boolean large) {
        largeScreen = large;
    }
}
