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

    public void run() {
        if (popup.suggestions != null) {
            popup.suggestions.pressed = false;
            popup.suggestions = null;
        }
        popup.preview.key = null;
        popup.input.canvas.hideEditor();
    }
}
