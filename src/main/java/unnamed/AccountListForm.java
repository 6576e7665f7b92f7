package unnamed;

/**
 * A request to a contact: its kind, the contact and its text. The flag that asks for an answer
 * has no effect: the other account shows every request alike.
 */
final class AccountListForm {
    final int kind;
    final ClientEntry contact;
    final String text;

    AccountListForm(int kind, ClientEntry contact, boolean reply, String text) {
        this.kind = kind;
        this.contact = contact;
        // Null text becomes "", so ActionTask always writes a valid protocol string.
        this.text = text == null ? "" : text;
    }
}
