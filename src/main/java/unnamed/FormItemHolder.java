/*
 * Carries what ItemForm needs for one tree row: the backing item, the row text, a state glyph, an
 * optional icon and a choice index.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class FormItemHolder {
    Object item;
    Glyph state;
    Glyph icon;
    int index;
    String text;

    FormItemHolder(Object item, String text, int index, Image icon, Glyph state) {
        this.item = item;
        this.index = index;
        this.icon = new Glyph(icon);
        this.state = state;
        this.text = text;
    }

    private FormItemHolder(Object item, String text, Glyph state) {
        this.item = item;
        this.state = state;
        // -1 marks a row not bound to one choice, such as a group header.
        index = -1;
        this.text = text;
    }

    FormItemHolder(ItemForm form, Object item, String text, Glyph state) {
        this(item, text, state);
    }
}
