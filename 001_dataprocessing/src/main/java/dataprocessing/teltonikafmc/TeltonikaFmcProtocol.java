package dataprocessing.teltonikafmc;

import dataprocessing.Protocol;
import dataprocessing.output.Output;
import dataprocessing.output.PacketContainer;

import java.util.Arrays;

import networking.Packet;

import tools.ByteStreamReader;
import tools.Crc;
import tools.DataConverter;
import tools.Logger;

/**
 * Protocol klasse for Teltonikas FMC serie
 */
public class TeltonikaFmcProtocol implements Protocol {

    private final TeltonikaFmcParameters parameters;
    private final TeltonikaFmcDecoder decoder;

    /**
     * Konstruktør for TeltonikaFmcProtocol klassen. Konstruerer også TeltonikaFmcParametere som vil inhollde instruksjoner for parsing av data.
     */
    public TeltonikaFmcProtocol() {
        // The path is relative to the working directory. If the file is absent, every IO element
        // lookup throws and each data message is discarded.
        this.parameters = new TeltonikaFmcParameters("./FMC130_parameters.csv");
        this.decoder = new TeltonikaFmcDecoder();
    }

    /**
     * Metoden validerer data. Sjekker om det er en handshake eller vanlig data packet fra enheten, og sjekker iontegriteten til dataen.
     *
     * @param packet pakken som skal valideres
     * @return Protocol.Codes.DATA = avl parket, Protocol.Codes.HANDSHAKE = handshake packet, Protocol.Codes.ERROR = uventet data.
     */
    @Override
    public Protocol.Codes validateData(final Packet packet) {
        byte[] data;
        try {
            data = (byte[]) packet.getData();
        } catch (ClassCastException e) {
            return Protocol.Codes.ERROR;
        }
        final int len = data.length;
        if (len < 4) {
            Logger.writeWarning("Pakke fra client er mindre enn 4 bytes");
            return Protocol.Codes.ERROR;
        }
        // For a handshake this is the IMEI length. For a data message these bytes are part of the
        // zero preamble.
        final int expectedLen = DataConverter.byteToInt16(data, 0);

        // Four zero bytes mark an AVL data message. A handshake starts with a nonzero length, so
        // it is never taken for data.
        if (data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 0) {
            if (len < 8) {
                Logger.writeWarning("Pakke fra client er mindre enn 8 bytes");
                return Protocol.Codes.ERROR;
            }
            final int avlLen = DataConverter.byteToInt32(data, 4);
            // The layout is 4 preamble + 4 length + avlLen + 4 CRC bytes. An avlLen of 60
            // therefore needs exactly 72 bytes.
            if (len != avlLen + 12) {
                Logger.writeWarning("Pakke fra client er mindre/større enn avl + 12");
                return Protocol.Codes.ERROR;
            }
            // The expected CRC is stored in the last 4 bytes.
            if (Crc.crcChecker(data) != DataConverter.byteToInt32(data, len - 4)) {
                Logger.writeWarning("CRC er feil: " + Crc.crcChecker(data) + " " + DataConverter.byteToInt32(data, len - 4));
                return Protocol.Codes.ERROR;
            }
            return Protocol.Codes.DATA;
        } else if (len == expectedLen + 2) {
            return Protocol.Codes.HANDSHAKE;
        }
        return Protocol.Codes.ERROR;
    }

    /**
     * Serien bruker IMEI data som imei metode. Metoden henter IMEI og returnerer den til server.
     *
     * @param packet pakken med handshake data
     * @return IMEI kode
     */
    @Override
    public long processHandshake(final Packet packet) {
        byte[] data;
        try {
            data = (byte[]) packet.getData();
        } catch (ClassCastException e) {
            return -1;
        }
        final ByteStreamReader reader = new ByteStreamReader(data);
        int expectedLen = reader.readInt16();
        try {
            // Non-numeric IMEI text returns -1, the same as data of the wrong type.
            return Long.parseLong(reader.readString(expectedLen));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Metoden fletter ut all relevant data fra data packaten og etablerer et output objekt med verdiene ordenent frem.
     * <p>
     * Returnerer null i tilfelle feil.
     *
     * @param packet pakken med dataen
     * @return et Output objekt med alle relevant data klart sturet
     */
    @Override
    public Output processData(final Packet packet) {
        byte[] data;
        try {
            data = (byte[]) packet.getData();
        } catch (ClassCastException e) {
            return null;
        }
        final ByteStreamReader reader = new ByteStreamReader(data);
        // This assumes validateData has accepted the message; length and CRC are not checked again
        // here.
        reader.skip(8); // Preamble + AVL Data Length
        final byte codec = reader.readInt8();

        // 8 is codec 8. -114 is 0x8E read as a signed byte, the extended codec 8.
        if (codec != 8 && codec != -114) {
            Logger.writeWarning("Feil codec: " + codec);
            return null;
        }

        final Output output = new Output(packet.getClient().getId());
        output.setDeviceFamily(packet.getDeviceFamily().toString());

        final int avlCount = reader.readUInt8(); // Sannsynligvis 1, men det er best å være sikker.

        // Each record is an 8-byte timestamp, 1 priority byte, 15 GPS bytes, the event id and then
        // the IO block, in that order.
        for (int avlPacket = 0; avlPacket < avlCount; avlPacket++) { // For hver avl pakke som kom.
            PacketContainer packetContainer = new PacketContainer();
            long timestamp = reader.readInt64();
            packetContainer.setDateAndTime(timestamp);
            reader.skip(1); // Priority
            try {
                this.decodeGpsData(reader, packetContainer);
                if (codec == 8) reader.skip(1); // Hopper over event-id (1 byte ved codec 8, ellers 2)
                else reader.skip(2);

                if (codec == 8) this.decodeIoDataCodec8(reader, packetContainer);
                else this.decodeIoDataCodec8e(reader, packetContainer);

            } catch (Exception e) {
                // An error in one record discards the whole message, including records already
                // decoded.
                Logger.writeWarning("Noe galt med pakken -> " + e.getMessage());
                Logger.writeSubLine(Arrays.toString(reader.getStream()));
                return null;
            }
            output.addDataPacket(packetContainer);
        }
        return output;
    }

    /**
     * Leser GPS-data med gitte data fra ByteStreamReader
     *
     * @param reader den aktive ByteStreamReader
     * @throws ArithmeticException behandles i metoden "processData()"
     */
    private void decodeGpsData(ByteStreamReader reader, PacketContainer packet) throws ArithmeticException {
        // Coordinates are int32 values in units of 1e-7 degrees, so 104000000 is 10.4. Longitude
        // comes before latitude in the stream.
        double precision = 1e-7;
        double longitude = reader.readInt32() * precision;
        double latitude = reader.readInt32() * precision;
        // A longitude beyond ±180 or a latitude beyond ±90 throws, and processData then drops the
        // message.
        if (Math.abs(longitude) > 180 || Math.abs(latitude) > 90) {
            throw new ArithmeticException("Feil i GPS koordinatene: " + longitude + ", " + latitude);
        }
        short altitude = reader.readInt16();
        short angle = reader.readInt16();
        byte satellites = reader.readInt8();
        reader.skip(2); // 2 Byte - Speed, hoppes over.
        packet.setGpsElement(longitude, latitude, altitude, angle, satellites);
    }

    /**
     * Dekoder IO-data for codec 8
     *
     * @param reader        den aktive ByteStreamReader
     * @param packetContainer målingen som skal få sine attributter
     * @throws ReflectiveOperationException hvis det er noe feil med sjekking av brukt utstyr i målingen, eller dekodingen til et attributt
     */
    private void decodeIoDataCodec8(ByteStreamReader reader, PacketContainer packetContainer) throws ReflectiveOperationException {
        // The block holds a total count, then for each width group (1, 2, 4, 8 bytes) a group
        // count followed by that many id/value pairs. t is the index where the next group count is
        // due. Reading a count uses one loop turn, hence the +1 here and +3 for the three later
        // counts. Example: total 3 with groups 1, 1, 0, 1 moves t through 1, 3, 4, 6 and runs 6
        // turns. This relies on the group counts summing to the total. Value widths come from the
        // CSV, not from the group.
        int eventCount = reader.readUInt8(); // amount of io elements
        int t = reader.readUInt8();
        for (int i = 0; i < eventCount + 3; i++) {
            if (i < t) {
                int eventId = reader.readUInt8();
                decoder.decode(eventId, reader, packetContainer, parameters.getElement(eventId));
            } else t += reader.readUInt8() + 1;
        }
    }

    /**
     * Dekoder IO-data for codec 8e
     *
     * @param reader        den aktive ByteStreamReader
     * @param packetContainer målingen som skal få sine attributter
     * @throws ReflectiveOperationException hvis det er noe feil med sjekking av brukt utstyr i målingen, eller dekodingen til et attributt
     */
    private void decodeIoDataCodec8e(ByteStreamReader reader, PacketContainer packetContainer) throws ReflectiveOperationException {
        // Same scheme with 2-byte ids and counts, plus a fifth, variable-length group. Four later
        // counts give the +4.
        int eventCount = reader.readInt16(); // amount of io elements
        int t = reader.readInt16();
        for (int i = 0; i < eventCount + 4; i++) {
            if (i < t) {
                int eventId = reader.readInt16();
                decoder.decode(eventId, reader, packetContainer, parameters.getElement(eventId));
            } else t += reader.readInt16() + 1;
        }
    }
}
