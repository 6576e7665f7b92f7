package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * The chat bot: answers each queued message with an answer of the first rule that matches it.
 */
final class TranslationWorker implements Runnable {
    final Vector rules = new Vector();
    final Vector queue = new Vector();
    private final Random random = new Random();

    /**
     * Ends the thread as soon as the queue is empty, so a job queued after that needs a new run.
     */
    public void run() {
        while (true) {
            TranslationJob job;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    return;
                }
                // The job stays at the head while it is answered and is removed only after
                // sending; removal by index assumes no other thread takes from the head.
                job = (TranslationJob) queue.firstElement();
            }
            String answer = answer(job.text);
            if (answer != null) {
                NoteStorage.sendMessage(answer, job.client);
            }
            synchronized (queue) {
                queue.removeElementAt(0);
            }
        }
    }

    /** One answer of the first rule that matches the text, or null. */
    String answer(String text) {
        for (int i = 0; i < rules.size(); i++) {
            TranslationRule rule = (TranslationRule) rules.elementAt(i);
            if (rule.matches(text)) {
                // nextInt(0) throws, so a matching rule needs at least one answer.
                return rule.answers[random.nextInt(rule.answers.length)];
            }
        }
        return null;
    }
}
