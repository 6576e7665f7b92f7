package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A frame that the server sends in answer to a task's data request: a code (2010) and the payload.
 */
final class AltDataRecordFrame extends Frame {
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
        // The type byte comes first. DataOutputStream writes the code big-endian and keeps only
        // its low 16 bits.
        out.writeByte(2);
        out.writeShort(code);
        writeBytes(out, payload);
    }
}
