/*
 * Holds a position fix and encodes it as 15 bytes of hex in a fixed field order: longitude and
 * latitude take 4 bytes each, altitude and angle 2 each, satellites 1 and speed 2.
 */
package simulation.avl;

public class Gps {
    public long longitude;
    public long latitude;
    public int altitude;
    public int angle;
    public int satellites;
    public int speed;

    public Gps(long longitude, long latitude,
            int altitude, int angle,
            int satellites, int speed) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.angle = angle;
        this.satellites = satellites;
        this.speed = speed;
    }

    @Override
    public String toString() {
        // A value wider than its field keeps only its low-order digits, so a longitude of -1
        // encodes as its 32-bit two's complement, FFFFFFFF.
        return Avl.longToHex(longitude, 4) +
                Avl.longToHex(latitude, 4) +
                Avl.intToHex(altitude, 2) +
                Avl.intToHex(angle, 2) +
                Avl.intToHex(satellites, 1) +
                Avl.intToHex(speed, 2);
    }
}
