/*
 * Builds a user search form with seven text fields and three option sliders, then sends the search
 * as a RequestTask. The request's ten slots hold the field texts and the selected option indices.
 * Rows collect in rows, which is emptied before each send and listed when handle gets a state
 * other than 1. openForm must run before search, because texts is filled only there. Choosing a
 * listed row opens that user's info through ClientManager, and any command other than OK or select
 * goes back to the contact list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

/**
 * A search: the form of RequestTask's fields, the rows found, and the list of them, whose chosen
 * row opens the user's info.
 */
final class ResultHolder implements CommandListener {
    /** The form's text fields under the key of their slot: number, nick, names, e-mail, city, keywords. */
    private static final String[] LABELS = {"0", "1", "37", "38", "3", "4", "22"};
    /**
     * Each element is a String[]; handle and commandAction read indices 1 and 36, so every row
     * needs at least 37 entries.
     */
    final Vector rows = new Vector();
    private final Account account;
    private final TextField[] texts = new TextField[LABELS.length];
    private final OptionItem[] options = {
        new OptionItem("11", new String[] {"-", "1", "2"}),
        new OptionItem("24", new String[] {"0", "1"}),
        new OptionItem("10", new String[] {"-", "13-17", "18-22", "23-29", "30-39", "40-49", "50-59", "60-99"})};

    ResultHolder(Account account) {
        this.account = account;
    }

    void openForm() {
        ItemForm form = new ItemForm(Localizer.localize("601"), null, NoteStorage.backCommand);
        for (int i = 0; i < texts.length; i++) {
            // Only slot 0 takes digits alone; each field holds up to 64 characters.
            texts[i] = new TextField(LABELS[i], "", 64, i == 0 ? TextField.NUMERIC : TextField.ANY);
            form.addItem(texts[i]);
        }
        for (int i = 0; i < options.length; i++) {
            form.addSlider(options[i]);
        }
        form.addCommand2(NoteStorage.cmdOk);
        form.commandListener = this;
        Jimm.setDisplay(form);
    }

    /** Sends the search: slots 0..6 the texts, 7 gender, 8 online only, 9 age range. */
    void search() {
        // Seven text slots plus three option slots make ten; an option slot holds its selected
        // index as a decimal string, e.g. "2" when age "18-22" is chosen.
        String[] fields = new String[10];
        for (int i = 0; i < texts.length; i++) {
            fields[i] = texts[i].getString();
        }
        fields[7] = String.valueOf(options[0].selected);
        fields[8] = String.valueOf(options[1].selected);
        fields[9] = String.valueOf(options[2].selected);
        // Emptied before the send so rows from an earlier search do not appear in this one's list.
        rows.removeAllElements();
        try {
            account.getConnection().send(new RequestTask(this, fields));
        } catch (ErrorLog e) {
            // A failure raised while sending is shown as an error instead of leaving this method.
            ErrorLog.send(e);
        }
    }

    ResultHolder getHandler() {
        return this;
    }

    /** After the search ended (2) or expired (3) the rows are listed. */
    void handle(int state) {
        // State 1 only means the request went out, so there is nothing to list yet.
        if (state == 1) {
            return;
        }
        String[] items = new String[rows.size()];
        for (int i = 0; i < items.length; i++) {
            String[] row = (String[]) rows.elementAt(i);
            items[i] = row[1] + " (" + row[36] + ")";
        }
        NoteStorage.showList(items, this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == NoteStorage.cmdOk) {
            search();
        } else if (command == List.SELECT_COMMAND) {
            String[] row = (String[]) rows.elementAt(((List) displayable).getSelectedIndex());
            // The list becomes the return screen so the info screen can come back to the results.
            Jimm.setReturnScreen(displayable);
            new ClientManager().open(account, row[36], row[1]);
        } else {
            // Back, or any other command, leaves the search for the contact list.
            Jimm.setDisplay(Jimm.getContactList());
        }
    }
}
