package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Byte and text helpers. Protocol numbers are little-endian unless a flag asks for big-endian; a
 * "long" is 4 bytes. A protocol string is a 2-byte length that counts a closing 0 byte, then the
 * UTF-8 bytes and that 0. A resource is read as a byte string: one char per byte, which decode
 * turns into text.
 */
final class ByteCodec {
    private ByteCodec() {
    }

    static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        // Empty parts are kept: "a,,b" gives {"a", "", "b"}, "a," gives {"a", ""} and "" gives
        // {""}. The result always has at least one part.
        for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
            parts.addElement(text.substring(start, i));
            start = i + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    static int[] splitInts(String text, char separator) {
        String[] parts = split(text, separator);
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = parseIndex(parts[i], 0);
        }
        return result;
    }

    /** The number in text, or fallback when it is not one. */
    static int parseIndex(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String formatByte(byte value) {
        return String.valueOf(value);
    }

    static int toCode(String text) {
        return text == null ? 0 : parseIndex(text, 0);
    }

    /**
     * The two-digit code of an entry that arrived as 100 + index - 1: index 0 gives "01", the form
     * that UpdateTask sends back as 1 + 99.
     */
    static String formatPrefix(int index) {
        // Keeps the last two digits: index 0 gives "01", index 9 gives "10", and index 99 gives
        // "0100", cut to "00".
        String code = "0" + (index + 1);
        return code.substring(code.length() - 2);
    }

    static String findLink(String text) {
        // Newlines count as spaces. The prefix match ignores case, but the word is returned as
        // written.
        String[] words = split(text.replace('\n', ' '), ' ');
        for (int i = 0; i < words.length; i++) {
            String word = words[i].toLowerCase();
            if (word.startsWith("http://") || word.startsWith("https://") || word.startsWith("www.")) {
                return words[i];
            }
        }
        return null;
    }

    // ---- reading ----

    static DataInputStream openStream(byte[] data) {
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    static int readUnsignedShort(DataInputStream in) throws IOException {
        // Little-endian: the bytes 0x34 0x12 give 0x1234.
        int low = in.readUnsignedByte();
        return low | in.readUnsignedByte() << 8;
    }

    static String readString(DataInputStream in) throws IOException {
        // The length counts the closing 0, which readStringAt then drops.
        byte[] bytes = new byte[readUnsignedShort(in)];
        in.readFully(bytes);
        return readStringAt(bytes, 0, bytes.length);
    }

    /** The text of length bytes at offset, without a closing 0 byte. */
    static String readStringAt(byte[] data, int offset, int length) {
        // Only one trailing 0 is dropped. A length of 0 gives "".
        if (length > 0 && data[offset + length - 1] == 0) {
            length--;
        }
        try {
            return new String(data, offset, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always present on a conforming platform; the platform default is a fallback
            // only.
            return new String(data, offset, length);
        }
    }

    /** A big-endian unsigned short. */
    static int readShortAt(byte[] data, int offset) {
        return readShortAt(data, offset, true);
    }

    static byte readByteAt(byte[] data, int offset) {
        return data[offset];
    }

    static int readShortAt(byte[] data, int offset, boolean bigEndian) {
        return (int) readNumber(data, offset, 2, bigEndian);
    }

    static long readLongAt(byte[] data, int offset, boolean bigEndian) {
        return readNumber(data, offset, 4, bigEndian);
    }

    private static long readNumber(byte[] data, int offset, int size, boolean bigEndian) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            // For bytes 01 02, big-endian gives 0x0102 and little-endian 0x0201. The result is
            // unsigned because each byte is masked.
            int b = data[offset + (bigEndian ? i : size - 1 - i)] & 0xFF;
            value = value << 8 | b;
        }
        return value;
    }

    // ---- writing ----

    static void putShort(byte[] data, int offset, int value, boolean bigEndian) {
        putNumber(data, offset, value, 2, bigEndian);
    }

    static void putLong(byte[] data, int offset, long value, boolean bigEndian) {
        putNumber(data, offset, value, 4, bigEndian);
    }

    private static void putNumber(byte[] data, int offset, long value, int size, boolean bigEndian) {
        for (int i = 0; i < size; i++) {
            // Byte i holds bits 8*i and up, so 0x1234 as big-endian gives 12 34 and as
            // little-endian 34 12. Higher bits are dropped.
            data[offset + (bigEndian ? size - 1 - i : i)] = (byte) (value >> (8 * i));
        }
    }

    static void writeShort(ByteArrayOutputStream out, int value, boolean bigEndian) {
        byte[] data = new byte[2];
        putShort(data, 0, value, bigEndian);
        out.write(data, 0, 2);
    }

    static void writeInt(ByteArrayOutputStream out, int value) {
        byte[] data = new byte[4];
        // A negative int becomes a long with its sign kept, but only the low 4 bytes are written,
        // so its bit pattern is kept.
        putLong(data, 0, value, false);
        out.write(data, 0, 4);
    }

    static void writeByte(ByteArrayOutputStream out, int value) {
        out.write(value);
    }

    /** A protocol string: its length with the closing 0, its bytes and the 0. */
    static void writeString(ByteArrayOutputStream out, String text) {
        byte[] bytes = encode(text == null ? "" : text);
        // "ab" is written as 03 00 'a' 'b' 00, because the length counts the closing 0.
        writeShort(out, bytes.length + 1, false);
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }

    /** A record: the tag (big-endian as written in RequestTask), the value's length and a string. */
    static void writeTaggedString(int tag, ByteArrayOutputStream out, String text) {
        writeTaggedString(tag, out, text, true);
    }

    static void writeTaggedString(int tag, ByteArrayOutputStream out, String text, boolean bigEndianTag) {
        writeShort(out, tag, bigEndianTag);
        // The value length adds 3: the 2-byte string length and the closing 0. So "ab" gives 5.
        writeShort(out, encode(text == null ? "" : text).length + 3, false);
        writeString(out, text);
    }

    /** A code, then a string. */
    static void writeNamedValue(ByteArrayOutputStream out, String text, int code) {
        writeShort(out, code, false);
        writeString(out, text);
    }

    // ---- text ----

    static byte[] encode(String text) {
        return encode(text, "UTF-8");
    }

    static byte[] encode(String text, String charset) {
        try {
            return text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }

    static String decode(byte[] data) {
        return readStringAt(data, 0, data.length);
    }

    /** Turns a byte string (one char per byte) of UTF-8 into text; other text is returned as is. */
    static String decode(String bytes) {
        byte[] data = new byte[bytes.length()];
        for (int i = 0; i < data.length; i++) {
            char c = bytes.charAt(i);
            // A char above 0xFF means the text is not a byte string, so it is returned unchanged
            // and not cut to bytes.
            if (c > 0xFF) {
                return bytes;
            }
            data[i] = (byte) c;
        }
        return decode(data);
    }

    /** The bytes of a resource as a byte string; "" when it is missing. */
    static String readResource(String name) {
        InputStream in = ByteCodec.class.getResourceAsStream(name);
        // A missing resource reads as "", so settings load with no defaults instead of failing.
        if (in == null) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        try {
            for (int b = in.read(); b >= 0; b = in.read()) {
                result.append((char) b);
            }
            in.close();
        } catch (IOException e) {
            // On a read error the bytes read so far are still returned.
            ErrorLog.log();
        }
        return result.toString();
    }
}
