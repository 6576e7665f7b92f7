/*
 * Keeps one tree row per contact of the account under the root, in the order compare gives, and
 * fills each row through apply. The constructor makes the list the account's list and its own
 * adapter, canvas listener and command listener, then builds the rows. Fire opens the selected
 * contact's chat. The menu starts the search, the own info, or adding or removing a key.
 * getNextChat walks the rows in a circle to find another contact with a chat screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import jimm.Jimm;

/**
 * The account's contacts, online ones first, each with its status icon and unread events; fire
 * opens the contact's chat. Its menu starts the search and the own info, and adds or removes a
 * key of the key table.
 */
public final class ContactList extends TreeView implements ItemAdapter, ItemListener, CommandListener, ScreenCallback {
    final Account account;

    public ContactList(Account account) {
        this.account = account;
        account.list = this;
        adapter = this;
        canvasListener = this;
        commandListener = this;
        loadSettings();
        setSoftCommand(NoteStorage.menuCommand, 1);
        update();
    }

    /** Adds rows for new contacts, sorts them and shows the account's name and state. */
    synchronized void update() {
        for (int i = 0; i < account.contacts.size(); i++) {
            Object client = account.contacts.elementAt(i);
            // Rows are matched by identity of the contact object, so a later update adds only
            // contacts not yet shown.
            if (!hasRow(client)) {
                addNode(null, client);
            }
        }
        sortNode(null);
        title = account.getNick();
        // The caption shows icon 0 while the account's state is 0, and icon 14 for any other
        // state.
        setCaptionIcon(ChatCanvasText.icons.get(account.state == 0 ? 0 : 14));
    }

    private boolean hasRow(Object client) {
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            if (root.getChild(i).data == client) {
                return true;
            }
        }
        return false;
    }

    /** The number of the next (or previous) contact with an open chat after the current chat. */
    public String getNextChat(boolean forward) {
        ChatStore chats = account.getChats();
        // ChatStore.current is static, so it may hold a chat of another account; then no row
        // matches and the walk starts from row 0.
        String current = ChatStore.current == null ? null : ChatStore.current.context.uin;
        int count = root.getChildCount();
        int start = 0;
        // The loop keeps the last matching row. If no row matches, start stays 0.
        for (int i = 0; i < count; i++) {
            if (((ClientEntry) root.getChild(i).data).uin.equals(current)) {
                start = i;
            }
        }
        for (int step = 1; step <= count; step++) {
            // Adding count before the second modulo keeps the index non-negative going back: with
            // count 4 and start 0, step 1 backward gives (-1 % 4 + 4) % 4 = 3. The last step lands
            // on start itself.
            int index = ((start + (forward ? step : -step)) % count + count) % count;
            String uin = ((ClientEntry) root.getChild(index).data).uin;
            if (chats.screens.containsKey(uin)) {
                return uin;
            }
        }
        // With no rows the loop never runs, which avoids a modulo by zero. The current number,
        // possibly null, is also returned when no row has a chat screen.
        return current;
    }

    public int getItemHeight() {
        return 0;
    }

    /** Online contacts first, then by name. */
    public int compare(TreeNode node1, TreeNode node2) {
        ClientEntry client1 = (ClientEntry) node1.data;
        ClientEntry client2 = (ClientEntry) node2.data;
        if (client1.online != client2.online) {
            return client1.online ? -1 : 1;
        }
        // Names are compared in lower case, so "alice" sorts before "Bob".
        return client1.contact.toLowerCase().compareTo(client2.contact.toLowerCase());
    }

    public void apply(TreeNode node, ItemState state) {
        ClientEntry client = (ClientEntry) node.data;
        state.text = client.contact;
        state.color = client.online ? Drawing.colors[1] : Drawing.colors[16];
        state.icon = ChatCanvasText.icons.get(client.online ? 1 : 0);
        state.showCount = true;
        // The count badge shows the number of the contact's unread events.
        state.count = client.events.count();
    }

    public void onFire(ChatCanvas view) {
        TreeNode node = getSelectedNode();
        if (node != null) {
            // getScreen creates the chat screen on the first fire, which also makes the contact
            // eligible for getNextChat.
            account.getChats().getScreen(((ClientEntry) node.data).uin).openChat();
        }
    }

    public void onSelectionChanged(ChatCanvas view) {
    }

    public void onKeyEvent(ChatCanvas view, int key, int type, int action) {
    }

    public void commandAction(Command command, Displayable displayable) {
        // Any command opens this menu. Labels are localization keys, and ids 1 to 4 are dispatched
        // in runAction.
        MenuBuilder menu = new MenuBuilder(this);
        menu.addItem("601", null, (byte) 1);
        menu.addItem("299", null, (byte) 2);
        menu.addItem("602", null, (byte) 3);
        menu.addItem("603", null, (byte) 4);
        menu.listener = this;
        menu.activate();
    }

    public void runAction(MenuBuilder menu, byte id) {
        menu.close();
        switch (id) {
            case 1:
                new ResultHolder(account).openForm();
                break;
            case 2:
                // Back from the info form returns to this list. Passing the account's own number
                // makes ClientManager show the editable own slots.
                Jimm.setReturnScreen(this);
                new ClientManager().open(account, account.getSessionId(), account.getNick());
                break;
            case 3:
                KeyStore.waitForKey(new AddKeyListener(KeyStore.instance));
                break;
            // Id 4, and any id not handled above, removes a key.
            default:
                KeyStore.waitForKey(new RemoveKeyListener(KeyStore.instance));
        }
    }
}
