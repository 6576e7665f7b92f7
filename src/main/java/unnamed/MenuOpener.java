package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import jimm.Jimm;

/**
 * The smiles: their codes, the list that inserts one into an editor or a text box, and message
 * bodies shown with a picture for each code.
 */
final class MenuOpener implements CommandListener {
    /**
     * The order must match smiles.png: code s is painted with picture s.
     */
    static final String[] SMILES = {":)", ":(", ";)", ":D", ":P", ":O", ":*", "8)"};
    static final Glyphs pictures = Glyphs.load("smiles.png");
    private final TextInput editor;
    private final MessageScreen screen;
    private final TextBox box;
    private final Displayable shown;

    private MenuOpener(TextInput editor, MessageScreen screen, TextBox box, Displayable shown) {
        this.editor = editor;
        this.screen = screen;
        this.box = box;
        this.shown = shown;
        NoteStorage.showList(SMILES, this);
    }

    /** Lists the smiles; the chosen one goes into the text box, then shown is shown. */
    static void open(TextBox box, TextBox shown) {
        new MenuOpener(null, null, box, shown);
    }

    /** Lists the smiles; the chosen one goes into the chat's inline editor. */
    static void openSmiles(TextInput editor, MessageScreen screen) {
        new MenuOpener(editor, screen, null, screen);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == List.SELECT_COMMAND) {
            String smile = SMILES[((List) displayable).getSelectedIndex()];
            if (box != null) {
                // The smile goes in at the caret of the text box.
                box.insert(smile, box.getCaretPosition());
            } else {
                editor.insert(smile);
                screen.fastTypeOn = true;
                editor.activate();
            }
        }
        // Every command, including cancel, returns to shown.
        Jimm.setDisplay(shown);
    }

    /** Adds a message body to the chat: its text, with each smile code shown as its picture. */
    static void addFormatted(MessageScreen screen, String text, int style, int color, int group) {
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            // At each position, the first code in SMILES order that matches wins.
            for (int s = 0; s < SMILES.length; s++) {
                if (text.startsWith(SMILES[s], i)) {
                    // The plain text before the smile is added first, in the body's colour and
                    // style.
                    if (i > start) {
                        screen.addText(text.substring(start, i), color, style, group);
                    }
                    // A picture needs a line to join, so an empty chat gets one started.
                    if (screen.lines.isEmpty()) {
                        screen.startLine(group);
                    }
                    TextSegment picture = new TextSegment();
                    picture.icon = pictures.get(s);
                    picture.text = SMILES[s];
                    // The picture joins the last line, right after the text before it.
                    screen.getLine(screen.lines.size() - 1).addSegment(picture);
                    start = i + SMILES[s].length();
                    // Set one short because the loop's i++ moves it to start. In "hi :) yo", the
                    // match at 3 sets start to 5, and the scan goes on at 5.
                    i = start - 1;
                    break;
                }
            }
        }
        // Adds the text after the last smile; a body with no smiles is added whole here.
        if (start < text.length()) {
            screen.addText(text.substring(start), color, style, group);
        }
    }
}
