package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jimm.Jimm;

public class StartTest {
    @Test
    public void theMidletConnectsTheAccountOfItsSettingsAndShowsItsContacts() throws Exception {
        Account account = App.start();
        ContactList list = Jimm.getContactList();
        assertEquals("100001", account.getSessionId());
        assertEquals(1, account.state);
        assertEquals("alice", account.getNick());
        assertTrue(list.isShown());
        String[] names = new String[list.getLineCount()];
        for (int i = 0; i < names.length; i++) {
            ItemState state = new ItemState();
            list.getItemInfo(i, state);
            names[i] = state.text;
        }
        assertEquals("[bob, carol]", java.util.Arrays.toString(names));
    }
}
