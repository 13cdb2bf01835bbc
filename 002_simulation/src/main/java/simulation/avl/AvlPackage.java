/*
 * Encodes one record as hex: an 8-byte timestamp, a 1-byte priority, then the Gps and IoElements
 * hex. These default to all-zero coordinates and an empty element set until the setters replace
 * them.
 */
package simulation.avl;

public class AvlPackage {
    private long timestamp;
    private int priority;
    private Gps gps;
    private IoElements ioElements;

    public AvlPackage(long timestamp, int priority) {
        this.timestamp = timestamp;
        this.priority = priority;
        this.gps = new Gps(0, 0, 0, 0, 0, 0);
        this.ioElements = new IoElements();
    }

    String getTimestampHex() {
        return Avl.longToHex(timestamp, 8);
    }

    String getPriorityHex() {
        return Avl.intToHex(priority, 1);
    }

    /**
     * Two hex chars make one byte; with the defaults this is 8 + 1 + 15 + 14 = 38.
     */
    int getSize() {
        return toString().length() / 2;
    }

    Gps getGps() {
        return gps;
    }

    public void setGps(Gps gps) {
        this.gps = gps;
    }

    IoElements getIoElements() {
        return ioElements;
    }

    public void setIoElements(IoElements io) {
        this.ioElements = io;
    }

    public String toString() {
        return getTimestampHex() + getPriorityHex() + gps + ioElements;
    }
}
