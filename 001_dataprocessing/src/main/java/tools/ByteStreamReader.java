/*
 * Reads values in order from a byte array through one moving index, converting each with
 * DataConverter, so callers must read fields in the order they were written.
 */
package tools;

/*
Class for reading byte arrays
 */

public class ByteStreamReader {

    private final byte[] stream;

    /**
     * Position of the next byte. Each read advances it by its size: 1, 2, 4 or 8 bytes, or the
     * length of a string or byte array.
     */
    private int readIdx = 0;
    public ByteStreamReader(byte[] stream) {
        this.stream = stream;
    }

    public byte readInt8() {
        return DataConverter.byteToInt8(stream, readIdx++);
    }

    public int readUInt8() {
        // Masks to 0..255, so a byte 0xFF read as -1 becomes 255.
        return readInt8() & 0xFF;
    }

    public short readInt16() {
        short value = DataConverter.byteToInt16(stream, readIdx);
        readIdx += 2;
        return value;
    }

    public int readInt32() {
        int value = DataConverter.byteToInt32(stream, readIdx);
        readIdx += 4;
        return value;
    }

    public long readInt64() {
        long value = DataConverter.byteToInt64(stream, readIdx);
        readIdx += 8;
        return value;
    }

    public byte[] readByteArray(int length) {
        final byte[] out = new byte[length];
        System.arraycopy(stream, readIdx, out, 0, length);
        readIdx += length;

        return out;
    }

    public String readString(int length) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each byte becomes one char; bytes 0..127 give the same ASCII character, so 0x41
            // gives 'A'.
            out.append((char) stream[readIdx++]);
        }
        return out.toString();
    }

    /**
     * Moves the index without reading; a negative offset steps back.
     */
    public void skip(int offset) {
        readIdx += offset;
    }

    public byte[] getStream() {
        return stream;
    }
}
