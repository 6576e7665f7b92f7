package unnamed;

/**
 * Sends a request of the given kind to a contact (chat menu item 106).
 */
final class ContactSearch {
    private final int kind;
    private final ClientEntry contact;

    ContactSearch(int kind, ClientEntry contact) {
        this.kind = kind;
        this.contact = contact;
    }

    void start(String text) {
        // Each call sends one request carrying the given text.
        ActionTask.send(new AccountListForm(kind, contact, true, text));
    }
}
