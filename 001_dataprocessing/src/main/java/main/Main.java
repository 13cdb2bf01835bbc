/*
 * Runs the service as one singleton: init starts logging, the network listeners, the protocol
 * handler, the database and the console in that order, then loop polls the server's packet queue
 * until stop clears running. The protocol handler classes each packet. Data passes through the
 * protocol handler and then the database before a receipt goes back. A handshake's id is checked
 * by the database before the client is accepted, and an invalid packet gets a receipt for null
 * data.
 */
package main;

import database.Database;

import dataprocessing.ProtocolHandler;
import dataprocessing.output.Output;

import networking.Packet;
import networking.Server;

import tools.Cli;
import tools.Logger;

public class Main {

    private static Main instance;

    public static Main getInstance() {
        if (instance == null) {
            instance = new Main();
        }
        return instance;
    }

    private Main() {
    }

    /**
     * Volatile because stop is called from the console thread while loop reads this flag on the
     * main thread.
     */
    private volatile boolean running = true;

    public void stop() {
        this.running = false;
    }


    private void init() {
        Logger.init();
        //Start listeners
        Server.getInstance().init();
        ProtocolHandler.getInstance().init();
        Database.getInstance().init("./db_credentials.properties");
        Cli.getInstance().init();
    }

    //MainLoop
    private void loop() {
        while (running) {
            Packet packet = Server.getInstance().getPacket();
            if (packet == null) continue;
            switch (ProtocolHandler.getInstance().validateData(packet)) {
                case DATA -> processPacket(packet);
                case HANDSHAKE -> processHandshake(packet);
                case ERROR -> packet.getClient().sendReceipt(null);
            }
        }
    }

    private void processPacket(Packet packet) {
        Output data = ProtocolHandler.getInstance().processData(packet);
        data = Database.getInstance().processData(data);
        packet.getClient().sendReceipt(data);
    }

    private void processHandshake(Packet packet) {
        long id = ProtocolHandler.getInstance().processHandshake(packet);
        id = Database.getInstance().validateId(id);
        packet.getClient().acceptConnection(id);
    }

    private void close() {
        Server.getInstance().close();
    }


    public static void main(String[] args) {
        getInstance().init();
        getInstance().loop();
        getInstance().close();
    }
}
