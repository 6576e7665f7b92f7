package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An icon: a region of an image, or whatever a subclass paints in its width and height.
 */
public class Glyph {
    private final Image image;
    private final int offset;
    int width;
    int height;

    /**
     * For subclasses that paint by themselves; width and height stay 0 until they set them.
     */
    Glyph() {
        image = null;
        offset = 0;
    }

    Glyph(Image image) {
        // A null image gives a 0 by 0 glyph that paints nothing.
        this(image, 0, image == null ? 0 : image.getWidth(), image == null ? 0 : image.getHeight());
    }

    /** The square of the given size at offset in an icon strip. */
    Glyph(Image image, int offset, int width, int height) {
        this.image = image;
        this.offset = offset;
        this.width = width;
        this.height = height;
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }

    public void paintIcon(Graphics g, int x, int y) {
        if (image != null) {
            // The region from offset to offset + width must lie within the image.
            g.drawRegion(image, offset, 0, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    final int getWidth() {
        // Goes through getIconWidth, so subclasses that override it are measured right.
        return getIconWidth();
    }

    /** Paints the icon at x, centred on the line y. */
    final void paint(Graphics g, int x, int centerY) {
        // An icon 16 high centred on y 40 is drawn from y 32.
        paintIcon(g, x, centerY - getIconHeight() / 2);
    }
}
