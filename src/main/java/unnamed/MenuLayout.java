package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The menu of a chat's caption: the open chats of the account, the chosen one is shown.
 */
final class MenuLayout implements ScreenCallback {
    private final Account profile;
    private final Vector numbers = new Vector();

    MenuLayout(MessageScreen screen, Account profile) {
        this.profile = profile;
        MenuBuilder menu = new MenuBuilder(screen);
        for (Enumeration e = profile.getChats().screens.keys(); e.hasMoreElements();) {
            String uin = (String) e.nextElement();
            // The id is this chat's position in numbers, so runAction finds its uin with
            // elementAt(id). Ids are bytes, so they hold only up to 127 chats.
            menu.addItem(profile.getClient(uin).contact, null, (byte) numbers.size());
            numbers.addElement(uin);
        }
        menu.listener = this;
        menu.activate();
    }

    public void runAction(MenuBuilder menu, byte id) {
        // Closed first, showing the chat screen, before the chat is switched.
        menu.close();
        profile.getChats().selectChat((String) numbers.elementAt(id));
    }
}
