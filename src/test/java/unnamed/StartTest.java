/*
 * Starts the app and checks that it connected the account from its settings (session 100001, nick
 * alice, state 1) and that the first screen shown is the contact list, listing contacts 100002 and
 * 100003.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
        assertSame(list, App.firstScreen);
        // A sorted set makes the check independent of row order and ignores any repeated entries.
        java.util.Set<String> contacts = new java.util.TreeSet<>();
        for (int i = 0; i < list.getLineCount(); i++) {
            contacts.add(((ClientEntry) list.getVisibleNode(i).data).uin);
        }
        assertEquals("[100002, 100003]", contacts.toString());
    }
}
