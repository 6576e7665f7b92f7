package unnamed;

/**
 * A piece of one line of a TextArea: text, a picture or a control. attributes hold the colour in
 * the low 24 bits and the font style in the top 8.
 */
final class TextSegment {
    String text;
    int attributes;
    Glyph icon;
    TextControl control;

    void setColor(int color) {
        // The style byte is kept, e.g. 0x01000000 with colour 0xff0000 gives 0x01ff0000.
        attributes = (attributes & 0xff000000) | (color & 0x00ffffff);
    }

    TextFont getFont(TextFont[] fonts) {
        // The >>> shift keeps a style of 128 or more from going negative, and the modulo makes
        // every style pick an existing font.
        return fonts[(attributes >>> 24) % fonts.length];
    }

    int getWidth(TextFont[] fonts) {
        if (icon != null) {
            return icon.getWidth();
        } else if (control != null) {
            return control.getWidth();
        }
        return getFont(fonts).stringWidth(text);
    }
}
