package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Messages in a chat and the chat's history, kept in a record store per account and contact.
 */
final class ChatHelper {
    private ChatHelper() {
    }

    /** Shows a message in the contact's chat and logs it where setting 28 or flag 128 asks. */
    static void addMessage(ClientEntry client, String who, String text, boolean incoming) {
        // One time stamp serves both the history line and the shown message.
        long time = MessageBuilderHelper.currentTime(false);
        if (CharsetRegistry.getBoolean(28) || client.hasFlag(128)) {
            // Type 1 marks an incoming line and type 2 an outgoing one; the line is logged before
            // it is shown.
            logMessage(client, text, (byte) (incoming ? 1 : 2), who, time);
        }
        MessageScreen screen = client.profile.getChats().getScreen(client.uin);
        // The append holds the screen's lock, so it never interleaves with other code that locks
        // the same screen.
        synchronized (screen) {
            screen.appendMessage(who, text, "", time, incoming, false, null, 0L);
        }
    }

    /** Adds a line "sender time: text" to the contact's history; type 0 is a system line. */
    static void logMessage(ClientEntry client, String text, byte type, String sender, long time) {
        try {
            // True creates the store when the contact's first line is logged.
            RecordStore store = RecordStore.openRecordStore(storeName(client), true);
            byte[] line = ByteCodec.encode(sender + " " + MessageBuilderHelper.formatTime(true, true, time) + ": " + text);
            store.addRecord(line, 0, line.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            ErrorLog.log();
        }
    }

    /** The logged lines of the contact, oldest first. */
    static String readHistory(ClientEntry client) {
        StringBuffer history = new StringBuffer();
        try {
            // A contact without history gets an empty store here, and the result is "".
            RecordStore store = RecordStore.openRecordStore(storeName(client), true);
            // Record ids start at 1 and are not reused, so the loop runs up to the next id and
            // steps over the ids of deleted records.
            for (int id = 1; id < store.getNextRecordID(); id++) {
                try {
                    history.append(ByteCodec.decode(store.getRecord(id))).append('\n');
                } catch (RecordStoreException e) {
                    // a deleted record
                }
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            ErrorLog.log();
        }
        return history.toString();
    }

    private static String storeName(ClientEntry client) {
        String name = "h" + client.profile.getSessionId() + "-" + client.uin;
        // Record store names may hold at most 32 characters, so numbers that agree in their first
        // 32 characters share one store.
        return name.length() > 32 ? name.substring(0, 32) : name;
    }

    static void showStatus(ClientEntry client) {
        NoteStorage.showText(client.contact, client.contact + "\n" + client.uin + "\n"
                + Localizer.localize(client.online ? "562" : "563") + "\n" + client.state);
    }
}
