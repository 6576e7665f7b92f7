package unnamed;

/**
 * The enlarged copy of the touched key of the on-screen keyboard: the key and where it is drawn.
 */
final class KeyPreview {
    Suggestion key;
    int x;
    int y;
    int width;
    int height;
}
