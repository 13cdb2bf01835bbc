/*
 * Writes decoded device output to a relational database over JDBC and checks device ids against
 * it. The shared instance needs init with a properties file before any connection is opened, since
 * getConnection uses the url and credentials that init reads. validateId and processData each open
 * and close their own connection and leave all SQL to ParsedDataSqlStatements.
 */
package database;

import dataprocessing.output.Output;
import dataprocessing.output.PacketContainer;
import dataprocessing.output.RawData;
import dataprocessing.output.equipment.Equipment;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import tools.Logger;

public class Database {
    // Singleton-related stuff START
    private static Database instance;

    private Database() { }

    /**
     * Creates the instance lazily on the first call; every later call returns that same object.
     */
    public static Database getInstance() {
        if(instance == null) instance = new Database();
        return instance;
    }
    // Singleton-related stuff END

    private String url;
    private String username;
    private String password;

    /**
     * Reads jdbc.url, jdbc.username and jdbc.password; missing credentials become empty strings,
     * but a missing url stays null. If the file cannot be read, the error is logged and the fields
     * keep their earlier values.
     */
    public void init(String filename) {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(filename)) {
            props.load(in);
            url = props.getProperty("jdbc.url");
            username = props.getProperty("jdbc.username");
            password = props.getProperty("jdbc.password");
            if(username == null) username = "";
            if(password == null) password = "";
        } catch (IOException e) {
            Logger.writeError("Finner ikke: " + filename);
        }

    }
    /**
     * Opens a new connection on each call; the caller owns it and must close it.
     */
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url,username,password);
    }

    public long validateId(long argID) {
        //Validates the argId against the ids in the database.
        //If the validation is successful, that id will return the id, else -1 is returned
        try (Connection connection = getConnection()) {
            // Returns argID itself when the device lookup finds a match, so validateId(42) yields
            // 42, or -1 when no device matches.
            return ParsedDataSqlStatements.idExists(connection, argID);
        } catch (SQLException e) {
            Logger.writeToConsole("Failed to connect to database");
            e.printStackTrace();
        }
        // Reached only after a failed connection or query; -1 then means the same as an unknown
        // id.
        return  -1;
    }
    /**
     * Writes each packet first, then its GPS row, its equipment rows and their raw data. Each
     * insert's generated key becomes the parent id of the next level. Null input returns null, and
     * so does a failure to connect or to store.
     */
    public Output processData(Output output) {
        if(output == null) return null;
        try (Connection connection = getConnection()) {
            for (PacketContainer packetContainer: output.getDataPackets()){
                int dataPackeID = ParsedDataSqlStatements.addDataPacket(connection, packetContainer, output.getDeviceId());
                // A negative id means no packet row was inserted, so its GPS and equipment rows
                // are skipped and the loop moves on to the next packet.
                if(dataPackeID >= 0) {
                    try {
                        ParsedDataSqlStatements.addGpsElement(connection,packetContainer.getGpsElement(),dataPackeID);
                        for (Equipment equipment: packetContainer.getEquipmentArray()){
                            int equipmentID = ParsedDataSqlStatements.addEquipment(connection,equipment,dataPackeID);
                            for (RawData rawData: equipment.getRawData() ) {
                                ParsedDataSqlStatements.addRawData(connection,rawData,equipmentID);
                            }
                        }
                    }catch (SQLException e){
                        Logger.writeWarning("Feilet å logge data");
                        try {
                            // Deleting the packet row is the only cleanup done here; the method
                            // then returns null at once, so later packets in the output are not
                            // written.
                            ParsedDataSqlStatements.removeDataPacket(connection, dataPackeID);
                            Logger.writeWarning("Sletter data med id: " + dataPackeID);
                            return null;
                        } catch (SQLException ignore) {
                            Logger.writeWarning("Feilet å slette data med id: " + dataPackeID);
                            return null;
                        }
                    }
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
            return null;
        }
        return output;
    }
}
