package unnamed;

/**
 * A key of the on-screen keyboard: its label, its width and whether it is drawn pressed.
 */
final class Suggestion {
    final String label;
    /**
     * The width is set by SuggestionPopup.update and stays 0 until the first layout.
     */
    int width;
    boolean pressed;

    Suggestion(String label) {
        this.label = label;
    }
}
