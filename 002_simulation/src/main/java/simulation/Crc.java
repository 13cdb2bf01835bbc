/*
 * Computes a 16-bit CRC (reflected polynomial 0xA001, start value 0) over the bytes after the
 * first 8 and before the last 4; it returns 0 when the array has 12 bytes or fewer.
 */
package simulation;

public class Crc {
    public static int crcChecker(byte[] data) {
        int len = data.length;
        int polynom = 0xA001, crc = 0;
        int tmp;

        for (int i = 8; i < len - 4; i++) {
            tmp = data[i % (len - 4)] & 0xff;
            crc ^= tmp;
            for (int k = 0; k < 8; k++) {
                if ((crc & 1) != 0) crc = (crc >> 1) ^ polynom;
                else crc = crc >> 1;
            }
        }
        return (crc & 0xffff);
    }
}
