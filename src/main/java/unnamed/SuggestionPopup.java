package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The on-screen keyboard of a touch screen, shown under the inline editor: the letter rows of
 * the layout ("ru", "en" or the symbols), then the two service rows (keyStates), laid out upward
 * from the bottom of the screen. shiftState is 0 off, 2 for the next letter, 1 locked.
 */
final class SuggestionPopup {
    static String language = "ru";
    private static final String[] RU = {
        "\u0439 \u0446 \u0443 \u043a \u0435 \u043d \u0433 \u0448 \u0449 \u0437 \u0445",
        "\u0444 \u044b \u0432 \u0430 \u043f \u0440 \u043e \u043b \u0434 \u0436 \u044d",
        "\u044f \u0447 \u0441 \u043c \u0438 \u0442 \u044c \u0431 \u044e \u044a"};
    private static final String[] EN = {"q w e r t y u i o p", "a s d f g h j k l", "z x c v b n m"};
    private static final String[] SYMBOLS = {"1 2 3 4 5 6 7 8 9 0", ". , ? ! ' \" - ( )", "@ / : ; + = * # %"};

    final TextInput input;
    final SuggestionGroup[] keyStates = {new SuggestionGroup("LFT <- MDL -> RGT BKSP"),
        new SuggestionGroup("SHT 123 lng :) SPC ETR")};
    SuggestionGroup[] currentLayout;
    final SuggestionGroup[] symbolLayout = rows(SYMBOLS);
    SuggestionGroup[] groups;
    int rowHeight;
    int height;
    byte shiftState;
    /** The letter or service key held down, released by PopupTask. */
    Suggestion pressedKey;
    final KeyPreview preview = new KeyPreview();

    SuggestionPopup(TextInput input) {
        this.input = input;
        setLanguage(language);
        // The shift starts on for the first letter when the field is empty.
        onCharTyped(' ', input.text.length() == 0);
    }

    private static SuggestionGroup[] rows(String[] labels) {
        SuggestionGroup[] rows = new SuggestionGroup[labels.length];
        for (int i = 0; i < labels.length; i++) {
            rows[i] = new SuggestionGroup(labels[i]);
        }
        return rows;
    }

    void setLanguage(String name) {
        // Any name but "ru" gives the English layout.
        setLayout((byte) (name.equals("ru") ? 0 : 1));
    }

    /** Shows layout 0 (ru), 1 (en) or 2 (symbols). */
    void setLayout(byte layout) {
        // The symbol rows are built once and kept, while letter rows are rebuilt on each switch.
        currentLayout = layout == 2 ? symbolLayout : rows(layout == 0 ? RU : EN);
        // Letter rows come first and the two service rows last, so the service rows are at the
        // bottom.
        groups = new SuggestionGroup[currentLayout.length + keyStates.length];
        System.arraycopy(currentLayout, 0, groups, 0, currentLayout.length);
        System.arraycopy(keyStates, 0, groups, currentLayout.length, keyStates.length);
        update();
    }

    /** Lays the rows out over the screen's width, each key of a row as wide as the others. */
    void update() {
        // Each row has 8 pixels of padding, and the keyboard grows with the number of rows.
        rowHeight = Drawing.font.getHeight() + 8;
        height = rowHeight * groups.length;
        int width = ScreenInfo.getWidth();
        for (int i = 0; i < groups.length; i++) {
            Suggestion[] keys = groups[i].keys;
            for (int k = 0; k < keys.length; k++) {
                keys[k].width = width / keys.length;
            }
            // With width 240 and 9 keys, each key is 26 wide and the row starts at (240 - 234) / 2
            // = 3.
            groups[i].x = (width - keys.length * (width / keys.length)) / 2;
        }
        input.canvas.repaintEditor();
    }

    static boolean hitTest(int pointX, int pointY, int x, int width, int y, int height) {
        // The x range leaves out the right edge, while the y range takes in the bottom one.
        return pointX >= x && pointX < x + width && pointY >= y && pointY <= y + height;
    }

    static void setKeyState(String label, SuggestionGroup row, boolean pressed) {
        for (int i = 0; i < row.keys.length; i++) {
            // Every key with this label is set, not only the first.
            if (row.keys[i].label.equals(label)) {
                row.keys[i].pressed = pressed;
            }
        }
    }

    String applyShift(String value) {
        // Both shift states, for the next letter and locked, give upper case.
        return shiftState != 0 ? TextCodec.upper(value) : value;
    }

    /**
     * After a space or a deletion: an empty field, or a space after the end of a sentence, shifts
     * the next letter unless the shift is locked.
     */
    void onCharTyped(char c, boolean empty) {
        String text = input.getText();
        // Here && binds before ||. charAt(length - 2) is the character before the space just
        // typed, so a one-character field never starts a sentence.
        boolean sentence = empty || c == ' ' && text.length() > 1 && TextInput.isSentenceEnd(text.charAt(text.length() - 2));
        // A locked shift stays on whatever is typed.
        if (shiftState != 1) {
            shiftState = (byte) (sentence ? 2 : 0);
            setKeyState("SHT", keyStates[1], sentence);
        }
    }

    void paint(Graphics g) {
        int screenWidth = ScreenInfo.getWidth();
        // The keyboard is drawn upward from the bottom of the screen.
        int y = ScreenInfo.getHeight() - height;
        g.setColor(Drawing.colors[11]);
        g.fillRect(0, y, screenWidth, height);
        for (int i = 0; i < groups.length; i++, y += rowHeight) {
            int x = groups[i].x;
            for (int k = 0; k < groups[i].keys.length; k++) {
                Suggestion key = groups[i].keys[k];
                g.setColor(key.pressed ? Drawing.colors[5] : Drawing.colors[0]);
                // A one-pixel gap is left around each key.
                g.fillRect(x + 1, y + 1, key.width - 2, rowHeight - 2);
                g.setColor(Drawing.colors[12]);
                // Only one-character labels follow the shift, while names such as SHT or SPC stay
                // as they are.
                Drawing.drawString(g, Drawing.font, key.label.length() == 1 ? applyShift(key.label) : key.label,
                        x + key.width / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
                x += key.width;
            }
        }
        // The preview is drawn last so it covers the keys under it.
        if (preview.key != null) {
            g.setColor(Drawing.colors[0]);
            g.fillRect(preview.x, preview.y, preview.width, preview.height);
            g.setColor(Drawing.colors[6]);
            g.drawRect(preview.x, preview.y, preview.width, preview.height);
            Drawing.drawString(g, Drawing.titleFont, applyShift(preview.key.label), preview.x + preview.width / 2,
                    preview.y + 2, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
