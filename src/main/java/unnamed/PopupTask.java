package unnamed;

import java.util.TimerTask;

/**
 * Releases the touched key of the on-screen keyboard and hides its preview.
 */
final class PopupTask extends TimerTask {
    private final SuggestionPopup popup;

    PopupTask(SuggestionPopup popup) {
        this.popup = popup;
    }

    /**
     * This runs on the Timer's thread, only clearing the key state and asking the editor to
     * repaint.
     */
    public void run() {
        if (popup.pressedKey != null) {
            popup.pressedKey.pressed = false;
            popup.pressedKey = null;
        }
        popup.preview.key = null;
        popup.input.canvas.repaintEditor();
    }
}
