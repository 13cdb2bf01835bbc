package networking.teltonikafmc;

import dataprocessing.output.Output;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import networking.Client;
import networking.Packet;
import networking.Server;

import tools.DataConverter;

public class TeltonikaFmcClient extends Client {


    public TeltonikaFmcClient(Server handler, Socket socket, DataInputStream input, DataOutputStream output) {
        // At most 1280 bytes are read at a time.
        super(handler, socket, input, output, 1280);
    }

    // 1 = Har riktig Id
    // 0 = Har feil Id
    @Override
    public void onAcceptConnection(boolean flag) {
        // The handshake reply is a single byte, 1 when accepted and 0 when rejected.
        send(DataConverter.int8ToByte((byte) (flag ? 1 : 0)));
    }

    @Override
    public void onSendReceipt(Output data) {
        // A receipt is a 4-byte count from data.getLength(), or 0 for a null receipt.
        send(DataConverter.int32ToByte(data != null ? data.getLength() : 0));
    }

    @Override
    protected int messageLength(byte[] data) {
        if (data.length < 8) return data.length;
        // Four zero bytes start a data message, whose length follows them; a handshake starts with
        // its own length.
        if (DataConverter.byteToInt32(data, 0) == 0) return DataConverter.byteToInt32(data, 4) + 12;
        return DataConverter.byteToInt16(data, 0) + 2;
    }

    @Override
    protected Packet onReceive(byte[] data) {
        return new TeltonikaFmcPacket(this, data);
    }
}
