/*
 * Stores a pressed key code and that code plus 1000 in the owner's key table, both mapped to 0,
 * then saves the table.
 */
package unnamed;

final class AddKeyListener implements KeyCallback {
    private final KeyStore owner;

    AddKeyListener(KeyStore store) {
        owner = store;
    }


    public final void onKey(int keyCode) {
        KeyStore.keysOf(owner).put(new Integer(keyCode), new Integer(0));
        KeyStore.keysOf(owner).put(new Integer(keyCode + 1000), new Integer(0));
        KeyStore.saveKeys(owner);
    }
}
