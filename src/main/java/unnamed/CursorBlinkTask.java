package unnamed;

import java.util.TimerTask;

/**
 * Blinks the caret of the inline editor.
 */
final class CursorBlinkTask extends TimerTask {
    private final TextInput input;

    CursorBlinkTask(TextInput input) {
        this.input = input;
    }

    public void run() {
        // Each run flips the caret, so one blink takes two runs.
        input.cursorVisible = !input.cursorVisible;
        input.canvas.repaintEditor();
    }
}
