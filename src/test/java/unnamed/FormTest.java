/*
 * Tests of ItemForm, a canvas form that shows LCDUI items as rows: a text field edited in a
 * TextBox, a gauge, single and multiple choice groups, a slider, and the command menu. form()
 * builds a new form with one item of each kind, records every item that the form's listener
 * reports into changes, and shows the form. Key input is given as press and release through click.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import jimm.Jimm;

public class FormTest {
    /**
     * The items reported as changed, in order; tests check the last one.
     */
    private final Vector changes = new Vector();
    private TextField name;
    private Gauge volume;
    private IndexedChoiceGroup size;
    private IndexedChoiceGroup extras;
    /**
     * JUnit makes a new instance for each test method, so these fields never carry state from one
     * test to the next.
     */
    private final OptionItem speed = new OptionItem("speed", new String[] {"slow", "fast"});

    /** A form of every kind of item, shown, its rows: 0 name, 1 pin, 2 volume, 3..6 size, 7..9 extras, 10 speed. */
    private ItemForm form() throws Exception {
        App.start();
        name = new TextField("name", "ann", 20, TextField.ANY);
        TextField secret = new TextField("pin", "1234", 8, TextField.NUMERIC | TextField.PASSWORD);
        volume = new Gauge("volume", true, 120, 30);
        // Each choice group takes a header row and then one row per option: size uses rows 3 to 6
        // (options at 4, 5, 6) and extras rows 7 to 9.
        size = new IndexedChoiceGroup("", Choice.EXCLUSIVE, new String[] {"s", "m", "l"});
        extras = new IndexedChoiceGroup("", Choice.MULTIPLE, new String[] {"x", "y"});
        ItemForm form = new ItemForm("form", null, NoteStorage.backCommand);
        form.addItem(name);
        form.addItem(secret);
        form.addItem(volume);
        form.addItem(size);
        form.addItem(extras);
        form.addSlider(speed);
        form.listener = changes::addElement;
        App.shown(ItemForm.class, () -> Jimm.setDisplay(form));
        return form;
    }

    private static void click(ItemForm form, int action) {
        form.keyPressed(form.getKeyCode(action));
        form.keyReleased(form.getKeyCode(action));
    }

    @Test
    public void aTextFieldIsEditedInATextBoxWithPasteAndOk() throws Exception {
        ItemForm form = form();
        form.setSelected(0);
        TextBox box = App.shown(TextBox.class, () -> click(form, Canvas.FIRE));
        assertEquals("name", box.getTitle());
        assertEquals("ann", box.getString());
        assertEquals(20, box.getMaxSize());
        NoteStorage.storeText("-\n\n");
        int caret = box.getCaretPosition();
        // The caret's start position is left to the box, so the expected text is built from it;
        // for example, caret 3 gives "ann-". Only "-" is pasted, not the stored newlines.
        String pasted = "ann".substring(0, caret) + "-" + "ann".substring(caret);
        form.commandAction(NoteStorage.cmdPaste, box);
        assertEquals(pasted, box.getString());
        form.commandAction(NoteStorage.cmdOk, box);
        // Ok copies the box's text into the field and reports the field as changed.
        assertEquals(pasted, name.getString());
        assertSame(name, changes.lastElement());
        assertEquals("name:\n" + pasted, App.shown(ItemViewer.class, () -> form.keyPressed('*')).content);
        // The viewer replaced the form, so the form is shown again before the next row is viewed.
        App.shown(ItemForm.class, () -> Jimm.setDisplay(form));
        form.setSelected(1);
        // The password field shows one '*' for each of the four digits.
        assertEquals("pin:\n****", App.shown(ItemViewer.class, () -> form.keyPressed('*')).content);
    }

    @Test
    public void aGaugeStepsByTheKeysAndFollowsTheDragAndTheViewerShowsItsPercentage() throws Exception {
        ItemForm form = form();
        form.setSelected(2);
        click(form, Canvas.RIGHT);
        // The gauge runs from 0 to 120 and starts at 30: one step right gives 31, and two steps
        // left give 29.
        assertEquals(31, volume.getValue());
        assertSame(volume, changes.lastElement());
        click(form, Canvas.LEFT);
        click(form, Canvas.LEFT);
        assertEquals(29, volume.getValue());
        GaugeState state = (GaugeState) ((FormItemHolder) form.getVisibleNode(2).data).state;
        assertEquals(29, state.value);
        // Dragging to half the row width sets half of the maximum, 120 / 2 = 60, which the viewer
        // shows as 50%.
        form.onDrag(2, state.width / 2, 0);
        assertEquals(60, volume.getValue());
        assertEquals("volume:\n50%", App.shown(ItemViewer.class, () -> form.keyPressed('*')).content);
    }

    @Test
    public void aSingleChoiceKeepsOneSelectedAndAMultipleOneToggles() throws Exception {
        ItemForm form = form();
        // Row 5 is option index 1 ("m"); firing there deselects index 0 in this exclusive group.
        form.setSelected(5);
        click(form, Canvas.FIRE);
        assertTrue(size.isSelected(1));
        assertFalse(size.isSelected(0));
        assertFalse(form.getVisibleNode(4).isExpanded());
        assertSame(size, changes.lastElement());
        // Rows 8 and 9 are "x" and "y"; in the multiple group, a second fire on row 9 turns "y"
        // off again.
        form.setSelected(8);
        click(form, Canvas.FIRE);
        form.setSelected(9);
        click(form, Canvas.FIRE);
        assertTrue(extras.isSelected(0));
        assertTrue(extras.isSelected(1));
        click(form, Canvas.FIRE);
        assertFalse(extras.isSelected(1));
        form.setSelected(10);
        // A right press on the slider row moves it from "slow" to "fast".
        click(form, Canvas.RIGHT);
        assertEquals(1, speed.selected);
    }

    @Test
    public void theCommandMenuListsTheCommandsByPriorityAndRunsTheChosenOne() throws Exception {
        ItemForm form = form();
        Command low = new Command("low", Command.SCREEN, 3);
        Command high = new Command("high", Command.SCREEN, 1);
        Command middle = new Command("middle", Command.SCREEN, 2);
        // Commands are added out of order; the menu lists them by priority, with the lower number
        // first.
        form.addCommand2(low);
        form.addCommand2(high);
        form.addCommand2(middle);
        Vector run = new Vector();
        form.commandListener = (command, screen) -> run.addElement(command);
        MenuBuilder menu = App.shown(MenuBuilder.class, () -> form.keyPressed(-6));
        String[] labels = new String[menu.getLineCount()];
        for (int i = 0; i < labels.length; i++) {
            ItemState state = new ItemState();
            menu.getItemInfo(i, state);
            labels[i] = state.text;
        }
        assertEquals("[high, middle, low]", java.util.Arrays.toString(labels));
        // Row 1 is "middle"; fire returns to the form and passes that command to commandListener
        // exactly once.
        menu.setSelected(1);
        App.shown(ItemForm.class, () -> menu.keyPressed(menu.getKeyCode(Canvas.FIRE)));
        assertEquals(1, run.size());
        assertSame(middle, run.firstElement());
    }
}
