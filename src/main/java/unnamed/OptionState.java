package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The row of an option slider: its label above and "< option >" below.
 */
final class OptionState extends Glyph {
    private final OptionItem item;

    OptionState(OptionItem item, int width, int height) {
        super(null, 0, width, height);
        this.item = item;
    }

    /** Selects the next option, or the previous one, wrapping at the ends. */
    void step(boolean forward) {
        int count = item.options.length;
        // Adding count - 1 steps back without going negative, e.g. with 3 options 0 goes to 2.
        item.selected = (item.selected + (forward ? 1 : count - 1)) % count;
    }

    public void paintIcon(Graphics g, int x, int y) {
        g.setColor(Drawing.colors[1]);
        Drawing.drawString(g, Drawing.defaultFont, item.label, x, y, Graphics.TOP | Graphics.LEFT);
        // The label sits at the top left and the option is centred on the lower half.
        Drawing.drawString(g, Drawing.defaultFont, "< " + item.options[item.selected] + " >", x + width / 2, y + height / 2,
                Graphics.TOP | Graphics.HCENTER);
    }
}
