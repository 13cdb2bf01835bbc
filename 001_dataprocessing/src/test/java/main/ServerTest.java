/*
 * Runs one shared server end to end through real sockets and a real database, and relies on a
 * fixed test order. It checks the replies: one byte 1 or 0 to a handshake, and a 4-byte record
 * count, or 0, to data. It reads the stored rows back with SQL and types commands into the
 * captured console. The last test shuts the server down, so any test added after it would find no
 * listener.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dataprocessing.teltonikafmc.Messages;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.sql.Timestamp;
import java.util.List;

import networking.Server;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The server end to end: a device over TCP 8160, its rows in the database and the console.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerTest {

    private static final String IMEI = "356307042441013";
    /**
     * UNKNOWN is deleted from the device table before the tests, so its handshake must be refused
     * until test 3 registers it.
     */
    private static final long DEVICE = Long.parseLong(IMEI), UNKNOWN = DEVICE + 1;

    private static Thread main;

    @BeforeAll
    static void start() throws Exception {
        main = TestServer.start();
        TestServer.register(DEVICE);
        TestServer.update("DELETE FROM device WHERE id=?", UNKNOWN);
        // Clears earlier runs' rows, so the GPS and io_event queries below return only this run's
        // two records.
        TestServer.update("DELETE FROM datapacket WHERE device_id=?", DEVICE);
    }

    private static Socket connect(byte[] first) throws IOException {
        Socket socket = new Socket("localhost", 8160);
        // A 20-second read timeout turns a missing reply into a failure instead of a hung test.
        socket.setSoTimeout(20000);
        socket.getOutputStream().write(first);
        return socket;
    }

    private static String connections() throws Exception {
        // Threads_connected is the database server's own count of open client connections. Test 3
        // compares it before and after to detect leaked connections.
        return TestServer.rows("SHOW STATUS LIKE 'Threads_connected'").get(0);
    }

    @Test
    @Order(1)
    void registeredDeviceDataIsStored() throws Exception {
        try (Socket device = connect(Messages.handshake(IMEI))) {
            DataInputStream in = new DataInputStream(device.getInputStream());
            // The server accepts a handshake with the single byte 1.
            assertEquals(1, in.readByte());
            device.getOutputStream().write(Messages.avl(Messages.CODEC_8E_BODY));
            // The data reply is the record count as a big-endian int: 2 for the codec 8E body.
            assertEquals(2, in.readInt());
            byte[] badCrc = Messages.avl(Messages.CODEC_8_BODY);
            // Same offset as in the protocol test: one bit flipped inside the body makes the CRC
            // fail, and the server answers 0 on the same connection.
            badCrc[20] ^= 1;
            device.getOutputStream().write(badCrc);
            assertEquals(0, in.readInt());
            byte[] cut = Messages.avl(Messages.CODEC_8_BODY);
            // A message missing its last byte is also answered with 0.
            device.getOutputStream().write(cut, 0, cut.length - 1);
            assertEquals(0, in.readInt());
        }
        // Only the two valid records were stored; the bad-CRC and truncated messages added no
        // datapacket row.
        assertEquals(List.of("2"), TestServer.rows("SELECT COUNT(*) FROM datapacket WHERE device_id=? AND timestamp IN (?, ?)",
                DEVICE, new Timestamp(Messages.TIME_1), new Timestamp(Messages.TIME_2)));
        assertEquals(List.of("10.4, 63.4, 100, 180, 9", "-10.4, 63.4, 100, 90, 7"), TestServer.rows(
                "SELECT longitude, latitude, altitude, angle, no_of_satellites FROM gps_data g"
                        + " JOIN datapacket d ON g.datapacket_id = d.id WHERE d.device_id=? ORDER BY d.id", DEVICE));
        // One row per raw reading, ordered by packet, then event name, then reading name. So Salt
        // Spreader appears twice in the first packet, and Salt Silo appears under both spreader
        // and tank.
        assertEquals(List.of(
                "Plow, down, Plow Hydraulic Pressure 1, 50.0",
                "Salt Spreader, on, Salt Silo, 42.5",
                "Salt Spreader, on, Spreading, 700.0",
                "Salt Tank, 42, Salt Silo, 42.5",
                "Plow, up, Plow Hydraulic Pressure 1, 150.0",
                "Salt Spreader, off, Spread Amount, 20.0"), TestServer.rows(
                "SELECT e.event_name, e.value, r.name, r.value FROM io_event e JOIN datapacket d ON e.datapacket_id = d.id"
                        + " JOIN raw_data r ON r.io_event_id = e.id WHERE d.device_id=? ORDER BY d.id, e.event_name, r.name", DEVICE));
    }

    @Test
    @Order(2)
    void messageLargerThanTheBufferInPiecesIsStored() throws Exception {
        try (Socket device = connect(Messages.handshake(IMEI))) {
            DataInputStream in = new DataInputStream(device.getInputStream());
            assertEquals(1, in.readByte());
            // The 3-byte beacon becomes a beacon with length 0x0578, that is 1400 bytes of AB, so
            // the message grows well beyond its usual size.
            byte[] message = Messages.avl(Messages.CODEC_8E_BODY.replace("0003 AABBCC", "0578" + "AB".repeat(1400)));
            device.getOutputStream().write(message, 0, 100);
            // The pause lets the server read the first 100 bytes on their own. The reply of 2 then
            // shows that it joined the two pieces into one message.
            Thread.sleep(500);
            device.getOutputStream().write(message, 100, message.length - 100);
            assertEquals(2, in.readInt());
        }
    }

    @Test
    @Order(3)
    void unknownDeviceAndDataBeforeHandshakeAreRefused() throws Exception {
        String before = connections();
        try (Socket unknown = connect(Messages.handshake(String.valueOf(UNKNOWN)))) {
            // An unregistered IMEI gets 0, after which the server closes the socket, so the next
            // read returns -1.
            assertEquals(0, unknown.getInputStream().read());
            assertEquals(-1, unknown.getInputStream().read());
        }
        try (Socket early = connect(Messages.avl(Messages.CODEC_8_BODY))) {
            // Data sent before any handshake gets a 4-byte 0 and a closed socket.
            assertEquals(0, new DataInputStream(early.getInputStream()).readInt());
            assertEquals(-1, early.getInputStream().read());
        }
        TestServer.register(UNKNOWN);
        try (Socket removed = connect(Messages.handshake(String.valueOf(UNKNOWN)))) {
            assertEquals(1, removed.getInputStream().read());
            // The device is deleted after its handshake succeeded, so the following data is
            // refused with 0.
            TestServer.update("DELETE FROM device WHERE id=?", UNKNOWN);
            removed.getOutputStream().write(Messages.avl(Messages.CODEC_8_BODY));
            assertEquals(0, new DataInputStream(removed.getInputStream()).readInt());
        }
        // The server closes each database connection it opened.
        TestServer.await("closed connections", () -> connections().equals(before));
    }

    @Test
    @Order(4)
    void consoleShowsAndDisconnectsClients() throws Exception {
        // Waits until every client from the earlier tests is gone, so the new device takes index
        // 0.
        TestServer.awaitClients(0);
        try (Socket device = connect(Messages.handshake(IMEI))) {
            assertEquals(1, device.getInputStream().read());
            // The reply goes out just before the main loop stores the id.
            TestServer.await("the id", () -> Server.getInstance().getClient(0).getId() == DEVICE);
            TestServer.expect("client", "[index: 0] Client information: ID: " + IMEI);
            TestServer.expect("Client 0", "[index: 0] Client information: ID: " + IMEI);
            // Only index 0 is in use, so index 1 is reported as not found.
            TestServer.expect("client 1", "Client not found");
            TestServer.expect("packetqueue", "Packages waiting for processing: 0");
            TestServer.expect("network", "teltonikafmc:\tListening on port: 8160");
            TestServer.expect("help", "DISCONNECT");
            TestServer.expect("help disconnect", "DISCONNECT: Disconnect a client");
            TestServer.expect("nonsense", "Command not found");
            // Disconnecting asks for confirmation: "n" keeps the client, and only "y" kicks it,
            // which closes its socket.
            TestServer.expect("disconnect 0", "Are you sure? (y/n)");
            TestServer.expect("n", "Aborted");
            TestServer.expect("disconnect 0", "Are you sure? (y/n)");
            TestServer.expect("y", "Client kicked");
            assertEquals(-1, device.getInputStream().read());
        }
    }

    @Test
    @Order(5)
    void exitClosesTheServer() throws Exception {
        Socket device = connect(Messages.handshake(IMEI));
        assertEquals(1, device.getInputStream().read());
        // exit closes the listener and ends the main loop's thread within 20 seconds. It also
        // closes the connected device's socket, and afterwards port 8160 refuses connections.
        TestServer.expect("exit", "Listener on port: 8160 closed.");
        main.join(20000);
        assertFalse(main.isAlive());
        assertEquals(-1, device.getInputStream().read());
        assertThrows(ConnectException.class, () -> new Socket("localhost", 8160));
    }
}
