package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A font of the screens. font is a MIDP Font; where isCustom is set it is the CharMetrics of a
 * bitmap font instead, which the screens measure character by character.
 */
final class TextFont {
    final Object font;
    final boolean isCustom;

    TextFont(Font font) {
        this.font = font;
        this.isCustom = false;
    }

    Font getFont() {
        // The cast holds only while isCustom is false, which the one constructor always makes it.
        return (Font) font;
    }

    int getHeight() {
        return getFont().getHeight();
    }

    int stringWidth(String text) {
        return getFont().stringWidth(text);
    }
}
