package unnamed;

/**
 * Is handed the key that the user presses next.
 */
interface KeyCallback {
    /**
     * keyCode is the code keyPressed received, before any mapping by KeyStore.
     */
    void onKey(int keyCode);
}
