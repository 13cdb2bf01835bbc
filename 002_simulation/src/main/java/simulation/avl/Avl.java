/*
 * Builds an AVL frame as a hex string in this order: preamble, 4-byte length, codec byte, package
 * count, the concatenated AvlPackage hex, the count again, and a 4-byte CRC. The static helpers
 * give every class in the package fixed-width uppercase hex. addAvlPackage appends a package and
 * then recomputes the CRC over the whole current frame, so set a package's contents before adding
 * it.
 */
package simulation.avl;

import java.util.ArrayList;

import simulation.Crc;

public class Avl {
    private String preamble = "00000000";
    private String codec = "8E";
    private String crc;
    private ArrayList<AvlPackage> avlPackages = new ArrayList<>();

    public Avl() {
        crc = "00000000";
    }

    /**
     * Keeps the last size*2 hex digits: intToHex(10, 2) gives "000A", while intToHex(0x1FF, 1)
     * drops the high digit and gives "FF".
     */
    public static String intToHex(int val, int size) {
        String zeros = "0".repeat(size * 2);
        String hex = Integer.toHexString(val);
        String out = (zeros + hex).substring(hex.length());
        return out.toUpperCase();
    }

    public static String longToHex(long val, int size) {
        String zeros = "0".repeat(size * 2);
        String hex = Long.toHexString(val);
        String out = (zeros + hex).substring(hex.length());
        return out.toUpperCase();
    }

    public static String stringToHex(String str)
    {
        StringBuffer sb = new StringBuffer();
        char[] ch = str.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            sb.append(String.format("%02x", (int) ch[i]));
        }
        return sb.toString();
    }

    int getAvlLength() {
        int codecSize = 1;
        int avlCountSize = 1;
        // The integer division happens before Math.ceil, so an odd length rounds down; 30 hex
        // chars of packages give 15 + 1 + 2 = 18.
        return (int) (Math.ceil(getAvlHex().length() / 2) + codecSize + avlCountSize * 2);
    }

    String getAvlLengthHex() {
        return intToHex(getAvlLength(), 4);
    }

    String getAvlHex() {
        String out = "";

        for (AvlPackage avlPackage : avlPackages) {
            out += avlPackage;
        }

        return out;
    }

    String getAvlCountHex() {
        return intToHex(avlPackages.size(), 1);
    }

    void updateCrc() {
        // This string includes the previously stored crc, so that value is part of the checksummed
        // bytes.
        String str = toString();
        byte[] data = new byte[str.length() / 2];
        int idx = 0;

        for (int i = 0; i < str.length(); i += 2) {
            data[idx++] = (byte) Integer.parseInt(str.substring(i, i + 2), 16);
        }

        this.crc = intToHex(Crc.crcChecker(data), 4);
    }

    public void addAvlPackage(AvlPackage avlPackage) {
        avlPackages.add(avlPackage);
        updateCrc();
    }

    @Override
    public String toString() {
        return preamble + getAvlLengthHex() + codec + getAvlCountHex() + getAvlHex() + getAvlCountHex() + crc;
    }
}
