package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A frame of an account's own traffic: its session (the sender's number), a type, a header (the
 * addressed number, where there is one) and the payload. Type 2000 is a data request of a task;
 * the server hands a message or a request on to the addressed account in the same frame, and
 * answers a log-in (type 1) with the account's contact list in a frame of type 1.
 */
final class DataRecordFrame extends Frame {
    static final int LOGIN = 1;
    static final int MESSAGE = 2;
    static final int REQUEST = 3;

    final String session;
    final int type;
    final byte[] header;
    final byte[] payload;

    DataRecordFrame(String session, int type, byte[] header, byte[] payload) {
        this.session = session;
        this.type = type;
        this.header = header;
        this.payload = payload;
    }

    DataRecordFrame(String session, byte[] header, byte[] payload) {
        // Task data requests always go out as type 2000.
        this(session, 2000, header, payload);
    }

    void write(DataOutputStream out) throws IOException {
        // The leading byte 1 comes first; the writes below give the field order on the wire.
        out.writeByte(1);
        // WriteUTF prefixes a two-byte length, so the session may take at most 65535 encoded
        // bytes.
        out.writeUTF(session);
        // Only the low 16 bits of the type are written.
        out.writeShort(type);
        writeBytes(out, header);
        writeBytes(out, payload);
    }
}
