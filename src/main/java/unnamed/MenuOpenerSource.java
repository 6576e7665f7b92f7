package unnamed;

/**
 * The texts stored by copy, for the text list of the chat.
 */
final class MenuOpenerSource {
    private MenuOpenerSource() {
    }

    static String[] getItems() {
        String[] items = new String[NoteStorage.stored.size()];
        // The array is a copy taken now; texts stored later are not in it.
        NoteStorage.stored.copyInto(items);
        return items;
    }
}
