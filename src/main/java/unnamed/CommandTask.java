/*
 * Handles the chat's text list. Any command but select returns to the chat. Select puts the chosen
 * text into the inline editor, if one exists, and turns fast typing on. Without an editor it opens
 * a new editor for the chat's contact, holding the text.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import jimm.Jimm;

/**
 * The chat's text list (menu item 116): the chosen text goes into the message being written.
 */
final class CommandTask implements CommandListener {
    private final MessageScreen screen;

    CommandTask(MessageScreen screen) {
        this.screen = screen;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command != List.SELECT_COMMAND) {
            Jimm.setDisplay(screen);
            return;
        }
        String text = NoteStorage.chosen(displayable);
        // The editor is static and shared by all chats; ChatStore.selectChat clears it whenever
        // the chat changes.
        if (MessageScreen.editor != null) {
            MessageScreen.editor.insert(text);
            screen.fastTypeOn = true;
            MessageScreen.editor.activate();
        } else {
            Jimm.setDisplay(NoteStorage.openEditor(screen.context, text).create());
        }
    }
}
