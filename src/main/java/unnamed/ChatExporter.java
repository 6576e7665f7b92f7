/*
 * Copies the text of a contact's chat screen into a file named after the contact's number, in the
 * first root the file system lists. An existing file is overwritten. One ErrorLog notice is sent
 * on success and another on any IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Writes a chat to the file "chat_number.txt" in the first root of the phone's file system.
 */
final class ChatExporter {
    void export(ClientEntry client) {
        String text = client.profile.getChats().getScreen(client.uin).extractText(0, true, -1);
        Enumeration roots = FileSystemRegistry.listRoots();
        try {
            // With no root there is no place to write, so the failure notice is sent.
            if (!roots.hasMoreElements()) {
                throw new IOException("no file system");
            }
            FileConnection file = (FileConnection) Connector.open("file:///" + roots.nextElement() + "chat_" + client.uin + ".txt");
            if (!file.exists()) {
                file.create();
            }
            // Truncating first keeps a shorter new export from leaving old bytes at the end of an
            // earlier one.
            file.truncate(0);
            OutputStream out = file.openOutputStream();
            // A null chat text gives an empty file.
            out.write(ByteCodec.encode(text == null ? "" : text));
            out.close();
            file.close();
            ErrorLog.send(new ErrorLog(220, 0, false));
        } catch (IOException e) {
            ErrorLog.send(new ErrorLog(220, 1, true));
        }
    }
}
