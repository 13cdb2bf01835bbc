package networking;

import dataprocessing.output.Output;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import tools.Logger;

/**
 * One connection per thread. run reads until the socket fails or times out, and queues each
 * message as a Packet on the shared Server.
 */
public abstract class Client implements Runnable {

    protected final Server handler; //Which servers the Client is connected to
    protected final Socket socket;
    protected final DataInputStream input;
    protected final DataOutputStream output;
    /**
     * -1 means no id accepted yet; sendReceipt disconnects clients still at -1.
     */
    private long id = -1;
    private int packetCount = 0;

    private final int bufferSize; //Size of the buffer for incoming data
    private static final int INACTIVITY_TIMEOUT = 30; //Minutes of no activity before closing the connection
    private static final int FRAGMENT_TIMEOUT = 5; //Seconds to wait for the rest of a message before handing on what came

    protected Client(Server handler, Socket socket, DataInputStream input, DataOutputStream output, int bufferSize) {
        this.handler = handler;
        this.socket = socket;
        this.input = input;
        this.output = output;
        this.bufferSize = bufferSize;
        try {
            // 30 * 60 * 1000 = 1,800,000 ms. A read blocked that long throws
            // SocketTimeoutException in run.
            this.socket.setSoTimeout(INACTIVITY_TIMEOUT * 60 * 1000); //No new data in X minutes closes connection
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public void acceptConnection(long id) {
        if (socket.isClosed()) return;
        // The accept/reject reply is sent before any disconnect, so a repeated handshake still
        // gets a positive reply and is then dropped.
        onAcceptConnection(id != -1);
        if (id == -1 || this.id != -1) { //Invalid id or already given an id
            Logger.writeWarning(socket.getInetAddress().getHostAddress() + " ikke godkjent tilkobling");
            disconnect();
        }
        this.id = id;
    }

    protected abstract void onAcceptConnection(boolean flag);

    public void sendReceipt(Output data) {
        if (socket.isClosed()) return;
        if (id != -1) {
            onSendReceipt(data);
        } else { //Hasn't gotten id
            onSendReceipt(null);
            Logger.writeWarning(socket.getInetAddress().getHostAddress() + " ikke godkjent tilkobling");
            disconnect();
        }
    }

    protected abstract void onSendReceipt(Output data);

    protected Packet receive() throws IOException {
        // One read returns whatever has arrived, up to bufferSize bytes. A message larger than the
        // buffer or split in transit is read on to the length it states, while the rest keeps
        // coming; one that stays short is handed on as it is and refused.
        byte[] bytes = new byte[bufferSize];
        int i = input.read(bytes, 0, bufferSize);
        if (i < 0) { //Connection closed
            throw new EOFException();
        }
        byte[] data = new byte[i];
        System.arraycopy(bytes, 0, data, 0, i);
        int length = messageLength(data);
        if (length > i) {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            message.write(data);
            socket.setSoTimeout(FRAGMENT_TIMEOUT * 1000);
            try {
                while (message.size() < length && (i = input.read(bytes, 0, Math.min(bufferSize, length - message.size()))) >= 0) {
                    message.write(bytes, 0, i);
                }
            } catch (SocketTimeoutException ignored) { //The rest never came
            } finally {
                socket.setSoTimeout(INACTIVITY_TIMEOUT * 60 * 1000);
            }
            data = message.toByteArray();
        }

        return onReceive(data);
    }

    /**
     * The whole length of the message that data begins, as the message itself states it.
     */
    protected abstract int messageLength(byte[] data);

    protected abstract Packet onReceive(byte[] data);

    protected void send(byte[] data) {
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            Logger.writeWarning("Klarte ikke å sende data til: " + socket.getInetAddress().getHostAddress());
        }
    }

    public void disconnect() {
        // Closing the socket makes a read blocked in run throw, which ends that client's thread.
        // This is how Server.close and the Cli Disconnect command stop clients.
        try {
            this.output.close();
            this.socket.close();
            this.input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void run() {
        Logger.writeInfo("Åpnet tilkobling med: " + this.socket.getInetAddress().getHostAddress());
        handler.addClient(this);

        boolean stop = false;
        while (!stop) {
            Packet packet = null;
            try {
                packet = this.receive();
            } catch (SocketTimeoutException e) { //No data for X minutes
                Logger.writeInfo("Lukker tilkobling med " + this.socket.getInetAddress().getHostAddress() + " på grunn av inaktvitet");
                stop = true; //No more data
            } catch (IOException e) {
                stop = true; //Stop receiving
            }
            // After a failed read packet is still null, yet it is counted and queued; the main
            // loop skips null entries.
            packetCount++;
            handler.addPacket(packet);
        }

        this.disconnect();
        Logger.writeInfo("Lukket tilkobling med: " + this.socket.getInetAddress().getHostAddress());
        handler.removeClient(this);
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "ID: " + id + ", IP: " + socket.getInetAddress().getHostAddress() + ", Packets received: " + packetCount;
    }
}
