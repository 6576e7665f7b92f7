package unnamed;

/**
 * Receives the item chosen in a MenuBuilder.
 */
interface ScreenCallback {
    /**
     * The callback gets the menu and the id of the item chosen in it.
     */
    void runAction(MenuBuilder menu, byte id);
}
