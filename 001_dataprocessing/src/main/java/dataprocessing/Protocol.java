/*
 * Contract each device protocol implements: classify a packet, process handshakes, decode data
 * packets.
 */
package dataprocessing;

import dataprocessing.output.Output;

import networking.Packet;

public interface Protocol {
	enum Codes {
		ERROR, DATA, HANDSHAKE
	}

	Codes validateData(Packet packet);
	long processHandshake(Packet packet);
	Output processData(Packet packet);
}
