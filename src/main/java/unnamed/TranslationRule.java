package unnamed;

/**
 * A rule of the chat bot. kind '(' matches a message holding any of the words, '{' one holding
 * all of them, '[' one holding the phrase (words[0]), any other kind every message; ending '?' or
 * '!' also asks the message to end so, '.' asks nothing. answers are the replies to choose from.
 */
final class TranslationRule {
    byte kind;
    byte ending;
    String[] words;
    String[] answers;

    /** Whether the rule answers the text, which is in lower case. */
    boolean matches(String text) {
        // The ending is checked first, so a rule of any kind fails on a wrong ending.
        if (ending != '.' && !text.endsWith(String.valueOf((char) ending))) {
            return false;
        } else if (kind == '[') {
            return text.indexOf(words[0]) >= 0;
        } else if (kind != '(' && kind != '{') {
            return true;
        }
        // Punctuation becomes spaces and the text is padded, so only whole words match, e.g. "hi!"
        // matches "hi" but "his" does not.
        String said = " " + text.replace('.', ' ').replace(',', ' ').replace('?', ' ').replace('!', ' ') + " ";
        for (int i = 0; i < words.length; i++) {
            boolean found = said.indexOf(" " + words[i] + " ") >= 0;
            // Kind '(' returns at the first word found and '{' at the first word missing.
            if (found == (kind == '(')) {
                return found;
            }
        }
        return kind == '{';
    }
}
