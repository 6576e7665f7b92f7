package unnamed;

/**
 * The icons of a form's choice-group header: 0 closed, 1 open.
 */
final class ItemStates {
    /**
     * Loaded once, when the class is first used.
     */
    static final Glyphs groupIcons = Glyphs.load("groups.png");

    private ItemStates() {
    }
}
