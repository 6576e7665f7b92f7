/*
 * Paints one text-field row of a form: the icon and label in the top half, and the text inside a
 * bordered box in the bottom half.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The row of a form's text field: its icon, its label above and its text in a box below.
 */
final class FieldState extends Glyph {
    final Glyph icon;
    final String label;
    private final String text;

    FieldState(Glyph icon, String label, String text, int width, int height) {
        super(null, 0, width, height);
        this.icon = icon;
        this.label = label;
        this.text = text;
    }

    public void paintIcon(Graphics g, int x, int y) {
        // For a height of 40, line is 20: the icon centres at y+10, and the box starts at y+20 and
        // is 18 high.
        int line = height / 2;
        icon.paint(g, x, y + line / 2);
        int left = x + icon.getWidth() + 2;
        g.setColor(Drawing.colors[1]);
        Drawing.drawString(g, Drawing.defaultFont, label, left, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(Drawing.colors[0]);
        // The box runs from after the icon to 2 pixels short of the row's right edge.
        g.fillRect(left, y + line, width - left + x - 2, line - 2);
        g.setColor(Drawing.colors[6]);
        g.drawRect(left, y + line, width - left + x - 2, line - 2);
        g.setColor(Drawing.colors[1]);
        Drawing.drawString(g, Drawing.defaultFont, text, left + 2, y + line + 1, Graphics.TOP | Graphics.LEFT);
    }
}
