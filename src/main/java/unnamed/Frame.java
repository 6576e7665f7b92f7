package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A unit on the connection to the server. On the socket a frame is one kind byte (1 for a
 * DataRecordFrame, 2 for an AltDataRecordFrame) followed by the fields its class writes; numbers
 * are big-endian, byte arrays carry a 2-byte length.
 */
abstract class Frame {
    abstract void write(DataOutputStream out) throws IOException;

    static Frame read(DataInputStream in) throws IOException {
        // Only kind 1 is checked; any other kind byte reads as an AltDataRecordFrame.
        if (in.readByte() == 1) {
            String session = in.readUTF();
            int type = in.readUnsignedShort();
            byte[] header = readBytes(in);
            return new DataRecordFrame(session, type, header, readBytes(in));
        }
        int code = in.readUnsignedShort();
        return new AltDataRecordFrame(code, readBytes(in));
    }

    static void writeBytes(DataOutputStream out, byte[] data) throws IOException {
        // data must be at most 65535 bytes, since writeShort keeps only the low 16 bits of the
        // length.
        out.writeShort(data.length);
        out.write(data);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readUnsignedShort()];
        // readFully throws an EOFException if the stream ends before the whole array arrives.
        in.readFully(data);
        return data;
    }
}
