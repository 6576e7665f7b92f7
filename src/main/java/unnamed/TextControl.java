package unnamed;

/**
 * A widget placed in a line of a TextArea, taking its width there.
 */
interface TextControl {
    /**
     * These are the pixels the control takes in its line, used as its segment's width.
     */
    int getWidth();
}
