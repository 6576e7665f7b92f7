package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A frame that the server sends: a code and the payload. Code 2010 answers a data request; code 1
 * carries the account's contact list.
 */
final class AltDataRecordFrame extends Frame {
    static final int CONTACTS = 1;

    final int code;
    private final byte[] payload;

    AltDataRecordFrame(int code, byte[] payload) {
        this.code = code;
        this.payload = payload;
    }

    byte[] getPayload() {
        return payload;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeByte(2);
        out.writeShort(code);
        writeBytes(out, payload);
    }
}
