package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The account that the app runs: its own entry, its contacts, its connection to the server and
 * its chats. state is 0 while offline and 1 while connected.
 */
public final class Account {
    int state;
    final ClientEntry self;
    final Vector contacts = new Vector();
    private final Connection connection = new Connection(this);
    private final ChatStore chats = new ChatStore(this);
    /** The contact list that shows this account, told of every change. */
    ContactList list;

    public Account(String uin) {
        // The own entry is made with the number in both name arguments; getSessionId and getNick
        // read it back.
        self = new ClientEntry(this, uin, uin);
    }

    /** Connects on a thread of its own; a failure is shown to the user. */
    public void connect() {
        // The connection opens on its own thread, so startApp returns without waiting on the
        // network.
        new Thread() {
            public void run() {
                try {
                    connection.open();
                } catch (IOException e) {
                    ErrorLog.send(new ErrorLog(159, 2, true));
                }
            }
        }.start();
    }

    public void disconnect() {
        connection.close();
    }

    Connection getConnection() {
        return connection;
    }

    ChatStore getChats() {
        return chats;
    }

    String getSessionId() {
        return self.uin;
    }

    String getNick() {
        return self.contact;
    }

    /** The contact with the number, the own entry for the own number, or null. */
    ClientEntry getClient(String uin) {
        // The own number is checked first, so records from the own session go to self and never
        // join contacts.
        if (self.uin.equals(uin)) {
            return self;
        }
        for (int i = 0; i < contacts.size(); i++) {
            ClientEntry client = (ClientEntry) contacts.elementAt(i);
            if (client.uin.equals(uin)) {
                return client;
            }
        }
        return null;
    }

    void changed() {
        if (list != null) {
            list.update();
        }
    }

    void disconnected() {
        state = 0;
        changed();
    }

    /** Takes the contact list, messages and requests that the server sends. */
    void handleFrame(Frame frame) throws IOException {
        // Only data records are handled; every other frame is ignored here.
        if (!(frame instanceof DataRecordFrame)) {
            return;
        }
        DataRecordFrame record = (DataRecordFrame) frame;
        if (record.type == DataRecordFrame.LOGIN) {
            setContacts(ByteCodec.openStream(record.payload));
        } else {
            ClientEntry from = getClient(record.session);
            // A sender that is not in the list is added under its number, so its messages are kept
            // and the list is told.
            if (from == null) {
                from = new ClientEntry(this, record.session, record.session);
                contacts.addElement(from);
                changed();
            }
            if (record.type == DataRecordFrame.MESSAGE) {
                String text = ByteCodec.decode(record.payload);
                ChatHelper.addMessage(from, from.contact, text, true);
                from.addEvent(1);
                MessageScreen.predict(text, from);
            } else if (record.type == DataRecordFrame.REQUEST) {
                DataInputStream in = ByteCodec.openStream(record.payload);
                // The request's kind is a little-endian short, then a protocol string: the layout
                // that ActionTask writes.
                int kind = ByteCodec.readUnsignedShort(in);
                chats.getScreen(from.uin).sendMessage(String.valueOf(kind), ByteCodec.readString(in), null);
            }
        }
    }

    /**
     * The contact list: a count, then per contact its number, name, online byte, capabilities as
     * "4,7" and flags.
     */
    private void setContacts(DataInputStream in) throws IOException {
        // state becomes 1 before reading. If the list is cut short, the IOException leaves state
        // at 1 with only part of the contacts updated and no changed() call.
        state = 1;
        for (int i = ByteCodec.readUnsignedShort(in); i > 0; i--) {
            String uin = ByteCodec.readString(in);
            // Known contacts are updated in place, not duplicated. Contacts missing from the list
            // stay as they were.
            ClientEntry client = getClient(uin);
            if (client == null) {
                client = new ClientEntry(this, uin, uin);
                contacts.addElement(client);
            }
            client.contact = ByteCodec.readString(in);
            client.online = in.readByte() != 0;
            String capabilities = ByteCodec.readString(in);
            // An empty string needs its own case: split("") would give one part and so the array
            // {0}. "4,7" gives {4, 7}; a part that is not a number becomes 0.
            client.capabilities = capabilities.length() == 0 ? new int[0] : ByteCodec.splitInts(capabilities, ',');
            client.flags = ByteCodec.readUnsignedShort(in);
        }
        // One notification covers the whole list, even when the count is 0.
        changed();
    }
}
