/*
 * Holds text helpers: case changes, substring replacement, line-break conversion and
 * Cyrillic–Latin transliteration. decode and encode both map null to "", and encode runs decode
 * first so breaks already in "\r\n" form stay single. transliterate and untransliterate work off
 * two parallel tables, in which the Cyrillic letter at each index is spelled by the LATIN entry at
 * the same index.
 */
package unnamed;

/**
 * Text helpers: letter case, replacing, line breaks between the screen ("\n") and the protocol
 * ("\r\n"), and transliteration between Cyrillic and Latin letters.
 */
final class TextCodec {
    private static final String CYRILLIC = "\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
    private static final String[] LATIN = {"a", "b", "v", "g", "d", "e", "yo", "zh", "z", "i", "j", "k", "l", "m",
        "n", "o", "p", "r", "s", "t", "u", "f", "h", "c", "ch", "sh", "sch", "''", "y", "'", "e'", "yu", "ya"};

    static char normalize(char c) {
        return Character.toLowerCase(c);
    }

    static String normalize(String text) {
        return text.toLowerCase();
    }

    static char toUpperCase(char c) {
        return Character.toUpperCase(c);
    }

    static String upper(String text) {
        return text.toUpperCase();
    }

    /**
     * Replaces non-overlapping matches from left to right, e.g. "a\nb" with "\n" to "\n> " gives
     * "a\n> b".
     */
    static String replace(String text, String from, String to) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        for (int i = text.indexOf(from); i >= 0; i = text.indexOf(from, start)) {
            result.append(text.substring(start, i)).append(to);
            start = i + from.length();
        }
        return result.append(text.substring(start)).toString();
    }

    /** Protocol text to screen text; null gives "". */
    static String decode(String text) {
        return text == null ? "" : replace(text, "\r\n", "\n");
    }

    /** Screen text to protocol text; null gives "". */
    static String encode(String text) {
        // Decoding first stops existing "\r\n" from becoming "\r\r\n": "a\r\nb\nc" goes to
        // "a\nb\nc" and then to "a\r\nb\r\nc".
        return text == null ? "" : replace(decode(text), "\n", "\r\n");
    }

    /** Cyrillic letters to Latin ones, e.g. "\u0436\u0443\u043a" to "zhuk". */
    String transliterate(String text) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The index found in CYRILLIC selects the spelling in LATIN, so both tables must keep
            // the same order and length.
            int index = CYRILLIC.indexOf(normalize(c));
            if (index < 0) {
                result.append(c);
            } else if (c == normalize(c)) {
                result.append(LATIN[index]);
            } else {
                // An upper-case letter gets a capitalised spelling, e.g. the capital of "zh" gives
                // "Zh".
                result.append(toUpperCase(LATIN[index].charAt(0))).append(LATIN[index].substring(1));
            }
        }
        return result.toString();
    }

    /** Latin letters back to Cyrillic ones, the longest spelling first, e.g. "zhuk" to "\u0436\u0443\u043a". */
    String untransliterate(String text) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < text.length();) {
            int best = -1;
            for (int j = 0; j < LATIN.length; j++) {
                // The longest spelling wins, so "sch" beats "sh" and "s"; of equal lengths the
                // first in the table is kept.
                if (normalize(text.substring(i)).startsWith(LATIN[j]) && (best < 0 || LATIN[j].length() > LATIN[best].length())) {
                    best = j;
                }
            }
            if (best < 0) {
                // A character that starts no spelling is copied as it is, and the scan moves on by
                // one.
                result.append(text.charAt(i++));
            } else {
                char c = CYRILLIC.charAt(best);
                // Case is taken from the first character alone, so "Zh" and "ZH" both give the
                // capital letter.
                result.append(text.charAt(i) == normalize(text.charAt(i)) ? c : toUpperCase(c));
                i += LATIN[best].length();
            }
        }
        return result.toString();
    }
}
