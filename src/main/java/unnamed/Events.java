package unnamed;

/**
 * The unread events of a contact, counted by kind: 1 a message, 3 a system line.
 */
final class Events {
    private final int[] counts = new int[8];

    void add(int kind) {
        // kind must be 0..7; any other value throws.
        counts[kind]++;
    }

    /** The first kind that has events, or -1. */
    int firstIndex() {
        // The lowest kind with events comes first.
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) {
                return i;
            }
        }
        return -1;
    }

    int count() {
        int count = 0;
        for (int i = 0; i < counts.length; i++) {
            count += counts[i];
        }
        return count;
    }

    void clear() {
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 0;
        }
    }
}
