/*
 * Holds the raw bytes a TeltonikaFmcClient read for one message, tagged TELTONIKA_FMC; getData
 * returns that same array.
 */
package networking.teltonikafmc;

import networking.Packet;

import tools.DeviceFamily;

public class TeltonikaFmcPacket extends Packet {

    private final byte[] data;

    public TeltonikaFmcPacket(TeltonikaFmcClient client, byte[] data) {
        super(client, DeviceFamily.TELTONIKA_FMC);
        this.data = data;
    }

    @Override
    public byte[] getData() {
        return data;
    }
}
