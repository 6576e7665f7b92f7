/*
 * Drops a key code and that code plus 1000 from the owner's key table, undoing AddKeyListener,
 * then saves the table.
 */
package unnamed;

final class RemoveKeyListener implements KeyCallback {
    private final KeyStore owner;

    RemoveKeyListener(KeyStore store) {
        owner = store;
    }


    public final void onKey(int keyCode) {
        KeyStore.keysOf(owner).remove(new Integer(keyCode));
        KeyStore.keysOf(owner).remove(new Integer(keyCode + 1000));
        KeyStore.saveKeys(owner);
    }
}
