/*
 * Binds the Teltonika FMC listener to port 8160 and makes each accepted socket a
 * TeltonikaFmcClient that reports to the same Server.
 */
package networking.teltonikafmc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import networking.Client;
import networking.Listener;
import networking.Server;

public class TeltonikaFmcListener extends Listener {

    public TeltonikaFmcListener(Server handler) {
        super(handler, 8160);
    }


    @Override
    protected Client createClient(Socket socket, DataInputStream input, DataOutputStream output) {
        return new TeltonikaFmcClient(handler, socket, input, output);
    }
}
