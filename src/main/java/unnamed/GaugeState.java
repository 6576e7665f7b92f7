package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The row of a form's gauge: its label above and a bar filled to value of max below.
 */
final class GaugeState extends Glyph {
    final String label;
    int value;
    private final int max;

    GaugeState(int width, int height, int value, int max, String label) {
        super(null, 0, width, height);
        this.value = value;
        this.max = max;
        this.label = label;
    }

    /** Sets the value from a position of 0..10000 along the bar, kept within 0..max. */
    void update(int position) {
        // Rounds to the nearest step: position 2500 with max 10 gives (25000 + 5000) / 10000 = 3.
        value = Math.max(0, Math.min(max, (position * max + 5000) / 10000));
    }

    public void paintIcon(Graphics g, int x, int y) {
        int line = height / 2;
        g.setColor(Drawing.colors[1]);
        Drawing.drawString(g, Drawing.defaultFont, label + " " + value + "/" + max, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(Drawing.colors[14]);
        g.fillRect(x, y + line, width - 2, line - 2);
        g.setColor(Drawing.colors[13]);
        // A max of 0 draws an empty bar instead of dividing by zero.
        g.fillRect(x, y + line, max == 0 ? 0 : (width - 2) * value / max, line - 2);
    }
}
