/*
 * Tests of the info, search and update tasks against the server started by App.start, whose users
 * file supplies the expected values. Form fields are found by their labels, which are numbers
 * given as strings. The last two tests check which reply frames the tasks take.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ProtocolTest {
    private static String text(Map<String, TextField> fields, String label) {
        return fields.get(label).getString();
    }

    @Test
    public void chatMenuItem107ShowsTheContactsInfoThatALoginTaskFetched() throws Exception {
        Account account = App.start();
        MessageScreen chat = account.getChats().getScreen("100002");
        // Item 107 opens the form with the contact's info; a label such as "4" is the field's
        // number, not a word.
        Map<String, TextField> fields = App.fields(App.shown(ItemForm.class,
                () -> chat.runAction(new MenuBuilder(chat), (byte) 107)));
        assertEquals("100002", text(fields, "0"));
        assertEquals("bob", text(fields, "1"));
        assertEquals("Bob Brown", text(fields, "2"));
        assertEquals("bob@example.org", text(fields, "3"));
        assertEquals("Paris", text(fields, "4"));
        assertEquals("25", text(fields, "10"));
        assertEquals("2", text(fields, "11"));
        assertEquals("1.2.2000", text(fields, "13"));
        assertEquals("Plays chess", text(fields, "22"));
        assertEquals("60", text(fields, "39"));
    }

    /** Fills the search form's field of the label and searches; returns the list of rows found. */
    private static List search(ResultHolder holder, String label, String value) throws Exception {
        ItemForm form = App.shown(ItemForm.class, holder::openForm);
        App.fields(form).get(label).setString(value);
        return App.shown(List.class, () -> holder.commandAction(NoteStorage.cmdOk, form));
    }

    @Test
    public void aSearchByCityListsTheMatchingUsersAndARowOpensTheirInfo() throws Exception {
        ResultHolder holder = new ResultHolder(App.start());
        // The lower-case "berlin" still finds two users, listed as "nick (number)".
        List list = search(holder, "4", "berlin");
        assertEquals(2, list.size());
        assertEquals("alice (100001)", list.getString(0));
        // Each found row is a String array: index 36 holds the number, index 2 the full name and
        // index 10 the value checked below.
        String[] carol = (String[]) holder.rows.elementAt(1);
        assertEquals("100003", carol[36]);
        assertEquals("Carol White", carol[2]);
        assertEquals("41", carol[10]);
        list.setSelectedIndex(1, true);
        ItemForm info = App.shown(ItemForm.class, () -> holder.commandAction(List.SELECT_COMMAND, list));
        assertEquals("100003", text(App.fields(info), "0"));
        // Back in the info form returns to the same list instance, not a new one.
        assertSame(list, App.shown(List.class, () -> info.commandListener.commandAction(NoteStorage.backCommand, info)));
    }

    @Test
    public void theOwnInfoIsSavedByAnUpdateTaskAndReadBackByALoginTask() throws Exception {
        App.start();
        Account carol = App.connect("100003");
        ClientManager manager = new ClientManager();
        // The form for one's own number is editable; Ok saves it and shows an Alert, and a second
        // ClientManager reads the saved fields back.
        ItemForm form = App.shown(ItemForm.class, () -> manager.open(carol, "100003", "carol"));
        Map<String, TextField> own = App.fields(form);
        assertEquals("Berlin", text(own, "4"));
        own.get("1").setString("caro");
        own.get("13").setString("9.8.1990");
        own.get("39").setString("07Music");
        App.shown(javax.microedition.lcdui.Alert.class, () -> manager.commandAction(NoteStorage.cmdOk, form));
        Map<String, TextField> read = App.fields(App.shown(ItemForm.class,
                () -> new ClientManager().open(carol, "100003", "carol")));
        assertEquals("caro", text(read, "1"));
        assertEquals("9.8.1990", text(read, "13"));
        assertEquals("07Music", text(read, "39"));
        // Field 4 was not edited and keeps its stored value.
        assertEquals("Berlin", text(read, "4"));
        assertEquals("caro", carol.getNick());
        carol.disconnect();
    }

    @Test
    public void tasksTakeOnlyStatus10AndTheirReplyCode() {
        UpdateTask update = new UpdateTask(new String[47]);
        // The update task takes a frame only when its third byte is 10; at 50 it stays incomplete.
        assertFalse(update.handlePacket(new AltDataRecordFrame(2010, new byte[] {0x3F, 0x0C, 50})));
        assertFalse(update.isComplete());
        assertTrue(update.handlePacket(new AltDataRecordFrame(2010, new byte[] {0x3F, 0x0C, 10})));
        assertTrue(update.isComplete());
        LoginTask login = new LoginTask("100002", "100001", null);
        // This frame also has 10 as its third byte, but the login task does not take it and stays
        // incomplete.
        assertFalse(login.handlePacket(new AltDataRecordFrame(2011, new byte[] {(byte) 230, 0, 10, 1, 0, 0})));
        assertFalse(login.isComplete());
    }

    @Test
    public void aSearchThatFindsNothingFailsWithAStatusOtherThan10AndListsNoRows() throws Exception {
        ResultHolder holder = new ResultHolder(App.start());
        // A search with no matches still shows a list, with no entries and no stored rows.
        assertEquals(0, search(holder, "1", "nobody").size());
        assertEquals(0, holder.rows.size());
    }
}
