/*
 * Shows form items as rows of a tree view whose node data are FormItemHolder objects, which apply
 * turns into text and glyphs for drawing. Text fields, gauges, unlabelled choice groups and option
 * sliders are added as nodes. Key events, drags and fire actions change the backing item and its
 * row state, and several of these changes are passed to listener when it is set. Text fields are
 * edited in a separate TextBox whose commands return to commandAction, which writes into the field
 * of the still-selected row. Commands gathered with addCommand2 are sorted by priority into a
 * menu, and picking an entry runs handleCommand on that command.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

public class ItemForm extends TreeView implements ScreenCallback, CommandListener, ItemListener, ItemAdapter {
    /**
     * Glyph sheet for row states; its height feeds getItemHeight and its width narrows truncated
     * field text.
     */
    private final Glyphs formImage = Glyphs.load("form.png");
    /**
     * Optional change callback; every call site checks it for null first.
     */
    ChangeListener listener;
    /**
     * Menu commands; once ensureBuilt has sorted them, a menu item's id is its position here,
     * which runAction reads back.
     */
    private final Vector commands = new Vector();

    public ItemForm(String title, Command leftCmd, Command rightCmd) {
        super(title, false);

        setStyle(5);
        padding = 8;
        // With no left command given, slot 1 gets the menu command, which handleCommand answers by
        // opening the command menu.
        setSoftCommand(leftCmd == null ? NoteStorage.menuCommand : leftCmd, 1);
        setSoftCommand(rightCmd, 2);
        // The form receives its own row rendering and input callbacks.
        adapter = this;
        canvasListener = this;
    }

    /**
     * Re-reads choice selection into the visible rows, from the last row up; rows of other kinds
     * are left unchanged.
     */
    public final void refreshItems() {
        beginUpdate();
        for (int i = getLineCount() - 1; i >= 0; --i)
            updateItemState(getVisibleNode(i));
    }

    /**
     * A header (index -1) takes the open or closed group glyph from its expanded flag; a choice
     * row re-reads its glyph and text from its choice in the group.
     */
    private void updateItemState(TreeNode node) {
        Object rawData = node.data;
        if (rawData == null || !(rawData instanceof FormItemHolder))
            return;

        FormItemHolder holder = (FormItemHolder) rawData;
        if (!(holder.item instanceof Item))
            return;

        Item item = (Item) holder.item;
        if (item instanceof ChoiceGroup) {
            if (holder.index == -1) {
                holder.state = ItemStates.groupIcons.get(node.isExpanded() ? 1 : 0);
            } else {
                // Only IndexedChoiceGroup items get choice rows, so this cast holds for any row
                // with an index.
                IndexedChoiceGroup g = (IndexedChoiceGroup) item;
                holder.state = getItemIcon(g, holder.index);
                holder.text = g.getString(holder.index);
            }
        }
    }

    /**
     * Text fields, gauges and unlabelled IndexedChoiceGroups become nodes; any other item is
     * skipped. Rows are 19/20 of the content width, e.g. 240 gives 228, and getItemHeight() high.
     */
    public final void addItem(Item itemToAdd) {
        String label = TextCodec.decode(itemToAdd.getLabel());
        if (itemToAdd instanceof TextField) {
            TextField textFieldToAdd = (TextField) itemToAdd;
            Glyph state = formImage.get(4);
            // The holder text stays null; the label and field text go into the FieldState, which
            // apply hands out as the status icon.
            addNode(null, new FormItemHolder(this, itemToAdd, null, new FieldState(state, label, getFieldText(textFieldToAdd), getContentWidth() * 19 / 20, getItemHeight())));
            return;
        }

        if (itemToAdd instanceof Gauge) {
            Gauge g = (Gauge) itemToAdd;
            // The gauge's current value and maximum seed the GaugeState; later changes reach it
            // through update in onKeyEvent and onDrag.
            addNode(null, new FormItemHolder(this, itemToAdd, null, new GaugeState(getContentWidth() * 19 / 20, getItemHeight(), g.getValue(), g.getMaxValue(), label)));
            return;
        }

        // an unlabelled choice group is shown as a header node with one node per choice under it
        if (itemToAdd instanceof IndexedChoiceGroup && label.length() == 0) {
            // The header starts expanded with glyph 1, the same glyph updateItemState picks for an
            // expanded header.
            TreeNode parent = addNode(null, new FormItemHolder(this, itemToAdd, label, ItemStates.groupIcons.get(1)));
            parent.expanded = true;
            if (itemToAdd instanceof IndexedChoiceGroup) {
                IndexedChoiceGroup g = (IndexedChoiceGroup) itemToAdd;
                // Each choice node's expanded flag mirrors its selection; onFire toggles
                // that flag to change the selection.
                for (int i = 0, cnt = g.size(); i < cnt; ++i)
                    setExpanded(addNode(parent, new FormItemHolder(itemToAdd, g.getString(i), i, g.getImage(i), getItemIcon(g, i))), g.isSelected(i));

            }
        }
    }

    /**
     * Adds a single-row slider for an option; left and right keys or side drags step its
     * OptionState.
     */
    public final void addSlider(OptionItem option) {
        addNode(null, new FormItemHolder(this, option, null, new OptionState(option, getContentWidth() * 19 / 20, getItemHeight())));
    }

    /**
     * Only queues the command for the menu built by ensureBuilt.
     */
    public final void addCommand2(Command cmd) {
        commands.addElement(cmd);
    }


    /**
     * Clears the base commands and the menu list together, so a rebuilt menu starts empty.
     */
    public final void resetCommands() {
        super.resetCommands();
        commands.removeAllElements();
    }

    /**
     * Slot 4 always yields no command, whatever the base view holds there.
     */
    protected final Command commandAt(int index) {
        if (index == 4)
            return null;

        return super.commandAt(index);
    }


    /**
     * Fills a row's drawing state: holders give style 1, their glyphs and text; plain strings give
     * style 1 and the string as text; null data leaves itemState as it was.
     */
    public final void apply(TreeNode nodeToModify, ItemState itemState) {
        Object rawData = nodeToModify.data;
        if (rawData == null)
            return;

        itemState.style = Drawing.styles[1];
        if (rawData instanceof FormItemHolder) {
            FormItemHolder holder = (FormItemHolder) rawData;
            itemState.statusIcon = holder.state;
            itemState.icon = holder.icon;
            itemState.text = holder.text;

            // A choice row with no glyph falls back to a text mark, e.g. a selected "Red" becomes
            // "[x]Red".
            if (holder.state == null && holder.item instanceof IndexedChoiceGroup && holder.index >= 0) {
                if (((IndexedChoiceGroup) holder.item).isSelected(holder.index))
                    itemState.text = "[x]" + itemState.text;
                else
                    itemState.text = "[ ]" + itemState.text;
            }
        } else {
            // Data that isn't a holder must be a String here, or the cast throws.
            itemState.text = (String) rawData;
        }
    }

    /**
     * Builds the text for the * viewer, mostly a label line then a value line, e.g. a gauge at 3
     * of 12 gives its label, ":\n" and "25%"; data of unknown kinds gives null.
     */
    private String describeItem(Object i) {
        if (i instanceof ChoiceGroup)
            return ((Item) i).getLabel();


        if (i instanceof FormItemHolder) {
            FormItemHolder holder = (FormItemHolder) i;
            if (holder.item instanceof TextField) {
                FieldState state = (FieldState) holder.state;
                return state.label + ":\n" + getFieldText((TextField) holder.item);
            }

            if (holder.item instanceof Gauge) {
                GaugeState state = (GaugeState) holder.state;
                Gauge g = (Gauge) holder.item;
                // The percentage rounds down: 5 of 12 gives 500 / 12 = 41.
                return state.label + ":\n" + (100 * g.getValue() / g.getMaxValue()) + "%";
            }

            if (holder.item instanceof OptionItem) {
                OptionItem option = (OptionItem) holder.item;
                // The value line is the label of the currently selected option.
                return option.label + ":\n" + option.options[option.selected];
            }

            if (holder.state instanceof CheckIcon) {
                int color = 0;
                String text = "000000" + Integer.toHexString(color);
                return null + ":\n" + text.substring(text.length() - 6);
            }

            return holder.text;
        }

        // A bare Item gives its decoded label, or for a text field a space and the shortened text.
        if (i instanceof Item) {
            StringBuffer sb = new StringBuffer();
            if (i instanceof TextField)
                sb.append(' ').append(truncateFieldText((TextField) i, getFont(0)));
            else
                sb.append(TextCodec.decode(((Item) i).getLabel()));
            return sb.toString();
        }

        if (i instanceof String)
            return (String) i;

        return null;
    }

    /**
     * Returns the field text as shown on screen: password fields give one '*' per character, e.g.
     * "abc" becomes "***".
     */
    private static String getFieldText(TextField field) {
        String origString = field.getString();
        StringBuffer sb = new StringBuffer(origString.length());
        if ((field.getConstraints() & TextField.PASSWORD) == 0)
            sb.append(origString);
        else
            for (int i = origString.length() - 1; i >= 0; --i)
                sb.append('*');

        return sb.toString();

    }

    /**
     * Copies characters, with line breaks turned into spaces, until the measured text reaches
     * maxWidth; the character that crosses the limit is kept. E.g. content width 240 and glyph
     * width 16 leave w = 215, less the width of " [...]".
     */
    private String truncateFieldText(TextField field, TextFont font) {
        String text = getFieldText(field);
        int w = getContentWidth() - formImage.getWidth() - 9;
        String postfix = " [...]";
        int maxWidth = w - font.stringWidth(postfix);
        int len = text.length();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; ++i) {
            char c = text.charAt(i);
            sb.append((c == '\n') ? ' ' : c);
            if (measureText(font, sb.toString()) >= maxWidth)
                break;
        }
        // Newline replacement keeps the length, so a shorter copy means the loop stopped early and
        // "..." is added.
        if (sb.length() != text.length())
            sb.append("...");

        return sb.toString();
    }

    /**
     * Returns false when a drag on the selected gauge or option row was handled here, and true
     * otherwise, including for an empty row, non-holder data or a row that isn't selected.
     */
    public final boolean onDrag(int row, int x, int width) {
        TreeNode node = getVisibleNode(row);
        if (node == null)
            return true;
        
        Object rawData = node.data;
        if (rawData == null || !(rawData instanceof FormItemHolder))
            return true;
        
        FormItemHolder holder = (FormItemHolder) rawData;
        if (holder.item instanceof Gauge && selectedIndex == row) {
            GaugeState state = (GaugeState) holder.state;
            // x becomes a share of 10000 of the slider width, e.g. x 57 on width 228 gives 2500;
            // the gauge then takes the state's value.
            state.update(x * 10000 / state.width);
            ((Gauge) holder.item).setValue(state.value);
            redraw();
            return false;
        } else if (holder.item instanceof OptionItem && selectedIndex == row) {
            // On a 240-pixel screen, x from 80 to 160 fires, below 80 steps back and above 160
            // steps forward.
            OptionState state = (OptionState) holder.state;
            // the middle third of the screen activates, the sides step back or forward
            if (x >= ScreenInfo.getWidth() / 3 && x <= ScreenInfo.getWidth() * 2 / 3)
                onFire(this);
            else {
                // right of the centre steps forward, left steps back
                state.step(x > ScreenInfo.getWidth() / 2);
                redraw();
            }

            return false;
        }
        
        return true;
    }

    public final boolean isSelectable() {
        return true;
    }

    protected final boolean handleKey(int keyCode, int type, int action) {
        // A repeat (type 1) of key * or # is consumed with no action.
        if ((keyCode == KEY_STAR || keyCode == KEY_POUND) && type == 1 || super.handleKey(keyCode, type, action))
            return true;
        return false;
    }

    /**
     * Every pair compares equal, so no row is ordered before another.
     */
    public final int compare(TreeNode node1, TreeNode node2) {
        return 0;
    }

    /**
     * + binds before <<, so the text term is 2 × (font height + 4); e.g. glyph height 16 and font
     * height 14 give max(36, 36) = 36.
     */
    public int getItemHeight() {
        int step1 = formImage.getHeight() << 1;
        int step2 = Drawing.defaultFont.getHeight() + 4 << 1;
        return Math.max(step1 + 4, step2);
    }

    /**
     * Key * opens a viewer with the item's description. A press (type 3) is ignored. Left steps down
     * or back, right steps up or forward.
     */
    public final void onKeyEvent(ChatCanvas view, int keyCode, int type, int action) {
        TreeNode node = getSelectedNode();
        if (node == null)
            return;

        Object data = node.data;
        
        if (keyCode == KEY_STAR && data != null) {
            // The viewer is only shown when it ended up with content.
            ItemViewer viewer = new ItemViewer(this, describeItem(data), getContentWidth(), 4, getCaption());
            if (viewer.content != null)
                Jimm.setDisplay(viewer);

            return;
        }

        if (type == 3)
            return;

        if (data != null && data instanceof FormItemHolder) {
            FormItemHolder holder = (FormItemHolder) data;
            if (holder.item instanceof Gauge) {
                Gauge gauge = (Gauge) holder.item;
                // An IllegalArgumentException from setValue is swallowed; the state is still
                // rebuilt from the gauge's actual value, e.g. 3 of 12 gives 2500 of 10000, and the
                // row is invalidated.
                try {
                    switch (action) {
                        case LEFT:
                            gauge.setValue(gauge.getValue() - 1);
                            break;

                        case RIGHT:
                            gauge.setValue(gauge.getValue() + 1);
                    }
                } catch (IllegalArgumentException e) {
                }

                ((GaugeState) holder.state).update(gauge.getValue() * 10000 / gauge.getMaxValue());
                if (listener != null)
                    listener.onChange(gauge);

                invalidate();
                return;
            } else if (holder.item instanceof OptionItem) {
                // Option steps are not reported to listener here; onFire reports the option item
                // instead.
                OptionState state = (OptionState) holder.state;
                try {
                    switch (action) {
                        case LEFT:
                            state.step(false);
                            break;

                        case RIGHT:
                            state.step(true);
                    }
                } catch (IllegalArgumentException e) {
                }
                invalidate();
                return;
            } else if (holder.item instanceof TextField)
                return;

            // Choice headers and rows scroll the view by one row instead; nodes whose data isn't a
            // holder ignore left and right.
            switch (action) {
                case LEFT:
                    scrollBy(-1);
                    break;

                case RIGHT:
                    scrollBy(1);
            }
        }
    }

    public final void onSelectionChanged(ChatCanvas view) {
    }

    /**
     * Every fire first flips the selected node's expanded flag; for a choice row that flag is the
     * new selection, for a header it opens or closes the group.
     */
    public void onFire(ChatCanvas view) {
        TreeNode node = getSelectedNode();
        if (node == null)
            return;

        setExpanded(node, !node.isExpanded());
        Object rawData = node.data;
        if (rawData == null)
            return;

        if (rawData instanceof FormItemHolder) {
            FormItemHolder holder = (FormItemHolder) rawData;
            if (holder.item instanceof IndexedChoiceGroup) {
                if (holder.index == -1) {
                    // The header glyph follows the new expanded state, then each child row is
                    // refreshed from the group.
                    holder.state = ItemStates.groupIcons.get(node.isExpanded() ? 1 : 0);

                    for (int i = node.getChildCount() - 1; i >= 0; --i)
                        updateItemState(node.getChild(i));
                } else {
                    IndexedChoiceGroup g = (IndexedChoiceGroup) holder.item;
                    // setSelectedIndex may change other choices as well; the loop below re-reads
                    // them.
                    g.setSelectedIndex(holder.index, node.isExpanded());
                    holder.state = getItemIcon(g, holder.index);
                    // single-choice groups: refresh the state of every sibling
                    if (g.type == Choice.POPUP || g.type == Choice.EXCLUSIVE) {
                        // Child i is choice i, because addItem adds one child per choice in order.
                        TreeNode parent = findParent(root, node);
                        for (int i = parent.getChildCount() - 1; i >= 0; --i) {
                            TreeNode radioNode = parent.getChild(i);
                            setExpanded(radioNode, g.isSelected(i));
                            FormItemHolder radioHolder = (FormItemHolder) radioNode.data;
                            radioHolder.state = getItemIcon(g, i);
                        }
                    }

                    // Only choice rows notify listener; toggling a header does not.
                    if (listener != null)
                        listener.onChange(holder.item);
                }
                
                return;
            } else if (holder.item instanceof TextField) {
                TextField in = (TextField) holder.item;
                // Editing happens in a TextBox with the field's own label, text, size and
                // constraints. Paste is offered except for password fields, insert only for ANY.
                // commandAction handles the result.
                TextBox box = new TextBox(in.getLabel(), in.getString(), in.getMaxSize(), in.getConstraints());
                box.addCommand(NoteStorage.backCommand);
                box.addCommand(NoteStorage.cmdOk);
                if ((box.getConstraints() & TextField.PASSWORD) == 0)
                    box.addCommand(NoteStorage.cmdPaste);
                
                if (box.getConstraints() == TextField.ANY)
                    box.addCommand(NoteStorage.cmdInsert);
                
                box.setCommandListener(this);
                Jimm.setDisplay(box);
            } else {
                // Firing an option slider only notifies listener with the option item.
                if (holder.item instanceof OptionItem) {
                    if (listener != null)
                        listener.onChange(holder.item);

                    return;
                }
                
                // For a CheckIcon row, listener receives the glyph, not the item.
                if (holder.state instanceof CheckIcon && listener != null)
                    listener.onChange(holder.state);
            }
        }
    }

    /**
     * The menu command opens the command menu; every other command goes to the base view.
     */
    protected final boolean handleCommand(Command command) {
        if (command == NoteStorage.menuCommand) {
            ensureBuilt();
            return true;
        }
        
        return super.handleCommand(command);
    }

    /**
     * Sorts commands in place by ascending priority, lists their labels in a menu with each
     * position as its id, and shows the menu; runAction receives the choice.
     */
    protected void ensureBuilt() {
        MenuBuilder menu = new MenuBuilder(this);
        int count = commands.size();
        boolean needSort;
        
        // sort the commands by priority
        do {
            needSort = false;
            // The strict < never swaps equal priorities, so they keep their add order; passes
            // repeat until one makes no swap.
            for (int i = 0; i < count - 1; ++i)
                if (((Command) commands.elementAt(i + 1)).getPriority() < ((Command) commands.elementAt(i)).getPriority()) {
                    Command swapTmp = (Command) commands.elementAt(i + 1);
                    commands.setElementAt(commands.elementAt(i), i + 1);
                    commands.setElementAt(swapTmp, i);
                    needSort = true;
                }
        } while (needSort);

        for (int i = 0; i < count; ++i) {
            String label = ((Command) commands.elementAt(i)).getLabel();
            menu.addItem(label, null, (byte) i);
        }

        menu.listener = this;
        Jimm.setDisplay(menu);
    }

    /**
     * Closes the menu first, then dispatches the command at position id of the sorted vector.
     */
    public void runAction(MenuBuilder menu, byte id) {
        menu.close();
        handleCommand((Command) commands.elementAt(id));
    }

    /**
     * Answers the TextBox opened from a text-field row; commands from any other screen are
     * ignored.
     */
    public void commandAction(Command cmd, Displayable displayable) {
        if (!(displayable instanceof TextBox))
            return;

        TextBox box = (TextBox) displayable;
        if (cmd == NoteStorage.cmdOk) {
            // OK assumes the row selected when editing began is still selected and holds a text
            // field.
            FormItemHolder holder = (FormItemHolder) getSelectedNode().data;
            TextField field = (TextField) holder.item;
            field.setString(box.getString());
            FieldState oldState = (FieldState) holder.state;
            Glyph icon = oldState.icon;
            String label = oldState.label;
            // A new FieldState keeps the old glyph and label but takes the new text, so the row
            // shows the edit.
            FieldState newState = new FieldState(icon, label, getFieldText(field), getContentWidth() * 19 / 20, getItemHeight());
            holder.state = newState;
            if (listener != null)
                listener.onChange(field);

            // Only OK and unlisted commands such as back return to the form; paste and insert
            // leave the box open.
            Jimm.setDisplay(this);
        } else if (cmd == NoteStorage.cmdPaste) {
            // E.g. "a\nb\n\n" is cut to "a\nb"; text with no line break skips the loop.
            String data = NoteStorage.getInsertText(false);
            // strip trailing line breaks
            for (; data.indexOf('\n') >= 0; data = data.substring(0, Math.max(data.length() - 1, 0)))
                if (data.charAt(data.length() - 1) != '\n')
                    break;

            try {
                // Inserts at the caret; a failure, such as text past the box's max size, is
                // ignored and the box stays open.
                box.insert(data, box.getCaretPosition());
            } catch (Exception e) {
            }
        } else if (cmd == NoteStorage.cmdInsert)
            try {
                // Any exception from opening the insert menu is ignored.
                MenuOpener.open(box, box);
            } catch (Exception e) {
            }
        else
            Jimm.setDisplay(this);
    }

    /**
     * Glyphs 0 and 1 are unselected and selected; EXCLUSIVE and POPUP groups use 2 and 3. Glyph 4 is
     * the text field icon.
     */
    private Glyph getItemIcon(IndexedChoiceGroup g, int i) {
        // E.g. a selected choice in a POPUP group gives 1 + 2 = 3.
        int offset = g.isSelected(i) ? 1 : 0;
        if (g.type == Choice.EXCLUSIVE || g.type == Choice.POPUP)
            offset += 2;

        return formImage.get(offset);
    }
}
