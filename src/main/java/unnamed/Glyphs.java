package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A strip of square icons in one image, as high as each icon is wide.
 */
final class Glyphs {
    private final Image image;

    private Glyphs(Image image) {
        this.image = image;
    }

    /** Loads the strip from a resource; a missing resource gives a strip of empty icons. */
    static Glyphs load(String name) {
        try {
            // The leading "/" loads the resource from the root of the jar.
            return new Glyphs(Image.createImage("/" + name));
        } catch (java.io.IOException e) {
            return new Glyphs(null);
        }
    }

    Glyph get(int index) {
        int size = getHeight();
        // Icon i starts at x = i * size. With 16-pixel icons, index 3 starts at 48. With no image,
        // every icon has size 0.
        return new Glyph(image, index * size, size, size);
    }

    int getWidth() {
        return getHeight();
    }

    int getHeight() {
        return image == null ? 0 : image.getHeight();
    }
}
