/*
 * Singleton hub between network threads and the main loop. Client threads append packets and
 * register or drop themselves, while Main takes packets off the front in arrival order. init
 * starts each listener on its own thread; close stops the listeners and disconnects every client
 * still registered.
 */
package networking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import networking.teltonikafmc.TeltonikaFmcListener;

public class Server {

    private static Server instance;

    public static Server getInstance() {
        if (instance == null) {
            instance = new Server();
        }
        return instance;
    }

    private Server() {
    }

    private final List<Client> clients = Collections.synchronizedList(new ArrayList<>());
    /**
     * A null packet is queued too when a client's read fails, so callers of getPacket must skip
     * nulls as Main does.
     */
    private final List<Packet> packets = Collections.synchronizedList(new ArrayList<>());
    private final HashMap<String, Listener> listeners = new HashMap<>();

    public void init() {
        //Primære input-tråder
        addListener("TeltonikaFMC", new TeltonikaFmcListener(this));
    }

    //Closes all connections between client/server
    public void close() {
        for (Listener listener : listeners.values()) {
            listener.close();
        }
        // Iterating a synchronized list needs its lock held, so client threads cannot add or
        // remove themselves during this loop.
        synchronized (clients) {
            for (Client client : clients) {
                client.disconnect();
            }
        }
    }

    public void addPacket(Packet packet) {
        packets.add(packet);
    }

    //Get data from a client
    public Packet getPacket() {
        // Returns null on an empty queue instead of blocking, leaving the caller to decide how to
        // wait.
        if (packets.isEmpty()) return null;
        return packets.remove(0);
    }

    public int getPacketQueueSize() {
        return packets.size();
    }

    //Registers a listener and starts it in its own thread
    private void addListener(String name, Listener listener) {
        // Names are stored lower-case; the key only appears in toString's listing.
        listeners.put(name.toLowerCase(), listener);
        new Thread(listener).start();
    }

    protected void addClient(Client client) {
        clients.add(client);
    }

    protected void removeClient(Client client) {
        clients.remove(client);
    }

    public int getClientCount() {
        return clients.size();
    }

    public Client getClient(int idx) {
        return clients.get(idx);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("Connected clients: " + getClientCount());
        for(Map.Entry<String, Listener> entry : listeners.entrySet()) {
            out.append("\n").append(entry.getKey()).append(":\t").append(entry.getValue());
        }
        return out.toString();
    }
}
