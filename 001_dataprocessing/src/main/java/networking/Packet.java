/*
 * Pairs a received message with the Client it came from, so a reply reaches that connection, and
 * with the sending device family.
 */
package networking;

import tools.DeviceFamily;

public abstract class Packet {

    private final Client client;
    private final DeviceFamily deviceFamily;

    protected Packet(Client client, DeviceFamily deviceFamily) {
        this.client = client;
        this.deviceFamily = deviceFamily;
    }

    public Client getClient() {
        return client;
    }

    public DeviceFamily getDeviceFamily() {
        return deviceFamily;
    }

    public abstract <T> T getData();
}
