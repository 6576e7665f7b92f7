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

    static synchronized Account start() throws Exception {
        if (account == null) {
            File users = File.createTempFile("users", ".txt");
            Files.copy(new File("stubs/server/users.txt").toPath(), users.toPath(), StandardCopyOption.REPLACE_EXISTING);
            server = new MessageServer(users.getPath(), 0);
            server.start();
            File jad = File.createTempFile("account", ".jad");
            try (FileOutputStream out = new FileOutputStream(jad)) {
                out.write(("MIDlet-1: Messenger, , jimm.Jimm\nMIDlet-Name: Messenger\nMIDlet-Vendor: unnamed\n"
                        + "MIDlet-Version: 1.0\nSetting-50: 100001\nSetting-51: localhost\nSetting-52: "
                        + server.getPort() + "\n").getBytes("UTF-8"));
            }
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--propertiesjad", jad.getPath(), "jimm.Jimm"});
            for (int i = 0; i < 100 && (Jimm.getContactList() == null || Jimm.getContactList().account.state == 0); i++) {
                Thread.sleep(100);
            }
            account = Jimm.getContactList().account;
        }
        return account;
    }

    /** A second account of the server's file, connected in this process. */
    static Account connect(String uin) throws InterruptedException {
        Account other = new Account(uin);
        other.connect();
        for (int i = 0; i < 100 && other.state == 0; i++) {
            Thread.sleep(50);
        }
        return other;
    }

    /** Waits up to five seconds for a condition that another thread makes true. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }
}
