package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Sends a request to a contact through the server: the kind as a short, then the text. It is
 * complete once sent.
 */
final class ActionTask extends Task {
    private final AccountListForm form;
    private boolean sent;

    ActionTask(AccountListForm form) {
        super(true, false);
        this.form = form;
    }

    /** Sends the request through the contact's account; a failure is shown. */
    static void send(AccountListForm form) {
        try {
            form.contact.profile.getConnection().send(new ActionTask(form));
        } catch (ErrorLog e) {
            ErrorLog.send(e);
        }
    }

    protected void sendRequest() {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // The kind is little-endian, the way Account.handleFrame reads it with readUnsignedShort.
        ByteCodec.writeShort(payload, form.kind, false);
        ByteCodec.writeString(payload, form.text);
        link.send(new DataRecordFrame(link.account.getSessionId(), DataRecordFrame.REQUEST,
                ByteCodec.encode(form.contact.uin), payload.toByteArray()));
        // The task is complete as soon as the frame is written. No answer is awaited, and
        // handlePacket takes no frames.
        sent = true;
    }

    protected boolean handlePacket(Frame frame) {
        return false;
    }

    public boolean isComplete() {
        return sent;
    }

    public boolean isExpired() {
        return false;
    }
}
