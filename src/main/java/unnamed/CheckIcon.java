/*
 * Paints a square glyph from two filled rectangles: an outer one of side height in colour 0, then
 * an inner one inset two pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckIcon extends Glyph {
    public final int getIconWidth() {
        return width;
    }

    public final int getIconHeight() {
        return height;
    }

    public final void paintIcon(Graphics g, int x, int y) {
        // E.g. height 12 at (10,10) fills 12 by 12 from (10,10), then 8 by 8 from (12,12).
        Drawing.fillShadedRect(g, x, y, height, height, Drawing.getColor(0), 16, -32);
        Drawing.fillShadedRect(g, x + 2, y + 2, height - 4, height - 4, 0, 0, -64);
    }
}
