package unnamed;

/**
 * A message for the chat bot to answer: its text and the contact who sent it.
 */
final class TranslationJob {
    String text;
    /**
     * This is the contact who sent the message, the one the answer goes to.
     */
    ClientEntry client;
}
