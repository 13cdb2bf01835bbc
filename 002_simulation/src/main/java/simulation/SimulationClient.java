/*
 * A socket client running on its own daemon thread for the simulation. connect() sends a hex
 * handshake and marks the client connected only if the reply is a single positive byte. After
 * that, start() runs a loop that prints every reply while other threads call sendMessage with hex
 * strings. Any failed read or write calls disconnect(), which clears the shared volatile connected
 * flag. That ends the reader loop and tells callers polling isConnected() to stop.
 */
package simulation;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

public class SimulationClient extends Thread {
    private Socket connection;

    private DataOutputStream output;
    private DataInputStream input;

    private final String address;
    private final int port;
    /**
     * Volatile because the reader thread clears it on failure while other threads poll it through
     * isConnected().
     */
    private volatile boolean connected;

    SimulationClient(String address, int port){
        super();
        this.address = address;
        this.port = port;
        this.setDaemon(true); //Does not keep the JVM alive once the last non-daemon thread finishes
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Decodes two hex digits per byte, high nibble first: "0A1F" gives {10, 31}. An odd length
     * throws at charAt(i+1).
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    //Connect to server
    public boolean connect(String handshake){
        try {
            connection = new Socket(address, port);
            output = new DataOutputStream(connection.getOutputStream());    //output stream
            input = new DataInputStream(connection.getInputStream());       //input stream
            sendMessage(handshake);
            byte[] response = listenForResponse();
            // Only a one-byte reply with a positive signed value counts: {1} is accepted, while
            // {0}, a byte of 0x80 or more, or the empty array from a failed read are not.
            if(response.length==1 && response[0]>0) connected = true;
        }
        catch(IOException e) { e.printStackTrace(); }
        return connected;
    }

    //Disconnect
    public void disconnect() {
        try {
            output.close();                     //close output stream
            input.close();                      //close input stream
            connection.close();                 //close connection
        } catch(NullPointerException | IOException e) { e.printStackTrace(); }
        // Cleared even when closing failed, so the run loop always ends after a disconnect.
        connected = false;
    }

    //Listen for server response
    private byte[] listenForResponse() {
        try {
            byte[] bytes = new byte[4096];
            int i = input.read(bytes, 0, 4096);
            // End of stream (-1) is handled the same way as an I/O error: disconnect and return an
            // empty array.
            if(i<=0) throw new IOException("Klarte ikke å lese data");

            byte[] data = new byte[i];
            System.arraycopy(bytes, 0, data, 0, i);

            return data;
        } catch (IOException e) {   //error at listening
            disconnect();
            e.printStackTrace();    //something wrong
        }
        return new byte[0];
    }

    //Send string as HEX
    public void sendMessage(String str) {
        byte[] data = hexStringToByteArray(str);
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            disconnect();
            e.printStackTrace();            //something wrong
        }
    }

    @Override
    public void run(){
        // Only runs if connect() set the flag before start(). Each pass blocks on a read, and a
        // failed read clears the flag and ends the loop.
        while(connected) {
            System.out.println(Arrays.toString(listenForResponse()));
        }
        disconnect();
    }
}
