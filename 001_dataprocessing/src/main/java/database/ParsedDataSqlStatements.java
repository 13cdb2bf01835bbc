/*
 * Holds the individual SQL statements that write a parsed packet tree and look up devices, each as
 * a static method taking a connection the caller owns. The datapacket and io_event inserts return
 * the database-generated key, which the caller passes on as the parent id for the gps_data,
 * io_event and raw_data inserts. Every statement uses placeholders and is closed by
 * try-with-resources, and SQL errors propagate to the caller.
 */
package database;

import dataprocessing.output.GpsElement;
import dataprocessing.output.PacketContainer;
import dataprocessing.output.RawData;
import dataprocessing.output.equipment.Equipment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ParsedDataSqlStatements {
    /**
     * Private so the class is used only through its static methods.
     */
    private ParsedDataSqlStatements(){

    }
    public static int addDataPacket(Connection connection, PacketContainer data, long deviceId) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO datapacket (`device_id`, `timestamp`) VALUES (?,?)",
                PreparedStatement.RETURN_GENERATED_KEYS)
        ) {
            ps.setLong(1, deviceId);
            // The packet time is taken as milliseconds since the epoch, the unit the Timestamp
            // constructor expects.
            ps.setTimestamp(2, new Timestamp(data.getDateAndTime()));
            int rows = ps.executeUpdate();
            // No inserted row yields -1, which Database.processData checks before writing child
            // rows.
            if (rows == 0) {
                return -1;
            }
            ResultSet r = ps.getGeneratedKeys();
            r.next();
            // Returns the first generated key as an int; Database.processData uses it as the
            // parent id for this packet's GPS and equipment rows.
            return r.getInt(1);
        }
    }
    public static void removeDataPacket(Connection connection, int id) throws  SQLException{
        try (PreparedStatement ps = connection.prepareStatement("DELETE FROM `datapacket` WHERE id=?")) {
            ps.setInt(1, id);
            ps.executeUpdate();
        }
    }
    public static int addEquipment(Connection connection, Equipment equipment, int dataPacketID) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO io_event (`datapacket_id`, `event_name`, `value`) VALUES (?,?,?)",
                PreparedStatement.RETURN_GENERATED_KEYS)
        ) {
            ps.setInt(1, dataPacketID);
            ps.setString(2,equipment.getName());
            // The equipment's state string, such as "down" or "42", fills the value column.
            ps.setString(3,equipment.getState());
            ps.executeUpdate();
            ResultSet r = ps.getGeneratedKeys();
            r.next();
            // The generated io_event key becomes the io_event_id of each raw data row of this
            // equipment.
            return r.getInt(1);
        }
    }
    public static void addRawData(Connection connection, RawData rawData, int equipmentID) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO raw_data (`io_event_id`, `name`, `value`) VALUES (?,?,?)")
        ) {
            ps.setInt(1, equipmentID);
            ps.setString(2, rawData.getName());
            ps.setString(3, rawData.getValue());
            ps.executeUpdate();
        }
    }
    public static void addGpsElement(Connection connection, GpsElement gpsElement, int dataPacketID) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO gps_data (`datapacket_id`, `longitude`, `latitude`, `altitude`, `angle`, `no_of_satellites`) VALUES (?,?,?,?,?,?)")
        ) {
            ps.setInt(1, dataPacketID);
            ps.setDouble(2, gpsElement.getLongitude());
            ps.setDouble(3, gpsElement.getLatitude());
            ps.setShort(4, gpsElement.getAltitude());
            ps.setShort(5, gpsElement.getAngle());
            ps.setByte(6, gpsElement.getNoOfSatellites());
            ps.executeUpdate();
        }
    }
    public static long idExists(Connection connection, long id) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(id) FROM device where id=?")
        ) {
            ps.setLong(1, id);
            ResultSet result =ps.executeQuery();
            result.next();
            // COUNT yields 0 when no device matches, which getBoolean reads as false, giving -1.
            if(result.getBoolean(1)){
                return id;
            }
        }
        return -1;
    }
}
