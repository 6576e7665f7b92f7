/*
 * Shows an account's message templates, one per line, in a text box titled with the contact's
 * name. The templates come from the record store named "tpl" plus the account. OK stores the box's
 * whole text as it stands, back discards the edits, and both return to the given screen. load is
 * static, so the stored templates can be read without opening the editor.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

/**
 * The message templates of an account, one per line in its record store, edited in a text box.
 */
final class TemplateLoader implements CommandListener {
    private final MessageScreen screen;
    private final String account;
    private final TextBox box;

    TemplateLoader(MessageScreen screen, String contact, String account) {
        this.screen = screen;
        this.account = account;
        String[] templates = load(account);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < templates.length; i++) {
            text.append(templates[i]).append('\n');
        }
        box = new TextBox(contact, text.toString(), 2000, TextField.ANY);
        box.addCommand(NoteStorage.cmdOk);
        box.addCommand(NoteStorage.backCommand);
        box.setCommandListener(this);
    }

    void show() {
        Jimm.setDisplay(box);
    }

    static String[] load(String account) {
        // Trimming drops the newline the editor appends after the last template; an empty record
        // gives no templates instead of one empty one.
        String text = NoteStorage.loadRecord("tpl" + account).trim();
        return text.length() == 0 ? new String[0] : ByteCodec.split(text, '\n');
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == NoteStorage.cmdOk) {
            NoteStorage.saveRecord("tpl" + account, box.getString());
        }
        Jimm.setDisplay(screen);
    }
}
