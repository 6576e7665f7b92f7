package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The chats of an account, one screen per contact number, and the chat on screen (current).
 */
final class ChatStore {
    /**
     * Static, so there is one current chat for all accounts.
     */
    static MessageScreen current;
    final Account owner;
    final Hashtable screens = new Hashtable();
    private String selected;

    ChatStore(Account owner) {
        this.owner = owner;
    }

    MessageScreen getScreen(String uin) {
        MessageScreen screen = (MessageScreen) screens.get(uin);
        // Screens are made on first use, so a number in screens marks an open chat; getNextChat
        // relies on this.
        if (screen == null) {
            // The number must belong to a contact of the owner.
            ClientEntry client = owner.getClient(uin);
            screen = new MessageScreen(client.contact, client);
            screen.applyColors(Drawing.colors[2]);
            screens.put(uin, screen);
        }
        return screen;
    }

    /** The contact's name and number, on two lines. */
    String getDisplayName(String uin) {
        ClientEntry client = owner.getClient(uin);
        return (client == null ? uin : client.contact) + "\n" + uin;
    }

    /**
     * Shows the chat with the number; null only forgets the selected chat. The inline editor
     * belongs to one chat, so the new chat gets a new one at once.
     */
    void selectChat(String uin) {
        // Selecting the selected chat again does nothing, and so does null twice.
        if (uin == null ? selected == null : uin.equals(selected)) {
            return;
        }
        selected = uin;
        if (uin != null) {
            if (MessageScreen.editor != null) {
                // The old editor's input is finished before the editor is cleared.
                MessageScreen.editor.finishInput();
            }
            MessageScreen.clearEditor();
            MessageScreen screen = getScreen(uin);
            // The new chat gets an inline editor only with setting 4 at 1.
            if (CharsetRegistry.getSetting(4) == 1) {
                screen.initEditor();
            }
            screen.openChat();
        }
    }

    void openHistory(String uin, String contact) {
        NoteStorage.showText(contact, ChatHelper.readHistory(owner.getClient(uin)));
    }

    void applyColors() {
        for (Enumeration e = screens.elements(); e.hasMoreElements();) {
            ((MessageScreen) e.nextElement()).applyColors(Drawing.colors[2]);
        }
    }
}
