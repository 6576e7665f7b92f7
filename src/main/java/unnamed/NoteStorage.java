package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import jimm.Jimm;

/**
 * What the screens share: the commands, the clipboard and the texts stored from it, the lists and
 * text boxes, and sending a message.
 */
final class NoteStorage {
    static final Command menuCommand = new Command(Localizer.localize("500"), Command.SCREEN, 1);
    static final Command backCommand = new Command(Localizer.localize("84"), Command.BACK, 2);
    static final Command cmdOk = new Command(Localizer.localize("501"), Command.OK, 1);
    static final Command selectCommand = new Command(Localizer.localize("502"), Command.OK, 1);
    static final Command sendCommand = new Command(Localizer.localize("93"), Command.OK, 1);
    static final Command clearCommand = new Command(Localizer.localize("168"), Command.SCREEN, 2);
    static final Command cmdPaste = new Command(Localizer.localize("396"), Command.SCREEN, 3);
    static final Command cmdInsert = new Command(Localizer.localize("503"), Command.SCREEN, 4);
    static final Command applyCommand = new Command(Localizer.localize("504"), Command.SCREEN, 3);
    static final Command smilesCommand = new Command(Localizer.localize("301"), Command.SCREEN, 5);
    static final Command templatesCommand = new Command(Localizer.localize("339"), Command.SCREEN, 6);
    /** The texts stored by copy, newest first; the first one is the clipboard. */
    static final Vector stored = new Vector();

    private NoteStorage() {
    }

    static void storeText(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        // Removing first keeps each text once, so storing a text again only moves it to the front,
        // where it becomes the clipboard.
        stored.removeElement(text);
        stored.insertElementAt(text, 0);
    }

    static boolean isInsertDisabled() {
        return stored.isEmpty();
    }

    /** The clipboard text, as a quote ("> " before each line, a line break after) when quote is set. */
    static String getInsertText(boolean quote) {
        if (stored.isEmpty()) {
            return "";
        }
        String text = (String) stored.firstElement();
        // Each line of the clipboard is quoted, e.g. "a\nb" gives "> a\n> b\n".
        return quote ? "> " + TextCodec.replace(text, "\n", "\n> ") + "\n" : text;
    }

    /**
     * Sends a message to the contact and shows it in the contact's chat; false when it could not
     * go out, after the error is shown, so the caller keeps the text.
     */
    static boolean sendMessage(String text, ClientEntry client) {
        // A blank text counts as sent, so the caller clears it, though nothing goes out.
        if (text.trim().length() == 0) {
            return true;
        }
        Account account = client.profile;
        // A closed connection shows the error and returns false before anything is sent or added
        // to the chat.
        if (!account.getConnection().isOpen()) {
            ErrorLog.send(new ErrorLog(159, 1, true));
            return false;
        }
        account.getConnection().send(new DataRecordFrame(account.getSessionId(), DataRecordFrame.MESSAGE,
                ByteCodec.encode(client.uin), ByteCodec.encode(text)));
        // The message goes into the chat only after its frame was handed to the connection.
        ChatHelper.addMessage(client, account.getNick(), text, false);
        return true;
    }

    /** The full-screen editor for a message to the contact. */
    static TextMessage openEditor(ClientEntry client, String text) {
        // The 4 is the size in kilobytes, so the editor holds up to 4096 characters.
        return new TextMessage((byte) 4, client.contact, text);
    }

    /** Shows the items in a list; the listener gets List.SELECT_COMMAND or backCommand. */
    static void showList(String[] items, CommandListener listener) {
        List list = new List(null, List.IMPLICIT, items, null);
        list.addCommand(backCommand);
        list.setCommandListener(listener);
        Jimm.setDisplay(list);
    }

    /** The text chosen in a list that showList shows. */
    static String chosen(Displayable list) {
        // The list must not be empty. An empty List selects index -1, which getString rejects.
        return ((List) list).getString(((List) list).getSelectedIndex());
    }

    /** Asks for the text of a request of the given kind and sends it to the contact. */
    static void showRequest(final int kind, final ClientEntry client, String title, String text) {
        // A null text starts the box empty; the box holds at most 450 characters.
        final TextBox box = new TextBox(Localizer.localize(title), text == null ? "" : text, 450, TextField.ANY);
        box.addCommand(cmdOk);
        box.addCommand(backCommand);
        box.setCommandListener(new CommandListener() {
            public void commandAction(Command command, Displayable displayable) {
                if (command == cmdOk) {
                    // Only OK sends the request, and both commands return to the previous screen.
                    ActionTask.send(new AccountListForm(kind, client, false, box.getString()));
                }
                Jimm.back();
            }
        });
        Jimm.setDisplay(box);
    }

    /** Shows a text with a back command that returns to the current chat. */
    static void showText(String caption, String text) {
        Jimm.setDisplay(new ItemViewer(ChatStore.current, text, ScreenInfo.getWidth(), 4, caption));
    }

    /** The sender and time of a message, under the chat's name where withChat is set. */
    static void showDetails(boolean incoming, String time, String who, String chat, boolean withChat) {
        // Line breaks in the caption become spaces so the caption stays on one line.
        showText((withChat ? chat : who).replace('\n', ' '), (incoming ? "<< " : ">> ") + who + "\n" + time);
    }

    static void openContactInfo(ClientEntry client) {
        StringBuffer caps = new StringBuffer();
        for (int i = 0; i < client.capabilities.length; i++) {
            // The capabilities are joined by commas, e.g. "1,2,3", with none giving an empty line.
            caps.append(i > 0 ? "," : "").append(client.capabilities[i]);
        }
        showText(client.contact, client.contact + "\n" + client.uin + "\n" + caps + "\n" + client.flags);
    }

    /** Gives the colour table to the contact list and the chats. */
    static void applyColors() {
        Jimm.getContactList().loadDefaults();
        if (ChatStore.current != null) {
            // The chats are only recoloured when a chat is open.
            ChatStore.current.context.profile.getChats().applyColors();
        }
    }

    /** The text kept in the record store of that name, "" when there is none. */
    static String loadRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // Only record 1 is used. A store just created has no records and reads as "".
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data == null ? "" : ByteCodec.decode(data);
        } catch (RecordStoreException e) {
            // A store error is logged and read as an empty text.
            ErrorLog.log();
            return "";
        }
    }

    /** Keeps the text in the record store of that name. */
    static void saveRecord(String name, String text) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] data = ByteCodec.encode(text);
            // The first save adds record 1 and later saves overwrite it, so the store keeps one
            // record.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            ErrorLog.log();
        }
    }
}
