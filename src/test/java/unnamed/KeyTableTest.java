/*
 * Checks the contact list's key table. Menu item 3 waits for a key and adds it to KeyStore, and
 * item 4 removes it; each time, KeyStore.load rereads the saved table. While DOWN is in the table
 * the selection stays at 0, and once it is removed DOWN moves the selection to 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import jimm.Jimm;

public class KeyTableTest {
    /** Chooses the contact list's menu item and presses the key on the screen that waits for it. */
    private static void handKey(int item, int keyCode) throws Exception {
        ContactList list = Jimm.getContactList();
        list.runAction(new MenuBuilder(list), (byte) item);
        App.await(() -> {
            try {
                return App.current() instanceof Canvas && !(App.current() instanceof ChatCanvas);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Canvas waiting = (Canvas) App.current();
        Method pressed = waiting.getClass().getDeclaredMethod("keyPressed", int.class);
        pressed.setAccessible(true);
        App.shown(ContactList.class, () -> pressed.invoke(waiting, keyCode));
    }

    @Test
    public void aKeyAddedToTheTableIsSavedLoadedAndIgnoredUntilRemoved() throws Exception {
        App.start();
        ContactList list = Jimm.getContactList();
        int down = list.getKeyCode(Canvas.DOWN);
        list.setSelected(0);
        handKey(3, down);
        KeyStore.load();
        // The table holds the key under its own code and under that code plus 1000, each mapped to
        // 0.
        assertEquals(new Integer(0), KeyStore.keysOf(KeyStore.instance).get(new Integer(down)));
        assertEquals(new Integer(0), KeyStore.keysOf(KeyStore.instance).get(new Integer(down + 1000)));
        list.keyPressed(down);
        assertEquals(0, list.selectedIndex);
        handKey(4, down);
        KeyStore.load();
        assertFalse(KeyStore.keysOf(KeyStore.instance).containsKey(new Integer(down)));
        list.keyPressed(down);
        assertEquals(1, list.selectedIndex);
    }
}
