/*
 * Sorts Io elements into five groups by byte size. The encoding is a 2-byte event id, a 2-byte
 * total count, then each group in the order 1, 2, 4, 8 bytes and other sizes, each with its own
 * 2-byte count first. An empty set encodes as 14 zero bytes.
 */
package simulation.avl;

import java.util.ArrayList;

public class IoElements {
    /**
     * Nothing in this class assigns it, so it always encodes as 0000.
     */
    private int eventId = 0;

    class IoArray {
        private ArrayList<Io> io;

        public IoArray() {
            io = new ArrayList<>();
        }

        void add(Io io) {
            this.io.add(io);
        }

        int getCount() {
            return io.size();
        }

        public String toString() {
            String out = Avl.intToHex(getCount(), 2);

            for (Io io : this.io) {
                out += io;
            }

            return out;
        }
    }

    private IoArray io1byte = new IoArray();
    private IoArray io2byte = new IoArray();
    private IoArray io4byte = new IoArray();
    private IoArray io8byte = new IoArray();
    private IoArray ioxbyte = new IoArray();

    String getEventIdHex() {
        return Avl.intToHex(eventId, 2);
    }

    int getCount() {
        return io1byte.getCount() +
                io2byte.getCount() +
                io4byte.getCount() +
                io8byte.getCount() +
                ioxbyte.getCount();
    }

    String getCountHex() {
        return Avl.intToHex(getCount(), 2);
    }

    /**
     * Routing looks only at size, not at the special flag; a size of 3 or 16 goes to the
     * variable-size group.
     */
    public void add(Io io) {
        switch (io.size) {
            case 1:
                io1byte.add(io);
                break;
            case 2:
                io2byte.add(io);
                break;
            case 4:
                io4byte.add(io);
                break;
            case 8:
                io8byte.add(io);
                break;
            default:
                ioxbyte.add(io);
                break;
        }
    }

    public String toString() {
        return getEventIdHex() +
                getCountHex() +
                io1byte +
                io2byte +
                io4byte +
                io8byte +
                ioxbyte;
    }
}
