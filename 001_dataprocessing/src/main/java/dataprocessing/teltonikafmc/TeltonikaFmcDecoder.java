package dataprocessing.teltonikafmc;

import dataprocessing.output.PacketContainer;
import dataprocessing.output.equipment.Plow;
import dataprocessing.output.equipment.SaltSpreader;
import dataprocessing.output.equipment.SaltTank;

import java.util.HashMap;

import tools.ByteStreamReader;

/**
 * Klasse som tar hånd om dekoding av Teltonika FMC parametere, som oftest
 * benyttes av protokollen.
 *
 * @see TeltonikaFmcParameters
 */
public class TeltonikaFmcDecoder {

    /**
     * Grensesnittet som alle dekodere implementerer.
     */
    private interface Decoder {

        /**
         * Utfører dekoding av parameter og eventuelt lagring av data, som for
         * eksempel draulikktrykk osv.
         *
         * @param reader strømmen til klienten.
         * @param packet den aktive målingen.
         * @param parameter parameteren som skal dekodes.
         * @throws ReflectiveOperationException hvis det var feil med å hente
         * utstyr fra PacketContainer.
         */
        void decode(ByteStreamReader reader, PacketContainer packet, TeltonikaFmcParameters.IoElementParameter parameter)
                throws ReflectiveOperationException;
    }

    /**
     * Key of the fallback decoder, which decode() uses for ids without their own handler. A CSV row
     * with id 0 also lands on this entry.
     */
    private static final int DEFAULT = 0; // Default alltid 0

    private final HashMap<Integer, Decoder> decoders = new HashMap<>();

    /**
     * The handlers below read a fixed width and ignore getBytes(). The CSV rows for these ids must
     * state the same width, or every later element in the stream is read out of step.
     */
    TeltonikaFmcDecoder() {

        // Default:
        decoders.put(DEFAULT, (reader, packet, parameters) -> {
            int bytes = parameters.getBytes();
            // Any width other than 1, 2, 4 or 8 is taken as a variable-length value preceded by a
            // 2-byte length. This includes the 0 stored for "NaN" in the CSV.
            if (bytes != 1 && bytes != 2 && bytes != 4 && bytes != 8) {
                bytes = reader.readInt16();
            }
            reader.skip(bytes);
        });

        // Plog Draulikkrykk (1)
        decoders.put(0xA1, (reader, packet, parameters) -> {
            // Example: raw 1500 with multiplier 0.01 gives 15.0. The plow counts as down only
            // while this is strictly below the limit.
            double value = reader.readInt16() * parameters.getMultiplier();
            Plow plow = packet.getEquipment(Plow.class);
            plow.addRawData(parameters.getName(), String.valueOf(value));
            plow.setDown(value < parameters.getLimit());
        });

        // Plog Draulikkrykk (2)
        decoders.put(0xA2, (reader, packet, parameters) -> {
            double value = reader.readInt16() * parameters.getMultiplier();
            Plow plow = packet.getEquipment(Plow.class);
            plow.addRawData(parameters.getName(), String.valueOf(value));
            plow.setDown(value < parameters.getLimit());
        });

        // Plog Draulikkrykk (3)
        decoders.put(0xA3, (reader, packet, parameters) -> {
            double value = reader.readInt16() * parameters.getMultiplier();
            Plow plow = packet.getEquipment(Plow.class);
            plow.addRawData(parameters.getName(), String.valueOf(value));
            plow.setDown(value < parameters.getLimit());
        });

        // Plog Draulikkrykk (4)
        decoders.put(0xA4, (reader, packet, parameters) -> {
            double value = reader.readInt16() * parameters.getMultiplier();
            Plow plow = packet.getEquipment(Plow.class);
            plow.addRawData(parameters.getName(), String.valueOf(value));
            plow.setDown(value < parameters.getLimit());
        });

        // Plog Draulikkrykk (5)
        decoders.put(0xA5, (reader, packet, parameters) -> {
            double value = reader.readInt16() * parameters.getMultiplier();
            Plow plow = packet.getEquipment(Plow.class);
            plow.addRawData(parameters.getName(), String.valueOf(value));
            plow.setDown(value < parameters.getLimit());
        });

        // Strøing (1)
        decoders.put(0xA7, (reader, packet, parameters) -> {
            double value = reader.readInt16() * parameters.getMultiplier();
            SaltSpreader saltSpreader = packet.getEquipment(SaltSpreader.class);
            saltSpreader.addRawData(parameters.getName(), String.valueOf(value));
            saltSpreader.setOn(value > parameters.getLimit());
        });

        // Strøemengde
        decoders.put(0xA9, (reader, packet, parameters) -> {
            // This handler reads a 4-byte raw value, unlike the 2-byte spreading handler above.
            // The spreader is on only when the value is strictly above the limit.
            double value = reader.readInt32() * parameters.getMultiplier();
            SaltSpreader saltSpreader = packet.getEquipment(SaltSpreader.class);
            saltSpreader.addRawData(parameters.getName(), String.valueOf(value));
            saltSpreader.setOn(value > parameters.getLimit());
        });

        // Saltsilo (Level og Weight)
        decoders.put(0xAA, (reader, packet, parameters) -> {
            // The same scaled value is recorded on both the spreader and the tank.
            double value = reader.readInt32() * parameters.getMultiplier();
            SaltSpreader saltSpreader = packet.getEquipment(SaltSpreader.class);
            saltSpreader.addRawData(parameters.getName(), String.valueOf(value));
            SaltTank saltTank = packet.getEquipment(SaltTank.class);
            saltTank.addRawData(parameters.getName(), String.valueOf(value));
            saltSpreader.setOn(value > parameters.getLimit());
            // The cast truncates toward zero, so 37.9 becomes level 37.
            saltTank.setLevel((int) value);
        });

    }

    /**
     * Dekoder stream til data.
     *
     * @param id id på parameteret som skal dekodes
     * @param reader strømmen til clienten
     * @param packet målingen
     * @param parameters parameteret som skal dekodes
     */
    public void decode(final int id, ByteStreamReader reader, PacketContainer packet, TeltonikaFmcParameters.IoElementParameter parameters)
            throws ReflectiveOperationException {
        // Ids without their own handler are skipped by width through the fallback. Their parameter
        // must still exist, because the caller fetches it from the CSV table before this call.
        if (decoders.containsKey(id)) {
            decoders.get(id).decode(reader, packet, parameters);
        } else {
            decoders.get(DEFAULT).decode(reader, packet, parameters);
        }
    }
}
