package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import jimm.Jimm;

/**
 * An error or a notice for the user: a text key, a detail code and whether it is an error. send
 * shows it; log notes an error that is only written to the console.
 */
final class ErrorLog extends Exception {
    final int code;
    final int detail;
    final boolean error;

    ErrorLog(int code, int detail, boolean error) {
        // The message is the text of code, plus the detail in brackets when it is not 0. Code 22
        // with detail 1 gives "22 (1)".
        super(Localizer.localize(String.valueOf(code)) + (detail != 0 ? " (" + detail + ")" : ""));
        this.code = code;
        this.detail = detail;
        this.error = error;
    }

    static void send(ErrorLog e) {
        System.out.println("ErrorLog: " + e.getMessage());
        Alert alert = new Alert(null, e.getMessage(), null, e.error ? AlertType.ERROR : AlertType.INFO);
        // The alert closes itself after 2 seconds.
        alert.setTimeout(2000);
        Jimm.setDisplay(alert);
    }

    static void log() {
        System.out.println("ErrorLog: an operation failed");
    }
}
