package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The colour table, the fonts and the painting helpers that all screens share.
 */
final class Drawing {
    /**
     * 0 background, 1 text, 2 chat background, 3 caption, 4 caption text, 5 selection, 6 selection
     * border, 7 selection alpha (0 = opaque), 8 and 9 incoming and outgoing custom text, 10 and 17
     * incoming and outgoing text, 11 soft-key bar, 12 soft-key text, 13 scroll bar, 14 scroll track,
     * 15 group text; the others are spare. buildColorScheme and menu item 114 read and write it.
     */
    static int[] colors = {0xFFFFFF, 0x000000, 0xF0F4FF, 0x20407F, 0xFFFFFF, 0xA0C0FF, 0x20407F,
        0, 0x7F0000, 0x00007F, 0xB00000, 0xD0D8E8, 0x000000, 0x6080C0, 0xE0E0E0, 0x404040, 0x808080,
        0x0000B0, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF,
        0xFFFFFF};
    /** Font styles by row style: plain, bold, italic. */
    static final int[] styles = {Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC};
    /**
     * Not final: another font can be set here, while defaultFont keeps this first one.
     */
    static TextFont font = new TextFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    static final TextFont defaultFont = font;
    static final TextFont titleFont = new TextFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

    private Drawing() {
    }

    static int getColor(int index) {
        return colors[index];
    }

    /** Brightens (delta above 0) or darkens each channel of an RGB colour, clamped to 0..255. */
    private static int shade(int color, int delta) {
        int result = 0;
        // Shifts 0, 8 and 16 walk blue, green and red; the alpha byte is not copied.
        // shade(0x20407F, 0x40) gives 0x6080BF, and 0xFF plus 0x40 clamps to 0xFF.
        for (int shift = 0; shift <= 16; shift += 8) {
            int channel = Math.max(0, Math.min(255, ((color >> shift) & 0xFF) + delta));
            result |= channel << shift;
        }
        return result;
    }

    /** A vertical gradient from color shaded by topDelta at the top to bottomDelta at the bottom. */
    static void fillShadedRect(Graphics g, int x, int y, int width, int height, int color,
            int topDelta, int bottomDelta) {
        for (int row = 0; row < height; row++) {
            // The delta runs linearly from topDelta on the first row to bottomDelta on the last.
            // With height 5 and deltas 0 and 40, the rows get 0, 10, 20, 30, 40. Math.max keeps a
            // one-row rect from dividing by zero.
            g.setColor(shade(color, topDelta + (bottomDelta - topDelta) * row / Math.max(1, height - 1)));
            g.drawLine(x, y + row, x + width - 1, y + row);
        }
    }

    /** The same gradient drawn with the given alpha (255 opaque). */
    static void fillGradientAlpha(Graphics g, int x, int y, int width, int height, int color,
            int topDelta, int bottomDelta, int alpha) {
        // A negative width would fail in new int[width].
        if (width <= 0) {
            return;
        }
        int[] line = new int[width];
        for (int row = 0; row < height; row++) {
            // alpha must be 0..255 to fit the top byte; the one line buffer is refilled for every
            // row.
            int argb = (alpha << 24) | shade(color, topDelta + (bottomDelta - topDelta) * row / Math.max(1, height - 1));
            for (int i = 0; i < width; i++) {
                line[i] = argb;
            }
            g.drawRGB(line, 0, width, x, y + row, width, 1, true);
        }
    }

    static void drawString(Graphics g, TextFont font, String text, int x, int y, int anchor) {
        g.setFont(font.getFont());
        g.drawString(text, x, y, anchor);
    }

    /**
     * The action of a key: the left and right soft keys give 0x100000 and 0x100001, other keys their
     * game action. While typing (typing true) the digit, star and pound keys give no action.
     */
    static int keyToAction(int keyCode, boolean typing) {
        if (keyCode == -6) {
            return 0x100000;
        } else if (keyCode == -7) {
            return 0x100001;
        } else if (typing && (keyCode >= '0' && keyCode <= '9' || keyCode == '*' || keyCode == '#')) {
            return 0;
        }
        try {
            return ChatCanvas.getDisplayCanvas().getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
