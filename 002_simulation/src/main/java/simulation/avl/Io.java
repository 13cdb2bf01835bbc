/*
 * Encodes one I/O element as a 2-byte id, then a 2-byte length only when special is set, then the
 * value padded to size bytes.
 */
package simulation.avl;

public class Io {
    int id;
    long value;
    int size;
    boolean special;

    public Io(int id, long val, int size, boolean special) {
        this.id = id;
        this.value = val;
        this.size = size;
        this.special = special;
    }

    boolean isSpecial() {
        return special;
    }

    public String toString() {
        return Avl.intToHex(id, 2) +
                (isSpecial() ? Avl.intToHex(size, 2) : "") +
                Avl.longToHex(value, size);
    }
}
