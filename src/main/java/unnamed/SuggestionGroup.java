package unnamed;

/**
 * A row of the on-screen keyboard: its keys from the left edge x.
 */
final class SuggestionGroup {
    /**
     * This offset centres the row with half the pixels that equal key widths leave over.
     */
    int x;
    final Suggestion[] keys;

    /** A row of the keys named in labels, separated by spaces. */
    SuggestionGroup(String labels) {
        String[] names = ByteCodec.split(labels, ' ');
        keys = new Suggestion[names.length];
        for (int i = 0; i < names.length; i++) {
            keys[i] = new Suggestion(names[i]);
        }
    }
}
