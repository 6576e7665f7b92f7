/*
 * Drives the app's own screens after App.start and checks what they show: how a tree view groups
 * nodes into rows, expands, collapses, keeps its selection and sorts; how a text area wraps words
 * and moves its cursor a group at a time; and how the chat menu, the item viewer and a notice
 * raised while the menu closes behave. The LETTERS adapter gives both tree tests their row text
 * and order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class ScreensTest {
    /** Rows show a node's data as text; nodes compare by the text's first letter. Three nodes share a row (setting 21). */
    private static final ItemAdapter LETTERS = new ItemAdapter() {
        public int getItemHeight() {
            return 0;
        }

        public int compare(TreeNode node1, TreeNode node2) {
            // Only the first letters are compared, so "b1" against "a2" gives 'b' - 'a' = 1, while
            // "a1" against "a2" gives 0 and counts as equal.
            return ((String) node1.data).charAt(0) - ((String) node2.data).charAt(0);
        }

        public void apply(TreeNode node, ItemState state) {
            state.text = (String) node.data;
        }
    };

    @Test
    public void treeRowsGroupExpandCollapseSelectAndRemove() throws Exception {
        App.start();
        App.setting(21, "3");
        TreeView tree = new TreeView();
        tree.loadSettings();
        // The tree read 3 during loadSettings, and the row counts below assume three nodes to a
        // row.
        App.setting(21, "1");
        tree.adapter = LETTERS;
        TreeNode group = tree.addNode(null, "group");
        TreeNode[] items = new TreeNode[5];
        for (int i = 0; i < items.length; i++) {
            items[i] = tree.addNode(group, "item" + i);
        }
        // Five items added under a collapsed group leave only the group's row visible.
        assertEquals(1, tree.getLineCount());
        tree.select(items[4]);
        assertTrue(group.isExpanded());
        assertEquals(2, tree.getLineCount());
        assertEquals(1, tree.selectedIndex);
        assertSame(items[4], tree.getSelectedNode());
        assertTrue(tree.removeNode(items[1]));
        assertSame(items[4], tree.getSelectedNode());
        tree.select(items[2]);
        assertEquals(0, tree.selectedIndex);
        assertSame(items[2], tree.getSelectedNode());
        tree.setExpanded(group, false);
        assertEquals(1, tree.getLineCount());
    }

    @Test
    public void sortingKeepsTheOrderOfEqualNodes() throws Exception {
        App.start();
        TreeView tree = new TreeView("t", false);
        tree.adapter = LETTERS;
        String[] names = {"b1", "a1", "b2", "a2", "b3"};
        for (int i = 0; i < names.length; i++) {
            tree.addNode(null, names[i]);
        }
        // A null parent sorts the top-level nodes. Because a1 and a2 compare equal, as do the
        // three b nodes, only a stable sort keeps their insertion order.
        tree.sortNode(null);
        StringBuffer order = new StringBuffer();
        for (int i = 0; i < tree.getLineCount(); i++) {
            order.append(tree.getVisibleNode(i).data).append(' ');
        }
        assertEquals("a1 a2 b1 b2 b3 ", order.toString());
    }

    @Test
    public void textAreaWrapsAtWordsAndTheCursorMovesGroupByGroup() throws Exception {
        App.start();
        TextArea area = new TextArea("t");
        int width = area.getInnerWidth() - 2;
        area.addText("one two three four five six seven eight nine ten eleven twelve", 0, 0, 0);
        area.startLine(1).addText("a\nb", 0, 0, 1);
        area.startLine(2).addText("c", 0, 0, 2);
        // The last three lines are "a", "b" and "c", so every line before them comes from wrapping
        // the long text. Requiring more than one such line proves that a wrap took place.
        int first = area.getLineCount() - 3;
        assertTrue(first > 1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < first; i++) {
            assertTrue(area.getLine(i).getWidth(area.fonts) <= width);
            area.getLine(i).appendText(joined);
        }
        // Joined back together, the wrapped lines rebuild the original text, so no word or space
        // is lost at a break.
        assertEquals("one two three four five six seven eight nine ten eleven twelve", joined.toString());
        area.setSelected(0);
        area.moveCursor(1, true);
        // One step down skips the rest of group 0 and lands on "a". The next step treats "a" and
        // "b" as one group and moves straight to "c" at first + 2.
        assertEquals(first + 1, area.selectedIndex);
        assertEquals(1, area.getCurrentGroup());
        area.moveCursor(1, true);
        assertEquals(first + 2, area.selectedIndex);
        area.moveCursor(1, true);
        assertEquals(0, area.selectedIndex);
        area.moveCursor(-1, true);
        assertEquals(2, area.getCurrentGroup());
    }

    /** Shows the chat and opens its menu with the left soft key. */
    private static MenuBuilder chatMenu(MessageScreen chat) throws Exception {
        App.shown(MessageScreen.class, () -> jimm.Jimm.setDisplay(chat));
        return App.shown(MenuBuilder.class, () -> chat.keyPressed(-6));
    }

    @Test
    public void theChatMenuHandsTheChosenItemToRunAction() throws Exception {
        Account account = App.start();
        MessageScreen chat = account.getChats().getScreen("100002");
        MenuBuilder menu = chatMenu(chat);
        menu.setSelected(2);
        List shown = App.shown(List.class, () -> menu.keyPressed(menu.getKeyCode(Canvas.FIRE)));
        assertEquals("bob 100002", shown.getString(0));
    }

    @Test
    public void downInTheViewerReachesTheLastLineOfALongText() throws Exception {
        App.start();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 60; i++) {
            text.append("line ").append(i).append('\n');
        }
        ItemViewer viewer = new ItemViewer(null, text.toString(), 240, 2, "t");
        for (int i = 0; i < 60; i++) {
            viewer.keyPressed(viewer.getKeyCode(Canvas.DOWN));
        }
        // Sixty presses over sixty lines of text must end on the final line and not stop short of
        // it.
        assertEquals(viewer.getLineCount() - 1, viewer.selectedIndex);
    }

    @Test
    public void aNoticeSentAsTheChatMenuClosesReturnsToTheChat() throws Exception {
        Account account = App.start();
        MessageScreen chat = account.getChats().getScreen("100002");
        MenuBuilder menu = chatMenu(chat);
        App.shown(Alert.class, () -> App.display().callSerially(() -> chat.runAction(menu, (byte) 108)));
        // The empty action only waits for the next screen: once the alert is gone, the same chat
        // object must be back on display.
        assertSame(chat, App.shown(MessageScreen.class, () -> { }));
    }
}
