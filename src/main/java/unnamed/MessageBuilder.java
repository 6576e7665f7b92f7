package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import jimm.Jimm;

/**
 * A list of text lines. Opened on an editor it lists the templates and inserts the chosen one
 * there; shown alone it only shows its lines.
 */
final class MessageBuilder implements CommandListener {
    final Vector lines = new Vector();
    private TextInput editor;
    private MessageScreen screen;
    private TextBox box;

    /** Lists the templates for the chat's inline editor. */
    void open(TextInput editor, MessageScreen screen) {
        this.editor = editor;
        this.screen = screen;
        openTemplates();
    }

    /** Lists the templates for a text box. */
    void open(TextBox box) {
        this.box = box;
        openTemplates();
    }

    private void openTemplates() {
        // Needs a current chat: templates are loaded by the session id of its account.
        String[] templates = TemplateLoader.load(ChatStore.current.context.profile.getSessionId());
        for (int i = 0; i < templates.length; i++) {
            lines.addElement(templates[i]);
        }
        show();
    }

    void show() {
        String[] items = new String[lines.size()];
        lines.copyInto(items);
        NoteStorage.showList(items, this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Any other command inserts "", so cancel still returns to the box or editor.
        String text = command == List.SELECT_COMMAND ? NoteStorage.chosen(displayable) : "";
        // A text box comes first; otherwise the editor is used, and with neither the list only
        // goes back.
        if (box != null) {
            box.insert(text, box.getCaretPosition());
            Jimm.setDisplay(box);
        } else if (editor != null) {
            editor.insert(text);
            screen.fastTypeOn = true;
            editor.activate();
        } else {
            Jimm.back();
        }
    }
}
