/*
 * Accepts TCP connections on one port and hands each socket to a Client made by the subclass,
 * running that client on a new thread. run opens the server socket, then loops on accept while
 * listening holds. close clears listening and closes the socket, which makes a blocked accept
 * throw and ends the loop.
 */
package networking;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;

import tools.Logger;

public abstract class Listener implements Runnable {

    private ServerSocket serverSocket;
    /**
     * Volatile because close can be called from another thread, through Server.close, while run's
     * loop reads it.
     */
    private volatile boolean listening;
    private final int port;
    protected final Server handler;

    protected Listener( Server handler, int port) {
        this.handler = handler;
        this.port = port;

        this.listening = false;
    }

    private void init() {
        startListening();
    }

    private void startListening() {
        if (listening) {
            Logger.writeToConsole("Already listening");
            return;
        }

        Logger.writeToConsole("Trying to listen on port: " + port + "...");
        try {
            this.serverSocket = new ServerSocket(port);
            // Set only after the socket binds, so a failed bind leaves listening false and run's
            // loop never starts.
            this.listening = true;
            Logger.writeToConsole("Listening on port: " + port);
        } catch (BindException e) {
            Logger.writeToConsole("Couldn't bind socket to port: " + port);
        } catch (IOException e) {
            Logger.writeToConsole("Something went wrong with starting listener");
        }
    }

    private void stopListening() {
        if (!listening) {
            Logger.writeToConsole("Listener already stopped");
            return;
        }

        Logger.writeToConsole("Closing listener on port: " + port + "...");
        try {
            serverSocket.close();
            Logger.writeToConsole("Listener on port: " + port + " closed.");
        } catch (IOException e) {
            Logger.writeToConsole("Something went wrong when closing listener on port: " + port + ".");
            e.printStackTrace();
        }
        listening = false;
    }

    @Override
    public void run() {
        init();
        while (listening) {
            connect();
        }
        // After the loop ends this runs stopListening again; if close already cleared listening,
        // it only prints that the listener is stopped.
        close();
    }

    protected abstract Client createClient(Socket socket, DataInputStream input, DataOutputStream output);

    private void connect() {
        try {
            Socket socket = this.serverSocket.accept();
            DataInputStream input = new DataInputStream(socket.getInputStream());
            DataOutputStream output = new DataOutputStream(socket.getOutputStream());

            Client client = createClient(socket, input, output);

            // Each client runs on its own thread, and in its run registers itself with the Server
            // and queues what it reads.
            new Thread(client).start();
        } catch (IOException ignored) {} //Socket closed
    }

    public void close() {
        stopListening();
    }

    @Override
    public String toString() {
        if (listening)
            return "Listening on port: " + port;
        return "Closed";
    }
}
