package unnamed;

/**
 * What an adapter tells about one row: its text, colour, font, indent and icons.
 */
final class ItemState {
    String text;
    int color;
    int fontId;
    int style;
    int indent;
    int count;
    boolean showCount;
    Glyph icon;
    Glyph statusIcon;
    Glyph extraIcon;
    Glyph rightIcon;
    Glyph trailingIcon;
    Glyph endIcon;

    void reset() {
        // Called before each row, so no field of the previous row carries over.
        text = null;
        // Read at each reset, so a changed colour table applies to the next row.
        color = Drawing.colors[1];
        fontId = 0;
        style = 0;
        indent = 0;
        count = 0;
        showCount = false;
        icon = null;
        statusIcon = null;
        extraIcon = null;
        rightIcon = null;
        trailingIcon = null;
        endIcon = null;
    }
}
