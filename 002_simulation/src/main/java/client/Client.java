/*
 * A Swing debug window that exchanges raw bytes with a server on localhost port 8160. Connect
 * opens the socket and at once sends a fixed handshake; Send turns the hex typed in the upper box
 * into bytes and sends them. Every send is followed by one blocking read whose bytes are shown in
 * the lower area. The socket and its two streams are shared by all buttons, and a null connection
 * marks the disconnected state.
 */
package client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Client extends JFrame {
    private final JTextArea displayArea;
    /**
     * Null until connect() succeeds and set back to null by disconnect(); connect() returns early
     * while it is set.
     */
    private Socket connection;

    private DataOutputStream output;
    private DataInputStream input;

    //constructor
    Client() {
        super("DebugClient");
        // With no layout manager each component sits at the pixel bounds given by setBounds, so
        // the window is kept at a fixed size.
        setLayout(null);
        setSize(720, 480);
        setResizable(false);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // This local text area hides the input stream field, so the Send handler below reads the
        // typed text, not the socket.
        JTextArea input = new JTextArea();
        JScrollPane inputPane = new JScrollPane(input);
        inputPane.setBounds(10, 10, 570, 100);

        JButton connect = new JButton("Connect");
        connect.setBounds(590, 10, 100, 40);
        // Button handlers run on the Swing event thread, so connecting and the blocking read that
        // follows freeze the window until a reply comes.
        connect.addActionListener(e -> {
            connect();
        });
        JButton disconnect = new JButton("Disconnect");
        disconnect.setBounds(590, 70, 100, 40);
        disconnect.addActionListener(e -> {
            disconnect();
        });
        JButton send = new JButton("Send");
        send.setBounds(590, 130, 100, 40);
        send.addActionListener(e -> {
            // The text box must hold an even number of hex digits, with no spaces or prefix. An empty
            // box sends nothing, since no reply would come.
            if (!input.getText().isEmpty()) sendMessage(hexStringToByteArray(input.getText()));
        });

        displayArea = new JTextArea();
        displayArea.setEditable(false);
        JScrollPane pane = new JScrollPane(displayArea);
        pane.setBounds(10,120,570,280);
        getContentPane().add(inputPane);
        getContentPane().add(connect);
        getContentPane().add(disconnect);
        getContentPane().add(send);
        getContentPane().add(pane);

        setVisible(true);
    }

    //Disconnect from server, close connection
    public void disconnect() {
        // Before any connect the streams are null, and the first close throws
        // NullPointerException, which is caught below.
        try {
            output.close();                     //close output stream
            input.close();                      //close input stream
            connection.close();                 //close connection
        }
        catch(SocketException e) { System.out.println("Connection closed by peer"); }         //if connection lost
        catch(NullPointerException e) { System.out.println("Connection already closed"); }     //if connection already closed
        catch(IOException e) { e.printStackTrace(); }   //Unknown error

        // Cleared so the next connect() opens a new socket instead of returning early.
        connection = null;
    }

    /**
     * Reads digits in pairs, high nibble first: "0A1F" gives {10, 31}, and "ff" gives (byte) -1.
     * An odd length throws at charAt(i+1). A non-hex character makes Character.digit return -1,
     * which changes the byte instead of throwing.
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

    //connect to server
    public void connect() {
        byte[] hand = {
                0x00, 0x0f, 0x33, 0x35, 0x36, 0x33, 0x30, 0x37, 0x30, 0x34, 0x32, 0x34, 0x34, 0x31, 0x30, 0x31, 0x33};
        // A second Connect while a socket is held does nothing.
        if (connection != null) return;
        try {
            println("Connecting to localhost on port:" + 8160);
            connection = new Socket("localhost", 8160);
            output = new DataOutputStream(connection.getOutputStream());    //output stream
            input = new DataInputStream(connection.getInputStream());       //input stream
            println("Connected\n");
        }
        catch(BindException e) {
            println("Failed");
            return;
        }
        catch(IOException e) {
            println("Failed");
            e.printStackTrace();
            return;
        }
        // The handshake goes through sendMessage, so its reply is read and shown like any other.
        sendMessage(hand);
    }

    //listen for server response
    private void listenForResponse() {
        try {
            byte[] bytes = new byte[4096];
            // One read returns what has arrived so far, up to 4096 bytes. A longer or split reply
            // is shown over later reads. A return of -1 means the peer closed the stream.
            int i = input.read(bytes, 0, 4096);
            if(i<=0){
                System.out.println("Klarte ikke å lese data");
                disconnect();
                return;
            }
            byte[] data = new byte[i];
            System.arraycopy(bytes, 0, data, 0, i);

            println("MESSAGE FROM SERVER:");
            // Arrays.toString prints signed values, so a byte 0xff appears as -1.
            println(Arrays.toString(data) + "\n");
        } catch (SocketException e) {   //error at listening
            println("Lost connection to server");
            disconnect();
        } catch (IOException e) {
            e.printStackTrace();    //something wrong
        }
    }

    //send message to server
    private void sendMessage(byte[] data) {
        try {
            // While never connected, output is null and this line throws the NullPointerException
            // caught below.
            output.write(data);       //write message in output stream
            output.flush();                 //flush output stream
            println("MESSAGE SENT:");
            println(Arrays.toString(data) + "\n");     //display message
            // Each send waits for exactly one read, so the displayed reply is whatever arrived
            // first after this message.
            listenForResponse();
        } catch (SocketException e) {       //error at send
            println("Lost connection to server");
            disconnect();
        } catch (NullPointerException e) {  //never connected
            println("Not connected");
        } catch (IOException e) {
            e.printStackTrace();            //something wrong
        }
    }

    //set text in output view
    private void println(String str){
        // Callers end their text with "\n" to leave a blank line between messages.
        displayArea.append(str + "\n");
    }

    public static void main(String[] args) {
        new Client();
    }
}
