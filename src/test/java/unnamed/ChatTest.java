/*
 * Tests of the chat screen, run against the one app that App.start launches: how the template of
 * setting 27 lays out messages, chat menu actions 114, 115 and 102, the history viewer and the
 * bot's answers. Every test shares that process and its account 100001. Tests that change a
 * setting or Drawing.colors therefore put it back in a finally block, and tests that connect
 * 100002 disconnect it again.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class ChatTest {
    /**
     * Renders one display line of the chat as plain text by letting the line append its segments
     * to a buffer; index counts display lines, so a message whose template holds %BR takes two.
     */
    private static String line(MessageScreen chat, int index) {
        StringBuffer text = new StringBuffer();
        chat.getLine(index).appendText(text);
        return text.toString();
    }

    @Test
    public void aMessageIsLaidOutByTheTemplateOfSetting27() throws Exception {
        Account account = App.start();
        // With the fifth argument of appendMessage true, only the [I] part shows ("<< carol
        // 09:05"); with false, only the [O] part shows (">> alice 09:05"). %BR moves the body to a
        // line of its own.
        App.setting(27, "[O]>> [/O][I]<< [/I][B]%NICK[/B] %HOUR:%MIN%BR%MSG");
        MessageScreen.loadTemplates();
        try {
            MessageScreen chat = new MessageScreen("carol", account.getClient("100003"));
            Calendar time = Calendar.getInstance();
            // Calendar months count from 0, so 11 is December; only the hour and minute matter
            // here and come out two-digit as "09:05", since this template has no %SEC.
            time.set(2026, 11, 12, 9, 5, 7);
            chat.appendMessage("carol", "hi there", "", time.getTime().getTime(), true, false, null, 0L);
            chat.appendMessage("alice", "hello", "", time.getTime().getTime(), false, false, null, 0L);
            assertEquals("<< carol 09:05", line(chat, 0));
            assertEquals("hi there", line(chat, 1));
            assertEquals(">> alice 09:05", line(chat, 2));
            assertEquals("hello", line(chat, 3));
            // Segment 0 is the "<< " prefix and segment 1 the nick; the [B] marker leaves 1 in the
            // top byte of attributes, and the low 24 bits hold the nick colour, index 10 for this
            // message and 17 for the other.
            TextSegment nick = chat.getLine(0).getSegment(1);
            assertEquals("carol", nick.text);
            assertEquals(1, nick.attributes >>> 24);
            assertEquals(Drawing.colors[10], nick.attributes & 0xffffff);
            assertEquals(Drawing.colors[17], chat.getLine(2).getSegment(1).attributes & 0xffffff);
            assertEquals(1, chat.getCurrentGroup());
        } finally {
            // Puts back the template that the other tests expect and reloads it, as was needed
            // after the change above.
            App.setting(27, "[B]%NICK[/B] (%HOUR:%MIN:%SEC)%BR%MSG");
            MessageScreen.loadTemplates();
        }
    }

    @Test
    public void menuItem114AppliesTheColourSchemeThatBuildColorSchemeWrote() throws Exception {
        Account account = App.start();
        int[] original = Drawing.colors;
        int[] scheme = new int[27];
        for (int i = 0; i < scheme.length; i++) {
            // Each entry differs, e.g. i = 2 gives 0x020406, so the comparison would catch any
            // misplaced index.
            scheme[i] = 0x010203 * i;
        }
        try {
            Drawing.colors = scheme;
            String text = MessageScreen.buildColorScheme();
            // The colours go back to the original before item 114 runs, so the assertion passes
            // only if 114 reads the scheme back out of the message text.
            Drawing.colors = original;
            MessageScreen chat = account.getChats().getScreen("100003");
            chat.appendMessage("carol", text, "", System.currentTimeMillis(), true, false, null, 0L);
            chat.runAction(new MenuBuilder(chat), (byte) 114);
            assertArrayEquals(scheme, Drawing.colors);
        } finally {
            Drawing.colors = original;
        }
    }

    @Test
    public void menuItem115StoresTheBodyOfTheSelectedMessage() throws Exception {
        Account account = App.start();
        MessageScreen chat = account.getChats().getScreen("100003");
        chat.appendMessage("carol", "see http://example.org/a", "", System.currentTimeMillis(), true, false, null, 0L);
        chat.runAction(new MenuBuilder(chat), (byte) 115);
        // Item 115 stores the body of the last appended message; getInsertText returns it with a
        // newline added.
        assertEquals("see http://example.org/a\n", NoteStorage.getInsertText(false));
    }

    @Test
    public void loggedMessagesAreInTheHistory() throws Exception {
        Account account = App.start();
        // Sending logs the message, and the history of 100002 then ends with it, after the
        // sender's nick and an hh:mm:ss time.
        NoteStorage.sendMessage("for the history", account.getClient("100002"));
        ItemViewer history = App.shown(ItemViewer.class,
                () -> account.getChats().openHistory("100002", "bob"));
        // (?s) lets .* run across line breaks, so older entries may come before the last one.
        assertTrue(history.content, history.content.matches("(?s).*alice \\d\\d:\\d\\d:\\d\\d: for the history\n"));
    }

    @Test
    public void theBotReadsItsRulesAndAnswersAMatchingMessage() throws Exception {
        App.start();
        Account bob = App.connect("100002");
        // With setting 49 at 1 and the rules read by loadDictionary, the app's account answers
        // what 100002 sends it; either of the rule's two answers is accepted, because the answer
        // is picked at random.
        App.setting(49, "1");
        try {
            MessageScreen.loadDictionary();
            NoteStorage.sendMessage("How are you?", bob.getClient("100001"));
            ClientEntry alice = bob.getClient("100001");
            // The answer arrives on another thread, so the test waits until 100002's entry for
            // 100001 holds events.
            App.await(alice::hasEvents);
            String answer = bob.getChats().getScreen("100001").extractText(0, true, -1);
            assertTrue(answer, answer.contains("alice") && (answer.contains("Fine, thanks. And you?") || answer.contains("Very well!")));
        } finally {
            // Resets the setting and disconnects in finally, so that neither stays in effect for
            // later tests if an assertion fails.
            App.setting(49, "0");
            bob.disconnect();
        }
    }

    @Test
    public void menuItem102SendsARequestThatTheOtherAccountShows() throws Exception {
        Account account = App.start();
        Account bob = App.connect("100002");
        MessageScreen chat = account.getChats().getScreen("100002");
        // Item 102 sends a request to 100002; afterwards the chat's context state is 5, and the
        // receiving side holds an event at index 3 and text starting with "361".
        chat.runAction(new MenuBuilder(chat), (byte) 102);
        ClientEntry alice = bob.getClient("100001");
        App.await(alice::hasEvents);
        assertEquals(5, chat.context.state);
        assertEquals(3, alice.events.firstIndex());
        assertTrue(bob.getChats().getScreen("100001").extractText(0, true, -1).startsWith("361"));
        bob.disconnect();
    }
}
