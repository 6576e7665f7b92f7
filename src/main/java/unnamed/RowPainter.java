package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Paints a row of tree nodes.
 */
final class RowPainter {



    /** List of items to paint. */
    final Vector items;

    /** Current item to paint. */
    private TreeNode currentItem;

    /** Current font to use. */
    private TextFont currentFont;

    /** The tree view that owns the row. */
    private final TreeView view;


    /**
     * Constructor.
     * 
     * @param view
     *            The tree view that owns the row
     */
    protected RowPainter(final TreeView view) {
        this.view = view;
        this.items = new Vector();
    }


    /**
     * Add an item to the list.
     * 
     * @param item
     *            A new item
     * @return This painter for chaining.
     */
    protected final RowPainter addItem(final TreeNode item) {
        this.items.addElement(item);
        return this;
    }


    /**
     * Get one of the items.
     * 
     * @param index
     *            Index of the item
     * @return The item or null, if none exists at this index
     */
    protected final TreeNode getItem(final int index) {
        if ((index < 0) || (index >= this.items.size())) {
            return null;
        }

        return (TreeNode) this.items.elementAt(index);
    }


    /**
     * Paint the row, dividing its width between the items.
     * 
     * @param g
     *            Graphics context
     * @param state
     *            Adapter state
     * @param adapter
     *            Adapter to use
     * @param leftClip
     *            Left edge of the row
     * @param topClip
     *            Top edge of the row
     * @param rightClip
     *            Right edge of the row
     * @param bottomClip
     *            Bottom edge of the row
     * @param lineHeight
     *            Height of a text line
     * @param mark
     *            Index of the item to highlight
     * @param insideTree
     *            True, if the marked item is highlighted
     * @param selectedItemFg
     *            Color to use in backgrounds of selected items
     * @param selectedItemAlpha
     *            Alpha value used when drawing selected items
     * @param selectionStrokeColor
     *            Color to use as a border around selected items
     * @param indentX
     *            Value added to left-x position for each tree depth level
     * @param focused
     *            True, if the status icon is drawn at the right side
     * @param visibleCols
     *            Number of visible columns
     */
    protected final void paintRow(final Graphics g,
            final ItemState state,
            final ItemAdapter adapter,
            int leftClip,
            int topClip,
            final int rightClip,
            final int bottomClip,
            final int lineHeight,
            final int mark,
            final boolean insideTree,
            final int selectedItemFg,
            final int selectedItemAlpha,
            final int selectionStrokeColor,
            final int indentX,
            final boolean focused,
            final int visibleCols) {
        final int itemCount = this.items.size();
        int x = leftClip;
        final int paneWidth = rightClip - leftClip;
        int fixedFactor = 0;
        int cellWidth = paneWidth;

        // Pinned rows keep the full width and center their text, if there are several columns.
        if (!getItem(0).pinned) {
            cellWidth /= visibleCols;
        }
        else {
            fixedFactor = (visibleCols > 1) ? 1 : 0;
        }

        int cellRight = x + cellWidth;

        for (int i = 0; i < itemCount; ++i) {
            state.reset();
            this.currentItem = getItem(i);
            adapter.apply(this.currentItem, state);
            state.indent = this.currentItem.depth * indentX;

            // If the item is selected, fill background.
            if (insideTree && (mark == i)) {
                this.view.selectedText = state.text;

                if (selectedItemAlpha == 0) {
                    Drawing.fillShadedRect(g, x, topClip, cellRight - x - 1, bottomClip - topClip, selectedItemFg, -48, 0);
                }
                else {
                    Drawing.fillGradientAlpha(g,
                            x,
                            topClip,
                            cellRight - x - 1,
                            bottomClip - topClip,
                            selectedItemFg,
                            -48,
                            0,
                            255 - selectedItemAlpha);
                }

                // Add selection border.
                g.setColor(selectionStrokeColor);
                g.drawRect(x - 1, topClip - 1, cellRight - x, bottomClip - topClip + 1);
            }

            g.setColor(state.color);
            this.currentFont = this.view.getFont(state.fontId);

            int left = x + state.indent;
            int right = cellRight;
            final int centerY = (topClip + bottomClip) / 2;

            // Icons on the left side.
            if (state.icon != null) {
                state.icon.paint(g, left + 1, centerY);
                if (state.showCount) {
                    left += state.icon.getWidth() + 1;
                    if (state.count > 0) {
                        Drawing.drawString(g,
                                this.currentFont,
                                Integer.toString(state.count),
                                left - 1,
                                (topClip + bottomClip - lineHeight) / 2,
                                Graphics.TOP | Graphics.LEFT);
                        left += this.currentFont.stringWidth(Integer.toString(state.count));
                    }
                    left += 2;
                }
                else {
                    left += state.icon.getWidth() + 1;
                }
            }
            else if ((this.currentItem.getChildCount() > 0) && this.view.showTree) {
                TreeView.drawExpander(g, this.currentItem, x, topClip, bottomClip, lineHeight);
                left += 3 * lineHeight / 4;
            }

            if (!focused && (state.statusIcon != null)) {
                state.statusIcon.paint(g, left, centerY);
                left += state.statusIcon.getWidth();
            }

            if (state.extraIcon != null) {
                state.extraIcon.paint(g, left, centerY);
                left += state.extraIcon.getWidth();
            }

            // Icons on the right side.
            if (TreeView.hasRightIcons(this.view) && (state.rightIcon != null)) {
                state.rightIcon.paint(g, right - state.rightIcon.getWidth(), centerY);
                right -= state.rightIcon.getWidth();
            }

            if (focused && (state.statusIcon != null)) {
                state.statusIcon.paint(g, right - state.statusIcon.getWidth(), centerY);
                right -= state.statusIcon.getWidth();
            }

            if (state.trailingIcon != null) {
                state.trailingIcon.paint(g, right - state.trailingIcon.getWidth(), centerY);
                right -= state.trailingIcon.getWidth();
            }

            if (state.endIcon != null) {
                state.endIcon.paint(g, right - state.endIcon.getWidth() - 1, centerY);
                right -= state.endIcon.getWidth() + 1;
            }

            // Text between the icons, clipped to the remaining space.
            if (state.text != null) {
                final int clipX = g.getClipX();
                final int clipY = g.getClipY();
                final int clipWidth = g.getClipWidth();
                final int clipHeight = g.getClipHeight();

                if (fixedFactor != 0) {
                    left = (x + right - TreeView.measureText(this.currentFont, state.text)) / 2;
                }
                else {
                    left++;
                }

                g.clipRect(left, topClip, right - left, bottomClip - topClip);

                int scroll = 0;
                if (insideTree && (mark == i)
                        && ((scroll = (this.currentFont.stringWidth(state.text) - (right - left)) / 10
                                * this.view.scrollTick) < 0)) {
                    scroll = 0;
                }

                Drawing.drawString(g,
                        this.currentFont,
                        state.text,
                        left - scroll,
                        (topClip + bottomClip - lineHeight) / 2,
                        Graphics.TOP | Graphics.LEFT);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }

            x += cellWidth;
            cellRight += cellWidth;
        }

    }
}
