package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

/**
 * The full-screen editor of a message to the contact of the current chat, holding up to the
 * given number of kilobytes. Send sends it, or keeps it here when it cannot go out; back hands
 * the text to the chat's inline editor.
 */
final class TextMessage implements CommandListener {
    private final TextBox box;

    TextMessage(byte kilobytes, String contact, String text) {
        box = new TextBox(contact, text == null ? "" : text, kilobytes * 1024, TextField.ANY);
        box.addCommand(NoteStorage.sendCommand);
        box.addCommand(NoteStorage.smilesCommand);
        box.addCommand(NoteStorage.templatesCommand);
        box.addCommand(NoteStorage.cmdPaste);
        box.addCommand(NoteStorage.backCommand);
        box.setCommandListener(this);
    }

    Displayable create() {
        return box;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == NoteStorage.smilesCommand) {
            // Smiles, templates and paste keep the editor open, and only send and back leave it.
            MenuOpener.open(box, box);
            return;
        } else if (command == NoteStorage.templatesCommand) {
            new MessageBuilder().open(box);
            return;
        } else if (command == NoteStorage.cmdPaste) {
            // Paste inserts the clipboard at the caret unquoted; an empty clipboard inserts
            // nothing.
            box.insert(NoteStorage.getInsertText(false), box.getCaretPosition());
            return;
        }
        String text = box.getString();
        if (command == NoteStorage.sendCommand) {
            // A failed send returns before the text is handed on, so the text stays in the box.
            if (!NoteStorage.sendMessage(text, ChatStore.current.context)) {
                return;
            }
            // A sent message leaves the inline editor empty.
            text = "";
        }
        // Back hands the text unsent to the inline editor.
        if (MessageScreen.editor != null) {
            MessageScreen.editor.setText(text);
        }
        Jimm.back();
    }
}
