package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import jimm.Jimm;

/**
 * The chat's text list on the clear key: the chosen text is sent as a message at once.
 */
final class CommandTask2 implements CommandListener {
    private final MessageScreen screen;

    CommandTask2(MessageScreen screen) {
        this.screen = screen;
    }

    public void commandAction(Command command, Displayable displayable) {
        // The chat is queued first, so the notice of a failed send shows over it.
        Jimm.setDisplay(screen);
        // Back only returns; only a chosen text is sent.
        if (command == List.SELECT_COMMAND) {
            NoteStorage.sendMessage(NoteStorage.chosen(displayable), screen.context);
        }
    }
}
