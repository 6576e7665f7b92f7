package unnamed;

/**
 * The metrics of a fixed-width bitmap font.
 */
final class CharMetrics {
    int width;

    int charWidth(char c) {
        // Fixed width: every char measures the same, and 0 until width is set.
        return width;
    }
}
