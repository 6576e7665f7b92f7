package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One line of a TextArea: its segments, the group it belongs to and the mark that ended it ('\n'
 * for a hard break, 0 for a wrap).
 */
public final class TextLine {
    final Vector segments = new Vector();
    /**
     * The value stays -1 until the line is given a group.
     */
    int group = -1;
    char mark;

    void addSegment(TextSegment segment) {
        segments.addElement(segment);
    }

    TextSegment getSegment(int index) {
        return (TextSegment) segments.elementAt(index);
    }

    void appendText(StringBuffer buffer) {
        for (int i = 0; i < segments.size(); i++) {
            String text = getSegment(i).text;
            if (text != null) {
                // Picture and control segments may have no text and add nothing.
                buffer.append(text);
            }
        }
    }

    int getWidth(TextFont[] fonts) {
        int width = 0;
        for (int i = segments.size() - 1; i >= 0; i--) {
            width += getSegment(i).getWidth(fonts);
        }
        return width;
    }

    int getHeight(TextFont[] fonts) {
        // The height is at least that of fonts[0], so an empty line keeps a row's height.
        int height = fonts[0].getHeight();
        for (int i = segments.size() - 1; i >= 0; i--) {
            TextSegment segment = getSegment(i);
            height = Math.max(height, segment.icon != null ? segment.icon.getIconHeight() : segment.getFont(fonts).getHeight());
        }
        return height;
    }

    /** Paints the segments left to right from x, on the row whose top is y. */
    void paint(int x, int y, Graphics g, TextFont[] fonts, TextArea view) {
        int height = getHeight(fonts);
        for (int i = 0; i < segments.size(); i++) {
            TextSegment segment = getSegment(i);
            if (segment.icon != null) {
                // Pictures get the middle of the row as y, and text gets its top plus one.
                segment.icon.paint(g, x, y + 1 + height / 2);
            } else if (segment.control == null) {
                // Only the low 24 bits are used as the colour, since the top byte is the font
                // style.
                g.setColor(segment.attributes & 0x00ffffff);
                Drawing.drawString(g, segment.getFont(fonts), segment.text, x, y + 1, Graphics.TOP | Graphics.LEFT);
            }
            // Controls are not painted here but still take their width.
            x += segment.getWidth(fonts);
        }
    }
}
