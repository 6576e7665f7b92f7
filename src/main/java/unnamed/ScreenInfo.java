package unnamed;

/**
 * The size of the phone's screen, as the full-screen display canvas reports it.
 */
final class ScreenInfo {
    private ScreenInfo() {
    }

    static int getWidth() {
        // The size is asked each time rather than kept, so a changed canvas size is seen.
        return ChatCanvas.getDisplayCanvas().getWidth();
    }

    static int getHeight() {
        return ChatCanvas.getDisplayCanvas().getHeight();
    }
}
