package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Times of messages.
 */
final class MessageBuilderHelper {
    private MessageBuilderHelper() {
    }

    /** Now, in milliseconds, or in seconds where seconds is set. */
    static long currentTime(boolean seconds) {
        long now = System.currentTimeMillis();
        // Seconds are truncated: 1999 ms gives 1.
        return seconds ? now / 1000 : now;
    }

    /** "hh:mm:ss", or "hh:mm" without seconds, in local time or else in GMT. */
    static String formatTime(boolean seconds, boolean local, long time) {
        Calendar calendar = Calendar.getInstance(local ? TimeZone.getDefault() : TimeZone.getTimeZone("GMT"));
        calendar.setTime(new Date(time));
        // HOUR_OF_DAY counts 0..23. 9:05:07 gives "09:05:07", or "09:05" without seconds.
        String text = two(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + two(calendar.get(Calendar.MINUTE));
        return seconds ? text + ":" + two(calendar.get(Calendar.SECOND)) : text;
    }

    private static String two(int value) {
        // Pads a single digit with a leading zero.
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
