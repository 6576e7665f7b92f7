package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import jimm.Jimm;

/**
 * The key table: key codes mapped to the key code that the screens see instead, 0 for none. A
 * press is looked up by its code, a repeat by its code + 1000. The table lives in the record store
 * "keys" and is loaded when the app starts.
 */
public final class KeyStore {
    static KeyStore instance = new KeyStore();
    private final Hashtable keys = new Hashtable();

    /**
     * Returns the store's own table, not a copy; changes are kept only once saveKeys writes them.
     */
    static Hashtable keysOf(KeyStore store) {
        return store.keys;
    }

    /** Reads the table, kept as "code:mapped" pairs separated by spaces. */
    public static void load() {
        // A fresh table replaces the old one, so mappings not in the record are dropped.
        instance = new KeyStore();
        String[] pairs = ByteCodec.split(NoteStorage.loadRecord("keys"), ' ');
        for (int i = 0; i < pairs.length; i++) {
            int split = pairs[i].indexOf(':');
            // split above 0 skips empty pieces, pieces without ':' and pieces with no code before
            // it.
            if (split > 0) {
                instance.keys.put(new Integer(ByteCodec.parseIndex(pairs[i].substring(0, split), 0)),
                        new Integer(ByteCodec.parseIndex(pairs[i].substring(split + 1), 0)));
            }
        }
    }

    static void saveKeys(KeyStore table) {
        StringBuffer text = new StringBuffer();
        for (Enumeration e = table.keys.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            // Writes the "code:mapped " pairs in the form load reads back.
            text.append(key).append(':').append(table.keys.get(key)).append(' ');
        }
        NoteStorage.saveRecord("keys", text.toString());
    }

    /** The key code that the screens see for a press (type 3) or a repeat of keyCode. */
    static int map(int keyCode, int type) {
        // A repeat is looked up at code + 1000: a repeat of 50 uses the entry 1050. An unmapped
        // key is returned unchanged.
        Integer mapped = (Integer) instance.keys.get(new Integer(type == 3 ? keyCode : keyCode + 1000));
        return mapped == null ? keyCode : mapped.intValue();
    }

    /** Shows a screen that hands the next pressed key to the callback, then returns. */
    static void waitForKey(final KeyCallback callback) {
        Jimm.setDisplay(new Canvas() {
            protected void paint(Graphics g) {
                g.setColor(Drawing.colors[0]);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(Drawing.colors[1]);
                g.drawString(Localizer.localize("604"), getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
            }

            protected void keyPressed(int keyCode) {
                // The callback gets the raw key code, not a mapped one.
                callback.onKey(keyCode);
                // After the key, the contact list is shown, not the screen that called.
                Jimm.setDisplay(Jimm.getContactList());
            }
        });
    }
}
