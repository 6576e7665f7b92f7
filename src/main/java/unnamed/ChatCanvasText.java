package unnamed;

/**
 * The status icons of contacts and chats: 0 offline, 1 online, 14 the account connected.
 */
final class ChatCanvasText {
    /**
     * Loaded once, when the class is first used, and shared by every list.
     */
    static final Glyphs icons = Glyphs.load("icons.png");

    private ChatCanvasText() {
    }
}
