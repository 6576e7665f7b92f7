package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jimm.Jimm;
import server.MessageServer;

/**
 * Runs the app once for all tests: the stand-in server on a free port with a copy of its users
 * file, and the MIDlet in MicroEmulator's headless host as account 100001.
 */
final class App {
    static MessageServer server;
    static Account account;
    /** The screen that the app showed once it was connected. */
    static javax.microedition.lcdui.Displayable firstScreen;

    static synchronized Account start() throws Exception {
        // Runs once per process; later calls, from any test class, return the same account.
        if (account == null) {
            // The server gets a temporary copy, so the run leaves the file under stubs as it was.
            File users = File.createTempFile("users", ".txt");
            Files.copy(new File("stubs/server/users.txt").toPath(), users.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Port 0 lets the system pick a free port; getPort gives the one actually bound.
            server = new MessageServer(users.getPath(), 0);
            server.start();
            File jad = File.createTempFile("account", ".jad");
            try (FileOutputStream out = new FileOutputStream(jad)) {
                // Settings 50, 51 and 52 carry the account, host and port that the MIDlet starts
                // with.
                out.write(("MIDlet-1: Messenger, , jimm.Jimm\nMIDlet-Name: Messenger\nMIDlet-Vendor: unnamed\n"
                        + "MIDlet-Version: 1.0\nSetting-50: 100001\nSetting-51: localhost\nSetting-52: "
                        + server.getPort() + "\n").getBytes("UTF-8"));
            }
            // The memory record store keeps nothing between runs.
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--propertiesjad", jad.getPath(), "jimm.Jimm"});
            // Waits up to ten seconds (100 × 100 ms) for a contact list whose account state is no
            // longer 0; on timeout it goes on without failing.
            for (int i = 0; i < 100 && (Jimm.getContactList() == null || Jimm.getContactList().account.state == 0); i++) {
                Thread.sleep(100);
            }
            account = Jimm.getContactList().account;
            firstScreen = current();
        }
        return account;
    }

    /** A second account of the server's file, connected in this process. */
    static Account connect(String uin) throws InterruptedException {
        Account other = new Account(uin);
        other.connect();
        // Up to five seconds; the account comes back even if its state is still 0.
        for (int i = 0; i < 100 && other.state == 0; i++) {
            Thread.sleep(50);
        }
        return other;
    }

    /** Waits up to five seconds for a condition that another thread makes true. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Returns quietly on timeout, so the caller must still assert the condition.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    static javax.microedition.lcdui.Display display() throws Exception {
        java.lang.reflect.Field display = Jimm.class.getDeclaredField("display");
        display.setAccessible(true);
        return (javax.microedition.lcdui.Display) display.get(null);
    }

    /** The screen that the display shows. */
    static javax.microedition.lcdui.Displayable current() throws Exception {
        return display().getCurrent();
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs the action, waits for the display to show a new screen of the class and for the events queued by then. */
    static <T> T shown(Class<T> type, Action action) throws Exception {
        Object before = current();
        action.run();
        // Needs both a different screen and one of the type; gives up after five seconds.
        for (int i = 0; i < 100 && (current() == before || !type.isInstance(current())); i++) {
            Thread.sleep(50);
        }
        java.util.concurrent.CountDownLatch handled = new java.util.concurrent.CountDownLatch(1);
        // callSerially runs after the events already queued, so those are handled before the
        // screen is returned.
        display().callSerially(handled::countDown);
        handled.await(5, java.util.concurrent.TimeUnit.SECONDS);
        // If the wait timed out on another screen, the cast throws.
        return type.cast(current());
    }

    /** The text fields of a form by their labels. */
    static java.util.Map<String, javax.microedition.lcdui.TextField> fields(ItemForm form) {
        java.util.Map<String, javax.microedition.lcdui.TextField> fields = new java.util.HashMap<>();
        for (int i = 0; i < form.root.getChildCount(); i++) {
            Object item = ((FormItemHolder) form.root.getChild(i).data).item;
            if (item instanceof javax.microedition.lcdui.TextField) {
                // With duplicate labels the later field wins.
                fields.put(((javax.microedition.lcdui.TextField) item).getLabel(), (javax.microedition.lcdui.TextField) item);
            }
        }
        return fields;
    }

    /** Changes a setting for this run, as a .jad would. */
    static void setting(int id, String value) throws Exception {
        CharsetRegistry.getString(id);
        // Values are keyed by the id as a decimal string, e.g. "27".
        java.lang.reflect.Field values = CharsetRegistry.class.getDeclaredField("values");
        values.setAccessible(true);
        ((java.util.Hashtable) values.get(null)).put(String.valueOf(id), value);
    }
}
