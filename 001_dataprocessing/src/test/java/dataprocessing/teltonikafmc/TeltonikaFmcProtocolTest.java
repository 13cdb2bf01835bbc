/*
 * Drives the protocol handler directly, with no network, on messages built by Messages.
 * validateData first classifies the bytes as HANDSHAKE, DATA or ERROR; processHandshake or
 * processData then decodes them. The handler is a shared singleton that init() sets up once before
 * any test runs, and each message is wrapped in a packet whose client never connects. Decoded
 * records are flattened into strings, so one assertion can compare all GPS fields or all equipment
 * of a record at once.
 */
package dataprocessing.teltonikafmc;

import static dataprocessing.Protocol.Codes.DATA;
import static dataprocessing.Protocol.Codes.ERROR;
import static dataprocessing.Protocol.Codes.HANDSHAKE;
import static java.util.stream.Collectors.joining;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import dataprocessing.ProtocolHandler;
import dataprocessing.output.GpsElement;
import dataprocessing.output.Output;
import dataprocessing.output.PacketContainer;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import networking.Packet;
import networking.Server;
import networking.teltonikafmc.TeltonikaFmcClient;
import networking.teltonikafmc.TeltonikaFmcPacket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeltonikaFmcProtocolTest {

    /**
     * The same instance serves every test; init() calls its init once, before any test uses it.
     */
    private static final ProtocolHandler handler = ProtocolHandler.getInstance();

    @BeforeAll
    static void init() {
        handler.init();
    }

    /** A packet as an unconnected client would queue it. */
    private static Packet packet(byte[] data) {
        // The Socket is never connected, so no network is involved; the client only lets the bytes
        // travel as a TeltonikaFmcPacket.
        return new TeltonikaFmcPacket(new TeltonikaFmcClient(Server.getInstance(), new Socket(), null, null), data);
    }

    private static String gps(GpsElement gps) {
        return gps.getLongitude() + " " + gps.getLatitude() + " " + gps.getAltitude() + " " + gps.getAngle() + " " + gps.getNoOfSatellites();
    }

    /** Each piece of equipment as name=state and its raw readings, sorted by name. */
    private static String equipment(PacketContainer container) {
        // Each reading is appended to its equipment as ", name=value". Sorting the whole strings
        // makes the result independent of the order in which the handler builds equipment, so
        // "Plow=…" always precedes "Salt Spreader=…", which precedes "Salt Tank=…".
        return Arrays.stream(container.getEquipmentArray())
                .map(e -> e.getName() + "=" + e.getState() + e.getRawData().stream().map(r -> ", " + r.getName() + "=" + r.getValue()).collect(joining()))
                .sorted().collect(joining("; "));
    }

    @Test
    void handshakeGivesTheImei() {
        Packet handshake = packet(Messages.handshake("356307042441013"));
        assertEquals(HANDSHAKE, handler.validateData(handshake));
        // A 15-digit IMEI fits in a long and comes back as that number; one non-digit character
        // makes processHandshake return -1 instead.
        assertEquals(356307042441013L, handler.processHandshake(handshake));
        assertEquals(-1, handler.processHandshake(packet(Messages.handshake("35630704244101X"))));
    }

    @Test
    void codec8eRecordsAreDecoded() {
        Packet packet = packet(Messages.avl(Messages.CODEC_8E_BODY));
        assertEquals(DATA, handler.validateData(packet));
        Output output = handler.processData(packet);
        // Matches the body's record count byte of 02.
        assertEquals(2, output.getLength());
        PacketContainer first = output.getDataPackets().get(0), second = output.getDataPackets().get(1);
        assertEquals(Messages.TIME_1, first.getDateAndTime());
        assertEquals("10.4 63.4 100 180 9", gps(first.getGpsElement()));
        // Digital Input 1, iButton and the beacon add no readings, and scaled values come out as
        // doubles: pressure 5000 * 0.01 gives 50.0. The Salt Silo reading is listed under both
        // Salt Spreader and Salt Tank.
        assertEquals("Plow=down, Plow Hydraulic Pressure 1=50.0; "
                + "Salt Spreader=on, Spreading=700.0, Salt Silo=42.5; Salt Tank=42, Salt Silo=42.5", equipment(first));
        assertEquals(Messages.TIME_2, second.getDateAndTime());
        assertEquals("-10.4 63.4 100 90 7", gps(second.getGpsElement()));
        assertEquals("Plow=up, Plow Hydraulic Pressure 1=150.0; Salt Spreader=off, Spread Amount=20.0", equipment(second));
    }

    @Test
    void codec8RecordIsDecoded() {
        Packet packet = packet(Messages.avl(Messages.CODEC_8_BODY));
        assertEquals(DATA, handler.validateData(packet));
        Output output = handler.processData(packet);
        assertEquals(1, output.getLength());
        PacketContainer record = output.getDataPackets().get(0);
        assertEquals(Messages.TIME_1, record.getDateAndTime());
        assertEquals("10.4 63.4 100 180 9", gps(record.getGpsElement()));
        assertEquals("Plow=down, Plow Hydraulic Pressure 2=10.0; Salt Spreader=on, Salt Silo=90.0; Salt Tank=90, Salt Silo=90.0", equipment(record));
        // Replacing only the longitude bytes checks the top of the range: that record's longitude
        // must come out as 180.0, within 1e-9.
        Output east = handler.processData(packet(Messages.avl(Messages.CODEC_8_BODY.replace("0632EA00", "6B49D200"))));
        assertEquals(180.0, east.getDataPackets().get(0).getGpsElement().getLongitude(), 1e-9);
    }

    @Test
    void damagedMessagesAreErrors() {
        byte[] message = Messages.avl(Messages.CODEC_8E_BODY);
        byte[] badCrc = message.clone();
        // Byte 20 lies in the body, past the 4-byte zero preamble and the 4-byte length. Flipping
        // its lowest bit leaves the layout intact, so only the CRC check can catch it.
        badCrc[20] ^= 1;
        assertEquals(ERROR, handler.validateData(packet(badCrc)));
        // One trailing extra byte makes the total size disagree with the length field.
        assertEquals(ERROR, handler.validateData(packet(Arrays.copyOf(message, message.length + 1))));
        // Three bytes and six bytes are both shorter than the 8-byte preamble plus length.
        assertEquals(ERROR, handler.validateData(packet(new byte[]{0, 0, 0})));
        assertEquals(ERROR, handler.validateData(packet(new byte[]{0, 0, 0, 0, 0, 0})));
    }

    @Test
    void undecodableMessagesGiveNull() {
        // Codec byte 0C replaces 08 in a frame that is otherwise sound. validateData still answers
        // DATA, and only processData gives up, returning null.
        Packet unknownCodec = packet(Messages.avl("0C" + Messages.CODEC_8_BODY.substring(2)));
        assertEquals(DATA, handler.validateData(unknownCodec));
        assertNull(handler.processData(unknownCodec));
        // A different value in the latitude position also makes the whole message decode to null.
        assertNull(handler.processData(packet(Messages.avl(Messages.CODEC_8_BODY.replace("25CA1280", "35A4E901")))));
        // So does a changed id on the first one-byte IO element.
        assertNull(handler.processData(packet(Messages.avl(Messages.CODEC_8_BODY.replace("01 15 03", "01 16 03")))));
    }

    @Test
    void csvRowWithWrongColumnCountIsRefused(@TempDir Path dir) throws IOException {
        // The header names eight columns, but the data row has only seven fields.
        Path csv = Files.writeString(dir.resolve("parameters.csv"),
                "id,name,bytes,type,min,max,multiplier,limit\n1,Digital Input 1,1,Unsigned,0,1,1\n");
        // readCsv is given the temp file, not the constructor's path, and must return false for
        // the short row.
        assertFalse(new TeltonikaFmcParameters("./FMC130_parameters.csv").readCsv(csv.toString()));
    }
}
