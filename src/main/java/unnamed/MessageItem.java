package unnamed;

/**
 * A message in a chat screen. The low 24 bits of flags are the length of the text shown before
 * the message body; bit 0x8000000 marks a message with a link or a data stamp, which may be copied.
 */
final class MessageItem {
    final int flags;
    final long time;
    private final boolean incoming;

    MessageItem(boolean incoming, long time, int bodyOffset, boolean hasExtra) {
        this.incoming = incoming;
        this.time = time;
        // The mask keeps a long offset from reaching the extra bit, e.g. 0x1000005 keeps only 5.
        flags = (bodyOffset & 0xffffff) | (hasExtra ? 0x8000000 : 0);
    }

    boolean isIncoming() {
        return incoming;
    }
}
