/*
 * Browses the phone's file system through JSR-75 and feeds a chosen file to the owner dictionary.
 * open records the path, fills entries and shows them as a list with this object as listener.
 * commandAction reads the chosen name back from entries by list index, so entries and the shown
 * items must keep the same order. A folder path always ends in "/" because names are appended to
 * it directly.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import jimm.Jimm;

/**
 * A browser of the phone's files (JSR-75): "/" lists the roots, a folder its entries. In file mode
 * a chosen file is read and its words go to the owner dictionary; otherwise only folders are
 * listed.
 */
final class FaqFetchTask implements CommandListener {
    Dictionary owner;
    boolean fileMode;
    private String path;
    private final Vector entries = new Vector();

    void open(String path) throws IOException {
        this.path = path;
        entries.removeAllElements();
        Enumeration names;
        if (path.equals("/")) {
            names = FileSystemRegistry.listRoots();
        } else {
            // ".." is only added below the roots, so in a folder index 0 always leads up.
            entries.addElement("..");
            FileConnection folder = (FileConnection) Connector.open("file://" + path, Connector.READ);
            names = folder.list();
            folder.close();
        }
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            // Outside file mode only names ending in "/" (folders) are kept.
            if (fileMode || name.endsWith("/")) {
                entries.addElement(name);
            }
        }
        String[] items = new String[entries.size()];
        entries.copyInto(items);
        NoteStorage.showList(items, this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command != List.SELECT_COMMAND) {
            Jimm.back();
            return;
        }
        String name = (String) entries.elementAt(((List) displayable).getSelectedIndex());
        try {
            if (name.equals("..")) {
                // For "/a/docs/" the search starts before the trailing slash and gives "/a/"; for
                // "/a/" it gives "/", which lists the roots.
                String parent = path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
                open(parent.length() <= 1 ? "/" : parent);
            } else if (name.endsWith("/")) {
                open(path + name);
            } else {
                FileConnection file = (FileConnection) Connector.open("file://" + path + name, Connector.READ);
                InputStream in = file.openInputStream();
                StringBuffer text = new StringBuffer();
                // Each byte becomes one char, and the whole text is decoded before its words are
                // learned.
                for (int b = in.read(); b >= 0; b = in.read()) {
                    text.append((char) b);
                }
                in.close();
                file.close();
                owner.learnAll(ByteCodec.decode(text.toString()));
                Jimm.back();
            }
        } catch (IOException e) {
            // Any failure to open, list or read shows an error alert and leaves the current list
            // up.
            ErrorLog.send(new ErrorLog(22, 1, true));
        }
    }
}
