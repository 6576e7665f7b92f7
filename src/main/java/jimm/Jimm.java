package jimm;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.Account;
import unnamed.ChatCanvas;
import unnamed.CharsetRegistry;
import unnamed.ContactList;
import unnamed.KeyStore;
import unnamed.MessageScreen;

/**
 * The MIDlet: loads the settings, connects the account named in them to the messaging server and
 * shows its contact list. It also holds what all screens share: the display, the timer and the
 * screen to return to.
 */
public final class Jimm extends MIDlet {
    private static Display display;
    private static final Timer timer = new Timer();
    private static ContactList contactList;
    private static Displayable returnScreen;
    private static Displayable nextScreen;
    private static Displayable afterAlert;
    private Account account;

    protected void startApp() {
        // startApp is called again when the app resumes after pauseApp. A display that is already
        // set means everything below has run once, so loading and connecting are not repeated.
        if (display != null) {
            return;
        }
        display = Display.getDisplay(this);
        CharsetRegistry.load(this);
        KeyStore.load();
        MessageScreen.loadTemplates();
        MessageScreen.loadDictionary();
        account = new Account(CharsetRegistry.getString(50));
        contactList = new ContactList(account);
        contactList.activate();
        account.connect();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        account.disconnect();
    }

    public static ContactList getContactList() {
        return contactList;
    }

    public static Timer getTimer() {
        return timer;
    }

    public static boolean hasPointerEvents() {
        return ChatCanvas.getDisplayCanvas().hasPointerEvents();
    }

    /** Whether the chat's close command is a CANCEL rather than a BACK command (setting 53). */
    public static boolean preferCancel() {
        return CharsetRegistry.getBoolean(53);
    }

    /**
     * Shows the screen once the events already queued are handled. Of several screens asked for in
     * one go only the last is shown, and a screen that is shown already is not shown again; an
     * alert asked for after a screen is shown before that screen, which follows it.
     */
    public static void setDisplay(Object screen) {
        synchronized (Jimm.class) {
            // A posted Runnable that has not run yet reads nextScreen when it runs, so it shows
            // the newest screen and no second Runnable is posted.
            boolean queued = nextScreen != null;
            // The screen that an alert gives way to is the last non-alert screen asked for. An
            // alert that replaces a queued alert keeps the earlier screen to return to.
            if (!(nextScreen instanceof Alert)) {
                afterAlert = nextScreen;
            }
            nextScreen = (Displayable) screen;
            if (queued) {
                return;
            }
        }
        display.callSerially(new Runnable() {
            public void run() {
                Displayable screen;
                Displayable after;
                // The pair is taken and cleared under the lock. A setDisplay that comes after this
                // finds nextScreen null and posts a run of its own.
                synchronized (Jimm.class) {
                    screen = nextScreen;
                    after = afterAlert;
                    nextScreen = null;
                    afterAlert = null;
                }
                // An alert with a screen to follow goes through the two-argument setCurrent. A
                // lone alert returns to whatever was current.
                if (screen instanceof Alert && after != null) {
                    display.setCurrent((Alert) screen, after);
                } else if (display.getCurrent() != screen) {
                    display.setCurrent(screen);
                }
            }
        });
    }

    /** The screen that the next editor, list or text box returns to. */
    public static void setReturnScreen(Displayable screen) {
        returnScreen = screen;
    }

    /** Shows the screen set by setReturnScreen, or the contact list. */
    public static void back() {
        setDisplay(returnScreen != null ? returnScreen : contactList);
    }
}
