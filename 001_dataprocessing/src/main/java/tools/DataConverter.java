package tools;

import java.nio.ByteBuffer;

/**
 * Converts between integers and bytes in network byte order (big-endian), the order the devices
 * use for lengths, counts and CRC.
 */
public class DataConverter {

    private DataConverter() {}

    public static byte byteToInt8(byte[] data, int index) {
        return data[index];
    }

    public static short byteToInt16(byte[] data, int index) {
        return ByteBuffer.wrap(data).getShort(index);
    }

    public static int byteToInt32(byte[] data, int index) {
        return ByteBuffer.wrap(data).getInt(index);
    }

    public static long byteToInt64(byte[] data, int index) {
        return ByteBuffer.wrap(data).getLong(index);
    }

    public static byte[] int8ToByte(byte value) {
        return new byte[]{value};
    }

    public static byte[] int32ToByte(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }
}
