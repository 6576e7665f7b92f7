package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import jimm.Jimm;

/**
 * A menu screen: items added with a text key, an icon and an id; fire, a tap or the select
 * command hands the chosen id to the listener, back returns to the screen that opened the menu.
 * A compact menu has no caption.
 */
final class MenuBuilder extends ChatCanvas implements ItemListener, CommandListener {
    ScreenCallback listener;
    boolean compact;
    private final Displayable parent;
    private final Vector items = new Vector();

    MenuBuilder(Displayable parent) {
        super(Localizer.localize("500"));
        this.parent = parent;
        canvasListener = this;
        commandListener = this;
        setSoftCommand(NoteStorage.selectCommand, 1);
        setSoftCommand(NoteStorage.backCommand, 2);
    }

    void addItem(String text, Glyph icon, byte id) {
        // The id is kept as a Byte and handed back unchanged when the item is chosen.
        items.addElement(new Object[] {text, icon, new Byte(id)});
        refresh();
    }

    void clear() {
        items.removeAllElements();
        setSelected(0);
    }

    void rebuild() {
        // A compact menu drops its caption; the selection goes back to the first item.
        title = compact ? null : Localizer.localize("500");
        setSelected(0);
        refresh();
    }

    void close() {
        Jimm.setDisplay(parent);
    }

    public int getLineCount() {
        return items.size();
    }

    protected void getItemInfo(int index, ItemState state) {
        Object[] item = (Object[]) items.elementAt(index);
        state.text = Localizer.localize((String) item[0]);
        state.icon = (Glyph) item[1];
    }

    public void onFire(ChatCanvas view) {
        // The bound check keeps an empty menu from firing.
        if (listener != null && selectedIndex < items.size()) {
            listener.runAction(this, ((Byte) ((Object[]) items.elementAt(selectedIndex))[2]).byteValue());
        }
    }

    public void onSelectionChanged(ChatCanvas view) {
    }

    public void onKeyEvent(ChatCanvas view, int key, int type, int action) {
    }

    public void commandAction(Command command, Displayable displayable) {
        // Any command other than select closes the menu, so back returns to the parent.
        if (command == NoteStorage.selectCommand) {
            onFire(this);
        } else {
            close();
        }
    }
}
