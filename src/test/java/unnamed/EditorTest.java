/*
 * Tests of the chat editor (the static MessageScreen.editor) driven by key and pointer events:
 * multi-tap case modes, the symbol table, caret and backspace, sending with fire, word prediction,
 * the on-screen keyboard and the key map's error report. Most tests first call typing(), which
 * brings the chat with 100003 to the front and starts fast typing with fire. The editor is one
 * static object shared by all tests, so a test sets its text before asserting on it whenever
 * earlier text could matter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EditorTest {
    /** Opens the chat with carol from the contact list and starts typing there with fire. */
    private static MessageScreen typing() throws Exception {
        Account account = App.start();
        // App.shown waits for a screen other than the current one, so the contact list and
        // selectChat(null) come first; otherwise selecting a chat that is already showing would
        // wait out the full timeout.
        App.shown(ContactList.class, () -> jimm.Jimm.setDisplay(jimm.Jimm.getContactList()));
        account.getChats().selectChat(null);
        MessageScreen chat = App.shown(MessageScreen.class, () -> account.getChats().selectChat("100003"));
        // The static editor must be attached to this chat, or the key presses below would reach
        // another canvas.
        assertSame(chat, MessageScreen.editor.canvas);
        chat.keyPressed(chat.getKeyCode(Canvas.FIRE));
        assertTrue(chat.fastTypeOn);
        return chat;
    }

    /**
     * Sends each character as a key code, so '2' stands for the 2 key and '#', '*' and '0' for
     * theirs.
     */
    private static void press(MessageScreen chat, String keys) {
        for (int i = 0; i < keys.length(); i++) {
            chat.keyPressed(keys.charAt(i));
        }
    }

    /**
     * Sends a game action such as RIGHT or FIRE, mapped to this canvas's key code.
     */
    private static void press(MessageScreen chat, int action, int times) {
        for (int i = 0; i < times; i++) {
            chat.keyPressed(chat.getKeyCode(action));
        }
    }

    @Test
    public void multiTapTypesInTheCaseModesOfShiftAndHoldingGivesTheDigit() throws Exception {
        MessageScreen chat = typing();
        TextInput editor = MessageScreen.editor;
        // Each '#' steps the case mode. The presses give two capitals of the first mode, then "ad"
        // and a space, then "Gj" (only the first letter shifted), then a digit, which leaves
        // inputMode at 3.
        press(chat, "#23#230#45###7");
        assertEquals("\u0410\u0414ad Gj7", editor.getText());
        assertEquals(3, editor.inputMode);
        press(chat, "##22");
        // Two presses of 2 leave the key's second letter pending, not yet in the text.
        assertEquals('\u0411', editor.pendingChar);
        Thread.sleep(550);
        // A repeated key after the wait counts as holding it, and types the digit in place of the
        // pending letter.
        chat.keyRepeated('2');
        assertEquals("\u0410\u0414ad Gj72", editor.getText());
    }

    @Test
    public void theSymbolTableIsSteeredByTheArrowsAndFire() throws Exception {
        MessageScreen chat = typing();
        TextInput editor = MessageScreen.editor;
        editor.setText("");
        press(chat, "*");
        // '*' opens the symbol table, and typing stays false while the table is shown.
        assertFalse(editor.typing);
        press(chat, Canvas.RIGHT, 6);
        press(chat, Canvas.FIRE, 1);
        assertEquals(".", editor.getText());
        Thread.sleep(900);
        press(chat, "*");
        press(chat, Canvas.LEFT, 1);
        press(chat, Canvas.RIGHT, 2);
        press(chat, Canvas.FIRE, 1);
        // The second pick is ',', and it becomes the first of recentChars; closing the table
        // returns to typing.
        assertEquals(".,", editor.getText());
        assertEquals(',', TextInput.recentChars[0]);
        assertTrue(editor.typing);
    }

    @Test
    public void backspaceDeletesBeforeTheCaretThatTheArrowsMove() throws Exception {
        MessageScreen chat = typing();
        TextInput editor = MessageScreen.editor;
        editor.setText("ab. cd");
        press(chat, Canvas.LEFT, 2);
        // -8 is taken as backspace. Trace: the caret goes from 6 to 4, and backspace removes the
        // space at index 3, leaving "ab.cd" with the caret at 3. RIGHT then removes 'c'. UP moves
        // the caret to 0 and DOWN to the end, so two backspaces leave "ab".
        chat.keyPressed(-8);
        assertEquals("ab.cd", editor.getText());
        assertEquals(3, editor.caretPos);
        press(chat, Canvas.RIGHT, 1);
        chat.keyPressed(-8);
        assertEquals("ab.d", editor.getText());
        press(chat, Canvas.UP, 1);
        assertEquals(0, editor.caretPos);
        press(chat, Canvas.DOWN, 1);
        chat.keyPressed(-8);
        chat.keyPressed(-8);
        assertEquals("ab", editor.getText());
    }

    @Test
    public void fireSendsTheLineAndKeepsItWhileTheConnectionIsDown() throws Exception {
        Account alice = App.start();
        Account bob = App.connect("100002");
        MessageScreen chat = App.shown(MessageScreen.class, () -> bob.getChats().selectChat("100001"));
        // The first fire opens typing; the second sends the line and clears it.
        chat.keyPressed(chat.getKeyCode(Canvas.FIRE));
        MessageScreen.editor.setText("hello alice");
        chat.keyPressed(chat.getKeyCode(Canvas.FIRE));
        assertEquals("", MessageScreen.editor.getText());
        MessageScreen received = alice.getChats().getScreen("100002");
        // String.valueOf turns a null text into "null", so the wait does not throw before the
        // message arrives.
        App.await(() -> String.valueOf(received.extractText(0, true, -1)).contains("hello alice"));
        assertTrue(received.extractText(0, true, -1).contains("hello alice"));
        bob.disconnect();
        // Once 100002 is disconnected, sending fails: the editor closes and keeps the line instead
        // of clearing it.
        chat.keyPressed(chat.getKeyCode(Canvas.FIRE));
        MessageScreen.editor.setText("kept");
        chat.keyPressed(chat.getKeyCode(Canvas.FIRE));
        assertFalse(chat.fastTypeOn);
        assertEquals("kept", MessageScreen.editor.getText());
    }

    /**
     * Presses each key, then waits until the editor's private pendingEvent is null before the next
     * key, so that prediction has handled one key before the next one comes.
     */
    private static void predict(MessageScreen chat, String keys) throws Exception {
        java.lang.reflect.Field event = TextInput.class.getDeclaredField("pendingEvent");
        event.setAccessible(true);
        for (int i = 0; i < keys.length(); i++) {
            chat.keyPressed(keys.charAt(i));
            App.await(() -> {
                try {
                    return event.get(MessageScreen.editor) == null;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    /** Turns prediction on or off in the editor menu, whose showing closes the editor. */
    private static void togglePrediction(MessageScreen chat) throws Exception {
        // Showing the menu closes the editor, and item -33 toggles prediction and returns to the
        // chat; the test calls this once to start and once in finally, so prediction ends as it
        // began.
        MenuBuilder menu = App.shown(MenuBuilder.class, () -> jimm.Jimm.setDisplay(new MenuBuilder(chat)));
        App.shown(MessageScreen.class, () -> chat.runAction(menu, (byte) -33));
    }

    @Test
    public void predictionComposesAKnownWordAndLearnsANewOne() throws Exception {
        MessageScreen chat = typing();
        togglePrediction(chat);
        try {
            assertTrue(TextInput.threadRunning);
            assertTrue(chat.fastTypeOn);
            // On the keypad, 4663 spells both "good" and "home", so both are candidates; '*' steps
            // from the first to the next.
            TextInput.getDictionary().learn("good");
            TextInput.getDictionary().learn("home");
            MessageScreen.editor.setText("");
            press(chat, "##");
            predict(chat, "4663");
            assertEquals("good", MessageScreen.editor.composing.toString());
            press(chat, "*");
            assertEquals("home", MessageScreen.editor.composing.toString());
            // Two right presses accept the word and leave "home " with a trailing space.
            press(chat, Canvas.RIGHT, 2);
            assertEquals("home ", MessageScreen.editor.getText());
            // 427 matches no learned word, so its letters give "gap"; accepting it adds the word
            // to the dictionary.
            predict(chat, "427");
            press(chat, Canvas.RIGHT, 1);
            assertEquals("home gap", MessageScreen.editor.getText());
            assertTrue(TextInput.getDictionary().words.contains("gap"));
            predict(chat, "0");
            assertEquals("home gap ", MessageScreen.editor.getText());
            // '#' shifts only the next letter, so "G" becomes "Good" and the rest stays lower
            // case.
            press(chat, "#");
            predict(chat, "4");
            assertEquals("G", MessageScreen.editor.composing.toString());
            predict(chat, "663");
            assertEquals("Good", MessageScreen.editor.composing.toString());
        } finally {
            togglePrediction(chat);
        }
    }

    @Test
    public void aKeyOfTheOnScreenKeyboardTypesItsLetterShiftedOnceAndMdlClosesTheEditor() throws Exception {
        MessageScreen chat = typing();
        TextInput editor = MessageScreen.editor;
        SuggestionPopup popup = editor.popup;
        assertNotNull(popup);
        editor.setText("");
        // After this call, the first key typed comes out as a capital and the second does not,
        // which leaves shiftState at 0.
        popup.onCharTyped(' ', true);
        // The keyboard sits at the bottom of the screen, so this is the vertical middle of its top
        // row.
        int top = ScreenInfo.getHeight() - popup.height + popup.rowHeight / 2;
        Suggestion first = popup.groups[0].keys[0];
        // The centres of the first and second keys of group 0, with the first key's width used for
        // both.
        chat.pointerPressed(popup.groups[0].x + first.width / 2, top);
        chat.pointerPressed(popup.groups[0].x + first.width * 3 / 2, top);
        assertEquals("\u0419\u0446", editor.getText());
        assertEquals(0, popup.shiftState);
        editor.composing.append("ad");
        SuggestionGroup service = popup.keyStates[0];
        // The third key of the service group, in the second row from the bottom; it empties the
        // text and what is being composed, and closes the editor.
        chat.pointerPressed(service.x + service.keys[0].width * 5 / 2, ScreenInfo.getHeight() - popup.rowHeight * 3 / 2);
        assertEquals("", editor.getText() + editor.composing);
        assertFalse(chat.fastTypeOn);
    }

    @Test
    public void aSyntaxErrorInTheKeyMapIsReported() throws Exception {
        App.start();
        File resources = Files.createTempDirectory("keys").toFile();
        Files.write(new File(resources, "keychars.txt").toPath(), "TIMEOUT=500\n50=abc2 def2\nTIMEOUT=fast\n".getBytes("UTF-8"));
        URL classes = new File("target/classes").toURI().toURL();
        // A child-first loader: classes in unnamed.* are defined again from target/classes, and
        // resources are looked up in the temporary directory first. This makes the static
        // loadKeyMap read this keychars.txt, while all other classes come from the parent and stay
        // shared.
        ClassLoader loader = new URLClassLoader(new URL[] {resources.toURI().toURL(), classes}, getClass().getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("unnamed.")) {
                    return super.loadClass(name, resolve);
                }
                // The lock and findLoadedClass keep a class from being defined twice by the same
                // loader, which would throw LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> found = findLoadedClass(name);
                    return found != null ? found : findClass(name);
                }
            }

            public URL getResource(String name) {
                URL found = findResource(name);
                return found != null ? found : super.getResource(name);
            }
        };
        java.lang.reflect.Method load = loader.loadClass("unnamed.TextInput").getDeclaredMethod("loadKeyMap");
        load.setAccessible(true);
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The error is printed to System.out, so it is captured here; the finally block puts the
        // console back even if the call throws.
        System.setOut(new PrintStream(printed, true));
        try {
            load.invoke(null);
        } finally {
            System.setOut(console);
        }
        assertEquals("Line(3) syntax error (keychars.txt): fast \n", printed.toString());
    }
}
