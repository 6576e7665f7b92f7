package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import jimm.Jimm;

/**
 * The words of word prediction, kept in the record store "dict". As the listener of the word
 * list (appendMode) a chosen word goes into the inline editor; as the listener of the text box of
 * new words, OK and apply learn the words typed there.
 */
final class Dictionary implements CommandListener {
    final Vector words = new Vector();
    boolean appendMode;

    Dictionary() {
        // save ends every word with a space, so the record splits into a trailing empty piece,
        // which is dropped here along with any from doubled spaces.
        String[] saved = ByteCodec.split(NoteStorage.loadRecord("dict"), ' ');
        for (int i = 0; i < saved.length; i++) {
            if (saved[i].length() > 0) {
                words.addElement(saved[i]);
            }
        }
    }

    /** The words of the given length that start with the letter, as UTF-8 bytes. */
    Vector lookup(char first, int length) {
        Vector found = new Vector();
        for (int i = 0; i < words.size(); i++) {
            String word = (String) words.elementAt(i);
            // Stored words are never empty, so charAt(0) is reached only for a word with at least
            // one character; a length of 0 matches nothing.
            if (word.length() == length && word.charAt(0) == first) {
                found.addElement(ByteCodec.encode(word));
            }
        }
        return found;
    }

    /** Adds a word, in lower case, unless it is known. */
    void learn(String word) {
        // Trimmed before the duplicate check, so " cat" and "cat" count as one word. Each new word
        // rewrites the whole record.
        word = TextCodec.normalize(word.trim());
        if (word.length() > 0 && !words.contains(word)) {
            words.addElement(word);
            save();
        }
    }

    /** Learns each word of a text. */
    void learnAll(String text) {
        // Newlines become spaces so that words on separate lines are split as well.
        String[] found = ByteCodec.split(text.replace('\n', ' '), ' ');
        for (int i = 0; i < found.length; i++) {
            learn(found[i]);
        }
    }

    private void save() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < words.size(); i++) {
            text.append(words.elementAt(i)).append(' ');
        }
        NoteStorage.saveRecord("dict", text.toString());
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == List.SELECT_COMMAND && appendMode) {
            // The chosen word goes in followed by a space, ready for the next word.
            MessageScreen.editor.insert(NoteStorage.chosen(displayable) + " ");
        } else if (command == NoteStorage.cmdOk || command == NoteStorage.applyCommand) {
            learnAll(((TextBox) displayable).getString());
            // Apply learns the words, empties the box and stays on it; OK learns them and goes
            // back.
            if (command == NoteStorage.applyCommand) {
                ((TextBox) displayable).setString("");
                return;
            }
        }
        // Every other command, and a select outside appendMode, only goes back.
        Jimm.back();
    }
}
