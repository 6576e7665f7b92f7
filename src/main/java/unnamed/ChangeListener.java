package unnamed;

/**
 * Hears each change of a form's items: the gauge, text field, choice group or option that changed.
 */
interface ChangeListener {
    /**
     * Called with the item itself as Object; the listener casts it to the kind it expects.
     */
    void onChange(Object item);
}
