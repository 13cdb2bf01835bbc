/*
 * Routes each packet to the protocol registered for its device family, so callers need not know
 * which decoder applies. The shared instance's map stays empty until init registers the protocols;
 * a family with no entry gets null from the map, and the dispatching call then throws
 * NullPointerException.
 */
package dataprocessing;

import dataprocessing.output.Output;
import dataprocessing.teltonikafmc.TeltonikaFmcProtocol;

import java.util.EnumMap;

import networking.Packet;

import tools.DeviceFamily;

public class ProtocolHandler {
	// Singleton-related stuff START
	private static ProtocolHandler instance;
	private ProtocolHandler() { }
	public static ProtocolHandler getInstance() {
		// Created lazily on the first call; every later call returns the same object.
		if(instance == null) instance = new ProtocolHandler();
		return instance;
	}
	public void init() {
		protocols.put(DeviceFamily.TELTONIKA_FMC, new TeltonikaFmcProtocol()); // PUT ALL PROTOCOLS HERE
	}
	// Singleton-related stuff END

	private final EnumMap<DeviceFamily, Protocol> protocols = new EnumMap<>(DeviceFamily.class);

	private Protocol getProtocol(DeviceFamily id) {
		return protocols.get(id);
	}

	public Protocol.Codes validateData(Packet packet) {
		return getProtocol(packet.getDeviceFamily()).validateData(packet);
	}

	public long processHandshake(Packet packet) {
		return getProtocol(packet.getDeviceFamily()).processHandshake(packet);
	}

	public Output processData(Packet packet) {
		return getProtocol(packet.getDeviceFamily()).processData(packet);
	}
}
