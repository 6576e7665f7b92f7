package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import jimm.Jimm;

/**
 * Shows a text, wrapped to the given width, until the back command returns to the screen before.
 */
final class ItemViewer extends TextArea implements CommandListener {
    final String content;
    private final Displayable back;

    ItemViewer(Displayable back, String text, int width, int padding, String caption) {
        super(caption, (byte) 0);
        this.back = back;
        this.content = text;
        // Set before wrapping. Lines are wrapped to width less padding on each side: 240 with
        // padding 4 gives 232.
        this.padding = padding;
        if (text != null) {
            // A null text gives an empty view.
            wrapText(text, textColor, 0, -1, width - 2 * padding);
        }
        setSoftCommand(NoteStorage.backCommand, 2);
        commandListener = this;
    }

    public void commandAction(Command command, Displayable displayable) {
        // Every command returns to the screen before.
        Jimm.setDisplay(back);
    }
}
