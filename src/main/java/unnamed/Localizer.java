package unnamed;

/**
 * Texts stand as numeric keys ("84", "301"); no language file ships, so a key is shown as itself.
 */
final class Localizer {
    private Localizer() {
    }

    static String localize(String key) {
        // Every key comes back unchanged, so texts show as their numbers.
        return key;
    }
}
