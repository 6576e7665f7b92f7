/*
 * Fetches a user's info by sending a LoginTask, which gets this manager, through the account's
 * connection; setFields then builds a form from the array of slots, labelling each text field with
 * its slot number. For the account's own number only the slots in OWN_SLOTS appear, editable, with
 * an OK command. For anyone else only non-empty slots appear, read-only. On OK the edited texts go
 * back into the same array, which is sent in an UpdateTask.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

/**
 * A user's info: fetched from the server by a LoginTask and shown in a form, one text field per
 * slot under the slot's number. For the own account the fields that UpdateTask sends can be
 * edited and saved.
 */
final class ClientManager implements CommandListener {
    private static final int[] OWN_SLOTS = {1, 37, 38, 3, 4, 9, 12, 13, 11, 19, 21, 22, 43, 39, 40, 41, 42};
    private Account profile;
    private String uin;
    private String contact;
    private String[] fields;
    /**
     * slots and texts are parallel: entry i of slots is the slot number whose field is entry i of
     * texts, and commandAction depends on this pairing.
     */
    private final Vector slots = new Vector();
    private final Vector texts = new Vector();

    void open(Account profile, String uin, String contact) {
        this.profile = profile;
        this.uin = uin;
        this.contact = contact;
        try {
            profile.getConnection().send(new LoginTask(uin, profile.getSessionId(), this));
        } catch (ErrorLog e) {
            ErrorLog.send(e);
        }
    }

    void setFields(String[] fields) {
        this.fields = fields;
        boolean own = uin.equals(profile.getSessionId());
        ItemForm form = new ItemForm(contact, null, NoteStorage.backCommand);
        for (int slot = 0; slot < fields.length; slot++) {
            // For the own account a listed slot is shown even when empty; for another user slot 5
            // holding "abc" is shown, while a null or empty slot is left out.
            if (own ? isOwnSlot(slot) : fields[slot] != null && fields[slot].length() > 0) {
                // Fields hold at most 200 characters, and a null slot starts as an empty field.
                TextField text = new TextField(String.valueOf(slot), fields[slot] == null ? "" : fields[slot], 200,
                        own ? TextField.ANY : TextField.ANY | TextField.UNEDITABLE);
                form.addItem(text);
                slots.addElement(new Integer(slot));
                texts.addElement(text);
            }
        }
        if (own) {
            form.addCommand2(NoteStorage.cmdOk);
        }
        form.commandListener = this;
        Jimm.setDisplay(form);
    }

    private static boolean isOwnSlot(int slot) {
        for (int i = 0; i < OWN_SLOTS.length; i++) {
            if (OWN_SLOTS[i] == slot) {
                return true;
            }
        }
        return false;
    }

    /** Save sends the edited fields; back returns. */
    public void commandAction(Command command, Displayable displayable) {
        // Back, or any command but OK, returns without sending anything.
        if (command != NoteStorage.cmdOk) {
            Jimm.back();
            return;
        }
        for (int i = 0; i < slots.size(); i++) {
            // Only the shown slots are overwritten, so slots missing from the form are sent in the
            // UpdateTask with the values received.
            fields[((Integer) slots.elementAt(i)).intValue()] = ((TextField) texts.elementAt(i)).getString();
        }
        try {
            profile.getConnection().send(new UpdateTask(fields));
        } catch (ErrorLog e) {
            ErrorLog.send(e);
        }
    }
}
