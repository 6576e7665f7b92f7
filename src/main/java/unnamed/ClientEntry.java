package unnamed;

/**
 * A contact of an account, and the account's own entry: its number, its name, whether it is
 * online, its capabilities and flags, and the unread events of its chat.
 */
final class ClientEntry {
    final Account profile;
    final String uin;
    String contact;
    boolean online;
    /** Whether a message to this contact is being typed. */
    boolean modified;
    /** The state of a request sent to the contact: 5 while one is pending. */
    int state;
    /**
     * Empty until set, so findCapability returns -1 for every capability.
     */
    int[] capabilities = new int[0];
    int flags;
    final Events events = new Events();

    ClientEntry(Account profile, String uin, String contact) {
        this.profile = profile;
        this.uin = uin;
        this.contact = contact;
    }

    void setName(String name) {
        contact = name;
        // Renames and event changes mark the profile changed; typing and state changes do not.
        profile.changed();
    }

    void setModified(boolean typing) {
        modified = typing;
    }

    /** Sets the state; its detail is not kept. */
    void setState(int state, int detail) {
        this.state = state;
    }

    void addEvent(int kind) {
        events.add(kind);
        profile.changed();
    }

    boolean hasEvents() {
        return events.firstIndex() != -1;
    }

    void clearEvents() {
        events.clear();
        profile.changed();
    }

    /** Closes the chat: its events are read and it is no longer the selected chat. */
    void leaveChat() {
        clearEvents();
        // Null only forgets the selection; no other chat is shown.
        profile.getChats().selectChat(null);
    }

    /** The position of a capability in the contact's list, or -1. */
    int findCapability(int capability) {
        for (int i = 0; i < capabilities.length; i++) {
            if (capabilities[i] == capability) {
                return i;
            }
        }
        return -1;
    }

    boolean supports(int capability) {
        return findCapability(capability) != -1;
    }

    boolean hasFlag(int flag) {
        // With several bits in flag, any one of them set is enough.
        return (flags & flag) != 0;
    }
}
