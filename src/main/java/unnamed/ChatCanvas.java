/*
 * A scrolling row list that paints itself on a full-screen canvas. Row heights come from
 * getItemInfo through the shared ItemState, and are kept in cache when a subclass supplies one.
 * topRow and selectedIndex drive scrolling, and layoutDirty puts off updateLayout until the next
 * paint. Hardware keys go through KeyStore.map, then handleKey, then the listener. Taps on the
 * soft-key bar become the same left and right soft-key actions as keys, and taps on rows select a
 * row or fire it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jimm.Jimm;

/**
 * A full-screen list of rows under a caption and above a soft-key bar: the base of every screen.
 * Rows are measured, painted, scrolled and selected here; a subclass tells how many rows there are
 * and what each one holds. Key events reach handleKey and then the ItemListener as
 * onKeyEvent(screen, key, type, action) with type 3 for a press, 1 for a repeat and 2 for a
 * release (releases reach only the listener); fire and a tap on the selected row reach it as
 * onFire, a change of the selection as onSelectionChanged.
 */
public abstract class ChatCanvas extends Canvas {
    /**
     * Width in pixels of the scroll bar strip at the right edge; getContentWidth subtracts it, and
     * paint draws the track and thumb inside it.
     */
    private static final int SCROLL_WIDTH = 3;
    /**
     * Shared by every screen; sizeChanged drops it so that the next getDisplayCanvas builds a
     * fresh one at the new size.
     */
    private static Canvas displayCanvas;

    String title;
    /**
     * The highlighted row; ensureVisible clamps it into 0..count-1, and with no rows the clamp
     * max(0, min(i, -1)) gives 0.
     */
    int selectedIndex;
    ItemListener canvasListener;
    CommandListener commandListener;
    int padding = 2;
    int displayMode;
    TextFont[] fonts;
    TextFont metrics;
    int bgColor;
    int textColor;
    int captionColor;
    int captionTextColor;
    int focusColor;
    int focusAlpha;
    int markColor;
    int softKeyColor;
    int softKeyTextColor;
    int scrollColor;
    int trackColor;
    int lineColor;
    boolean configurable;
    boolean showTree = true;
    boolean suspended;
    /**
     * Starts true so the first paint runs updateLayout; refresh, setSize and onShow set it again.
     */
    boolean layoutDirty = true;
    boolean updating;
    /**
     * Row heights keyed by Integer row index; while it is null every height is measured anew
     * through getItemInfo.
     */
    ItemCache cache;
    /**
     * One ItemState reused for every row query; getRowHeight and paintRow reset it before each
     * getItemInfo so that values from an earlier row do not carry over.
     */
    final ItemState sharedState = new ItemState();
    /**
     * How many rows one UP or DOWN key moves the selection.
     */
    int rowStep = 1;
    String selectedText;
    /**
     * Set back to 0 by setSelected and resetScroll whenever the selection moves.
     */
    int scrollTick;
    /**
     * Five command slots; paintSoftKeys draws slot 1 on the left and slot 2 on the right, and
     * handleKey runs those same two slots for the soft-key actions.
     */
    private final Command[] softCommands = new Command[5];
    private Glyph captionIcon;
    /**
     * Index of the first row painted below the caption.
     */
    private int topRow;
    /**
     * A value of -1 in this field or the next means the size comes from ScreenInfo instead.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    private int fontSize = Font.SIZE_MEDIUM;
    private int fontStyle = Font.STYLE_PLAIN;
    /**
     * Thumb position and length, recomputed by updateScrollBar on every paint.
     */
    private int scrollTop;
    private int scrollSize;

    protected ChatCanvas(String title) {
        // Full-screen mode lets the canvas draw its own caption and soft-key bar.
        setFullScreenMode(true);
        this.title = title;
        // The fonts are built before the colours are set; cache is still null here, so invalidate
        // only requests a repaint.
        setFontSize(fontSize);
        // Indices 0, 1 and 3 to 7 and 11 to 14 of the colour table are read, and index 6 serves
        // both the selection border and the caption line.
        int[] c = Drawing.colors;
        bgColor = c[0];
        textColor = c[1];
        captionColor = c[3];
        captionTextColor = c[4];
        focusColor = c[5];
        markColor = c[6];
        focusAlpha = c[7];
        softKeyColor = c[11];
        softKeyTextColor = c[12];
        scrollColor = c[13];
        trackColor = c[14];
        lineColor = c[6];
    }

    /** A full-screen canvas that tells the size of the screen; made anew when the size changes. */
    public static Canvas getDisplayCanvas() {
        // Created lazily on first use.
        if (displayCanvas == null) {
            displayCanvas = new Canvas() {
                protected void paint(Graphics g) {
                }
            };
            displayCanvas.setFullScreenMode(true);
        }
        return displayCanvas;
    }

    public abstract int getLineCount();

    protected abstract void getItemInfo(int index, ItemState state);

    /** Shows this screen; a screen that is shown already stays as it is. */
    public void activate() {
        // isShown stops a screen that is already shown from queuing itself again through
        // Jimm.setDisplay.
        if (!isShown()) {
            Jimm.setDisplay(this);
        }
    }

    public void nextChat() {
        switchChat(true);
    }

    public void previousChat() {
        switchChat(false);
    }

    private static void switchChat(boolean forward) {
        // Works from the chat in ChatStore.current; when no chat is open, nothing happens.
        MessageScreen chat = ChatStore.current;
        if (chat != null) {
            chat.context.profile.getChats().selectChat(Jimm.getContactList().getNextChat(forward));
        }
    }

    // ---- sizes ----

    public int getSoftKeyHeight() {
        // Font height plus 4: the label is drawn 2 pixels below the bar's top, leaving 2 below it.
        return Drawing.defaultFont.getHeight() + 4;
    }

    public int getCaptionHeight() {
        // No title means no caption, so rows start at the top of the screen.
        return title == null ? 0 : Drawing.titleFont.getHeight() + 4;
    }

    /** The height between caption and soft keys on the whole screen. */
    public int getClientHeight() {
        return ScreenInfo.getHeight() - getCaptionHeight() - getSoftKeyHeight();
    }

    /** The height left for the rows in the size set by setSize. */
    public int getContentHeight() {
        // For example, a 320-pixel screen with a 20-pixel title font and a 16-pixel default font
        // gives 320 - 24 - 20 = 276 pixels for rows.
        return (viewHeight < 0 ? ScreenInfo.getHeight() : viewHeight) - getCaptionHeight() - getSoftKeyHeight();
    }

    public int getContentWidth() {
        // For example, a 240-pixel width gives 237 here, and getInnerWidth then gives 233 with the
        // default padding of 2.
        return (viewWidth < 0 ? ScreenInfo.getWidth() : viewWidth) - SCROLL_WIDTH;
    }

    public int getInnerWidth() {
        return getContentWidth() - 2 * padding;
    }

    /** Sets the size of the screen; -1 keeps a dimension. */
    public void setSize(int width, int height) {
        if (width >= 0) {
            viewWidth = width;
        }
        if (height >= 0) {
            viewHeight = height;
        }
        // A new size can change which rows fit, so layout is redone on the next paint.
        layoutDirty = true;
        repaint();
    }

    public String getCaption() {
        return title;
    }

    public void setCaptionIcon(Glyph icon) {
        captionIcon = icon;
        repaint();
    }

    public void setStyle(int style) {
        displayMode = style;
    }

    // ---- fonts and colours ----

    public void setFontSize(int size) {
        fontSize = size;
        buildFonts();
    }

    public void setFontStyle(int style) {
        fontStyle = style;
        buildFonts();
    }

    private void buildFonts() {
        // One TextFont for each entry of Drawing.styles, each combining fontStyle with that
        // style's bits at fontSize; metrics becomes the first of them.
        fonts = new TextFont[Drawing.styles.length];
        for (int i = 0; i < fonts.length; i++) {
            fonts[i] = new TextFont(Font.getFont(Font.FACE_SYSTEM, fontStyle | Drawing.styles[i], fontSize));
        }
        metrics = fonts[0];
        // Row heights depend on the font, so refresh marks the layout dirty and clears any cached
        // heights.
        refresh();
    }

    public TextFont getFont(int style) {
        // Folds any style index into the array: with 4 fonts, style -5 gives 5 % 4 = 1.
        return fonts[Math.abs(style) % fonts.length];
    }

    /**
     * Sets the colours: background, text, caption, caption text, selection, selection alpha,
     * selection border, soft-key bar, soft-key text, scroll bar, scroll track, caption line.
     */
    public void setColors(int background, int text, int caption, int captionText, int focus, int alpha,
            int mark, int softKeys, int softKeyText, int scroll, int track, int line) {
        bgColor = background;
        textColor = text;
        captionColor = caption;
        captionTextColor = captionText;
        focusColor = focus;
        focusAlpha = alpha;
        markColor = mark;
        softKeyColor = softKeys;
        softKeyTextColor = softKeyText;
        scrollColor = scroll;
        trackColor = track;
        lineColor = line;
        refresh();
    }

    /** Takes the colours of the colour table with the given background. */
    void applyColors(int background) {
        int[] c = Drawing.colors;
        // Same colour-table mapping as the constructor, with only the background replaced.
        setColors(background, c[1], c[3], c[4], c[5], c[7], c[6], c[11], c[12], c[13], c[14], c[6]);
    }

    public void loadDefaults() {
        applyColors(Drawing.colors[0]);
        metrics = getFont(0);
    }

    // ---- commands ----

    public void setSoftCommand(Command command, int slot) {
        softCommands[slot] = command;
        repaint();
    }

    protected Command commandAt(int slot) {
        // A slot out of range gives null, and handleCommand then returns false.
        return slot >= 0 && slot < softCommands.length ? softCommands[slot] : null;
    }

    public void resetCommands() {
        for (int i = 0; i < softCommands.length; i++) {
            softCommands[i] = null;
        }
        repaint();
    }

    protected boolean handleCommand(Command command) {
        // With no command or no listener, the key does nothing and is reported as not handled.
        if (command == null || commandListener == null) {
            return false;
        }
        commandListener.commandAction(command, this);
        return true;
    }

    // ---- repainting ----

    public void beginUpdate() {
        updating = true;
    }

    public void endUpdate() {
        updating = false;
        invalidate();
    }

    public void refresh() {
        layoutDirty = true;
        invalidate();
    }

    public void invalidate() {
        // Cached row heights may be stale after a change, so they are dropped before the repaint.
        if (cache != null) {
            cache.clear();
        }
        repaint();
    }

    public void repaintEditor() {
        repaint();
    }

    public void redraw() {
        repaint();
    }

    public void repaintSelection() {
        repaint();
    }

    public void updateText() {
        repaint();
    }

    // ---- rows and selection ----

    public int getRowHeight(int index) {
        // Cleared first so that fields the subclass leaves unset do not carry values from another
        // row.
        sharedState.reset();
        getItemInfo(index, sharedState);
        int height = getFont(sharedState.style).getHeight();
        if (sharedState.icon != null) {
            height = Math.max(height, sharedState.icon.getIconHeight());
        }
        // Two pixels are added: text is drawn 1 pixel below the row's top. For example, a 16-pixel
        // font with a 20-pixel icon gives 22.
        return height + 2;
    }

    private int rowHeight(int index) {
        if (cache == null) {
            return getRowHeight(index);
        }
        Integer key = new Integer(index);
        Integer height = (Integer) cache.get(key);
        if (height == null) {
            height = new Integer(getRowHeight(index));
            cache.put(key, height);
        }
        return height.intValue();
    }

    protected boolean isSameGroup(int index) {
        // paint highlights each row for which this returns true; by default that is only the
        // selected row.
        return index == selectedIndex;
    }

    /** Selects a row; a subclass's scroll state, such as TreeView's sub-item, stays as it is. */
    public void setSelected(int index) {
        // ensureVisible runs before selectionChanged, so the listener sees the clamped index and
        // the row already scrolled into view.
        scrollTick = 0;
        selectedIndex = index;
        ensureVisible();
        selectionChanged();
    }

    public void moveCursor(int length, boolean wrap) {
        int count = getLineCount();
        // With no rows, the selection stays where it is.
        if (count == 0) {
            return;
        }
        int index = selectedIndex + length;
        // For example, with 5 rows, selection 0 and length -1 the index is -1: it becomes 4 with
        // wrap and 0 without; handleKey wraps only on a press, so a held key stops at either end.
        if (index < 0) {
            index = wrap ? count - 1 : 0;
        } else if (index >= count) {
            index = wrap ? 0 : count - 1;
        }
        setSelected(index);
    }

    protected void beginMove() {
        resetScroll();
    }

    protected void selectionChanged() {
        if (canvasListener != null) {
            canvasListener.onSelectionChanged(this);
        }
        repaint();
    }

    protected void resetScroll() {
        scrollTick = 0;
    }

    /** Keeps the selection inside the rows and scrolls it into view. */
    protected void ensureVisible() {
        selectedIndex = Math.max(0, Math.min(selectedIndex, getLineCount() - 1));
        scrollToLine(selectedIndex);
    }

    public void scrollToLine(int row) {
        // Scrolling up jumps straight to the row; scrolling down advances one row at a time until
        // the row fits, and each check sums the heights from topRow.
        if (row < topRow) {
            topRow = Math.max(0, row);
        }
        while (topRow < row && !isRowVisible(row)) {
            topRow++;
        }
        repaint();
    }

    public boolean isRowVisible(int row) {
        // A row counts as visible only when it lies between topRow and the last row and its bottom
        // fits within the content height.
        if (row < topRow || row >= getLineCount()) {
            return false;
        }
        int height = 0;
        for (int i = topRow; i <= row; i++) {
            height += rowHeight(i);
        }
        return height <= getContentHeight();
    }

    public int getVisibleRows() {
        int rows = 0;
        int height = 0;
        for (int i = topRow, count = getLineCount(); i < count; i++) {
            height += rowHeight(i);
            // Counting stops at the first row that does not fit whole; the result is at least 1,
            // so a row taller than the view still counts as one.
            if (height > getContentHeight()) {
                break;
            }
            rows++;
        }
        return Math.max(1, rows);
    }

    public void initLayout() {
        topRow = 0;
        selectedIndex = 0;
        updateLayout();
    }

    /** Keeps the first shown row inside the rows, filling the screen up to the last row. */
    public void updateLayout() {
        int count = getLineCount();
        // With no rows, min gives -1 and max then gives 0.
        topRow = Math.max(0, Math.min(topRow, count - 1));
        int height = 0;
        for (int i = topRow; i < count; i++) {
            height += rowHeight(i);
        }
        // Pulls earlier rows in while they fit, so the view never ends in empty space above the
        // last row. With content 100, ten 20-pixel rows and topRow 8, rows 7, 6 and 5 are added to
        // reach 100, and topRow stops at 5.
        while (topRow > 0 && height + rowHeight(topRow - 1) <= getContentHeight()) {
            height += rowHeight(--topRow);
        }
    }

    public void updateScrollBar() {
        // The count is at least 1 so the divisions below never divide by zero.
        int count = Math.max(1, getLineCount());
        int content = getContentHeight();
        // For example, 200 pixels of content, 40 rows, topRow 10 and 10 visible rows give a thumb
        // at 50 that is 50 long; the thumb is never shorter than 4.
        scrollTop = content * topRow / count;
        scrollSize = Math.max(4, content * getVisibleRows() / count);
    }

    /** The row painted at y, or -1. */
    private int rowAt(int y) {
        // Points on the caption or the soft-key bar hit no row; otherwise the rows are walked from
        // topRow, adding their heights.
        int top = getCaptionHeight();
        if (y < top || y >= top + getContentHeight()) {
            return -1;
        }
        for (int i = topRow, count = getLineCount(); i < count; i++) {
            top += rowHeight(i);
            if (y < top) {
                return i;
            }
        }
        return -1;
    }

    // ---- painting ----

    /** Paints the screen; the other threads that change a screen's rows hold its lock too. */
    public synchronized void paint(Graphics g) {
        // Layout runs here, on the painting thread, instead of in each call that changes the rows.
        if (layoutDirty) {
            layoutDirty = false;
            updateLayout();
        }
        int width = getWidth();
        int height = getHeight();
        g.setColor(bgColor);
        g.fillRect(0, 0, width, height);
        int caption = getCaptionHeight();
        int bottom = caption + getContentHeight();
        // The clip keeps a partly shown last row from drawing over the soft-key bar.
        g.setClip(0, caption, width, bottom - caption);
        int y = caption;
        // Rows are painted until y passes the bottom, so the last row can be cut off by the clip.
        for (int i = topRow, count = getLineCount(); i < count && y < bottom; i++) {
            paintItem(g, i, y, isSameGroup(i) ? 1 : 0);
            y += rowHeight(i);
        }
        g.setClip(0, 0, width, height);
        updateScrollBar();
        // The scroll bar appears only when the rows do not all fit.
        if (getLineCount() > getVisibleRows()) {
            g.setColor(trackColor);
            g.fillRect(width - SCROLL_WIDTH, caption, SCROLL_WIDTH, bottom - caption);
            g.setColor(scrollColor);
            g.fillRect(width - SCROLL_WIDTH, caption + scrollTop, SCROLL_WIDTH, scrollSize);
        }
        if (title != null) {
            g.setColor(captionColor);
            g.fillRect(0, 0, width, caption);
            g.setColor(lineColor);
            g.drawLine(0, caption - 1, width, caption - 1);
            int x = padding;
            if (captionIcon != null) {
                // The icon is given the caption's vertical middle, and the text starts 2 pixels
                // after its width.
                captionIcon.paint(g, x, caption / 2);
                x += captionIcon.getWidth() + 2;
            }
            g.setColor(captionTextColor);
            // getLeftOffset lets a subclass move the caption text; by default it returns x
            // unchanged.
            Drawing.drawString(g, Drawing.titleFont, title, getLeftOffset(x), 2, Graphics.TOP | Graphics.LEFT);
        }
        paintSoftKeys(g, height - getSoftKeyHeight(), width, getSoftKeyHeight());
        // The base paintInput passes a null label, so nothing is drawn unless a subclass overrides
        // it.
        paintInput(g, 0, getInputY(), 0, 0, 0);
    }

    protected int getLeftOffset(int x) {
        return x;
    }

    /** Paints one row at y, highlighted where hasFocus is not 0. */
    protected void paintItem(Graphics g, int index, int y, int hasFocus) {
        int height = rowHeight(index);
        if (hasFocus != 0) {
            // The highlight spans the inner width, starting at the padding.
            paintHighlight(g, index, y, height, getInnerWidth(), focusColor, focusAlpha, markColor, padding);
        }
        paintRow(g, index, padding, y, padding + getInnerWidth(), y + height, hasFocus);
    }

    /** Paints the row's icon and text as getItemInfo describes them. */
    protected void paintRow(Graphics g, int index, int x, int y, int right, int bottom, int hasFocus) {
        sharedState.reset();
        getItemInfo(index, sharedState);
        x += sharedState.indent;
        if (sharedState.icon != null) {
            // The icon is given the row's vertical middle, and the text follows 2 pixels after its
            // width.
            sharedState.icon.paint(g, x, (y + bottom) / 2);
            x += sharedState.icon.getWidth() + 2;
        }
        if (sharedState.text != null) {
            g.setColor(sharedState.color);
            Drawing.drawString(g, getFont(sharedState.style), sharedState.text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Paints the selection highlight: a shaded bar of the given width from x with a border. */
    protected void paintHighlight(Graphics g, int index, int y, int height, int width, int fill, int alpha,
            int border, int x) {
        // Alpha 0 draws an opaque shaded bar; otherwise the gradient gets 255 - alpha, so alpha 64
        // becomes 191.
        if (alpha == 0) {
            Drawing.fillShadedRect(g, x, y, width, height, fill, -48, 0);
        } else {
            Drawing.fillGradientAlpha(g, x, y, width, height, fill, -48, 0, 255 - alpha);
        }
        g.setColor(border);
        g.drawRect(x, y, width - 1, height - 1);
    }

    public boolean paintSoftKeys(Graphics g, int top, int width, int height) {
        g.setColor(softKeyColor);
        g.fillRect(0, top, width, height);
        g.setColor(softKeyTextColor);
        // Only slots 1 and 2 get labels on the bar.
        Command left = commandAt(1);
        Command right = commandAt(2);
        if (left != null) {
            Drawing.drawString(g, Drawing.defaultFont, left.getLabel(), 2, top + 2, Graphics.TOP | Graphics.LEFT);
        }
        if (right != null) {
            Drawing.drawString(g, Drawing.defaultFont, right.getLabel(), width - 2, top + 2, Graphics.TOP | Graphics.RIGHT);
        }
        return true;
    }

    protected int getInputY() {
        return getHeight();
    }

    /** Paints what the screen shows in the middle of the soft-key bar; a plain screen shows nothing. */
    public boolean paintInput(Graphics g, int mode, int y, int state, int left, int right) {
        return paintInputLabel(g, mode, y, state, left, right, null);
    }

    public boolean paintInputLabel(Graphics g, int mode, int y, int state, int left, int right, String label) {
        if (label == null) {
            return false;
        }
        g.setColor(softKeyTextColor);
        // The label is centred horizontally, with its bottom 2 pixels above y.
        Drawing.drawString(g, Drawing.defaultFont, label, getWidth() / 2, y - 2, Graphics.BOTTOM | Graphics.HCENTER);
        return true;
    }

    // ---- keys and pointer ----

    protected void keyPressed(int keyCode) {
        // A mapped code of 0 means the key is ignored.
        keyCode = KeyStore.map(keyCode, 3);
        if (keyCode != 0) {
            keyAction(keyCode, 3);
        }
    }

    protected void keyRepeated(int keyCode) {
        keyCode = KeyStore.map(keyCode, 1);
        if (keyCode != 0) {
            keyAction(keyCode, 1);
        }
    }

    protected void keyReleased(int keyCode) {
        // A release is mapped with type 3, like a press, and goes only to the listener, never to
        // handleKey.
        keyCode = KeyStore.map(keyCode, 3);
        if (keyCode != 0) {
            fireEvent(keyCode, 2, Drawing.keyToAction(keyCode, false));
        }
    }

    public void keyAction(int keyCode, int type) {
        // handleKey runs first, then the listener hears the event whether or not handleKey took
        // it.
        int action = Drawing.keyToAction(keyCode, false);
        handleKey(keyCode, type, action);
        fireEvent(keyCode, type, action);
    }

    /** Hands a key event to the listener. */
    protected void fireEvent(int keyCode, int type, int action) {
        if (canvasListener != null) {
            canvasListener.onKeyEvent(this, keyCode, type, action);
        }
    }

    /** Moves the selection, fires the selected row and runs the soft-key commands. */
    protected boolean handleKey(int keyCode, int type, int action) {
        switch (action) {
            case UP:
                // Wrapping only on a press lets a repeating key stop at the first or last row
                // instead of cycling.
                moveCursor(-rowStep, type == 3);
                return true;
            case DOWN:
                moveCursor(rowStep, type == 3);
                return true;
            case FIRE:
                if (type == 3) {
                    activateSelected();
                }
                return true;
            // The left and right soft-key actions, which pointerPressed also produces; on a press
            // they run the command in slot 1 or slot 2.
            case 0x100000:
            case 0x100001:
                if (type == 3) {
                    handleCommand(commandAt(action == 0x100000 ? 1 : 2));
                }
                return true;
            default:
                return false;
        }
    }

    protected boolean activateSelected() {
        // The base dispatchAction ignores the object that createAction builds and calls only
        // onFire.
        return dispatchAction(createAction(4));
    }

    protected Object createAction(int code) {
        return new Integer(code);
    }

    /** Tells the listener that the selected row was fired. */
    protected boolean dispatchAction(Object action) {
        if (canvasListener == null) {
            return false;
        }
        canvasListener.onFire(this);
        return true;
    }

    /**
     * The pointer on the selected row, x from the row's left; false when the screen handled it,
     * true to leave it to the default handling.
     */
    public boolean onDrag(int row, int x, int width) {
        return true;
    }

    protected void pointerPressed(int x, int y) {
        // A tap on the soft-key bar acts as the soft key for its half: on a 240-pixel screen, x =
        // 100 gives the left key.
        if (y >= getHeight() - getSoftKeyHeight()) {
            handleKey(0, 3, x < getWidth() / 2 ? 0x100000 : 0x100001);
            return;
        }
        int row = rowAt(y);
        // A first tap on another row only selects it; a tap on the selected row goes to onDrag
        // with x measured from the padding, and fires the row when onDrag returns true, as the
        // default does.
        if (row < 0) {
            return;
        } else if (row != selectedIndex) {
            setSelected(row);
        } else if (onDrag(row, x - padding, getInnerWidth())) {
            activateSelected();
        }
    }

    protected void pointerDragged(int x, int y) {
        int row = rowAt(y);
        // Dragging over the selected row passes the position to onDrag, dragging onto another row
        // selects it, and dragging off the rows does nothing.
        if (row == selectedIndex) {
            onDrag(row, x - padding, getInnerWidth());
        } else if (row >= 0) {
            setSelected(row);
        }
    }

    protected void pointerReleased(int x, int y) {
    }

    public boolean isBusy() {
        return isShown();
    }

    protected void showNotify() {
        onShow();
    }

    protected void hideNotify() {
        onHide();
    }

    protected void sizeChanged(int width, int height) {
        // Dropping the shared canvas makes getDisplayCanvas build one at the new size.
        displayCanvas = null;
        onResize();
    }

    protected void onShow() {
        // Layout is redone on the next paint, because rows may have changed while the screen was
        // hidden.
        layoutDirty = true;
    }

    protected void onHide() {
    }

    protected void onResize() {
        refresh();
    }
}
