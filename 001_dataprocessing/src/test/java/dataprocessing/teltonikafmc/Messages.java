package dataprocessing.teltonikafmc;

import java.nio.ByteBuffer;
import java.util.HexFormat;

import tools.Crc;

/**
 * Device messages built for the tests, laid out as an FMC device sends them.
 */
public class Messages {

    /** 2020-01-01 00:00:00 UTC and 30 seconds later, the timestamps of the records below. */
    public static final long TIME_1 = 1577836800000L, TIME_2 = 1577836830000L;

    /** Two codec 8E records: plow down, spreader on and tank 42; then plow up and spreader off. */
    public static final String CODEC_8E_BODY = "8E 02"
            + " 0000016F5E66E800 01 0632EA00 25CA1280 0064 00B4 09 0032" // 10.4, 63.4, 100 m, 180°, 9 sat.
            + " 0000 0006"
            + " 0001 0001 01" // Digital Input 1, skipped
            + " 0002 00A1 1388 00A7 02BC" // plow pressure 5000 * 0.01, spreading 700
            + " 0001 00AA 0000109A" // salt silo 4250 * 0.01
            + " 0001 004E 0000000000000001" // iButton, skipped
            + " 0001 0181 0003 AABBCC" // beacon of 3 bytes, skipped
            + " 0000016F5E675D30 00 F9CD1600 25CA1280 0064 005A 07 0000" // -10.4, 63.4, 100 m, 90°, 7 sat.
            + " 0000 0002"
            + " 0000"
            + " 0001 00A1 3A98" // plow pressure 15000 * 0.01
            + " 0001 00A9 00004E20" // spread amount 20000 * 0.001
            + " 0000 0000"
            + " 02";

    /** One codec 8 record: plow down, spreader on and tank 90. */
    public static final String CODEC_8_BODY = "08 01"
            + " 0000016F5E66E800 01 0632EA00 25CA1280 0064 00B4 09 0032"
            + " 00 04"
            + " 01 15 03" // GSM signal, skipped
            + " 01 A2 03E8" // plow pressure 1000 * 0.01
            + " 02 F1 0000601A AA 00002328" // GSM operator, skipped; salt silo 9000 * 0.01
            + " 00"
            + " 01";

    public static byte[] hex(String hex) {
        return HexFormat.of().parseHex(hex.replace(" ", ""));
    }

    /** Wraps codec, records and count in the zero preamble, the length and the CRC. */
    public static byte[] avl(String body) {
        byte[] data = hex(body);
        ByteBuffer buffer = ByteBuffer.allocate(data.length + 12).putInt(0).putInt(data.length).put(data);
        return buffer.putInt(Crc.crcChecker(buffer.array())).array();
    }

    /** The 2-byte length, then the IMEI digits. */
    public static byte[] handshake(String imei) {
        return ByteBuffer.allocate(imei.length() + 2).putShort((short) imei.length()).put(imei.getBytes()).array();
    }
}
