package unnamed;

/**
 * Reads the number that a text starts with.
 */
final class NumberParser {
    private NumberParser() {
    }

    /** The leading digits of text as a number, e.g. 7 for "07Music"; 0 when there are none. */
    static int parse(String text) {
        int value = 0;
        for (int i = 0; i < text.length() && Character.isDigit(text.charAt(i)); i++) {
            // A leading sign or space gives 0, and "12a3" gives 12.
            value = value * 10 + text.charAt(i) - '0';
        }
        return value;
    }
}
