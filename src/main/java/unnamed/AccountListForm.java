package unnamed;

/**
 * A request to a contact: its kind, the contact, whether an answer is asked for, and its text.
 */
final class AccountListForm {
    final int kind;
    final ClientEntry contact;
    final boolean reply;
    final String text;

    AccountListForm(int kind, ClientEntry contact, boolean reply, String text) {
        this.kind = kind;
        this.contact = contact;
        this.reply = reply;
        this.text = text == null ? "" : text;
    }
}
