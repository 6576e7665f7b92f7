package unnamed;

/**
 * A form item that picks one of its options, stepped left and right.
 */
final class OptionItem {
    final String label;
    final String[] options;
    /**
     * This is an index into options; 0, the first option, until stepped.
     */
    int selected;

    OptionItem(String label, String[] options) {
        this.label = label;
        this.options = options;
    }
}
