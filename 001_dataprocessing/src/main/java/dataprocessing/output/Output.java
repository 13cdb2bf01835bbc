/*
 * Collects the decoded packets from one device message, tagged with the sending device's id and a
 * family name. Packets are added with addDataPacket, Database.processData walks getDataPackets to
 * store each one, and toString renders the whole tree as text.
 */
package dataprocessing.output;

import dataprocessing.output.equipment.Equipment;

import java.util.ArrayList;
import java.util.List;

public class Output {
	private String deviceFamily;
	private final long deviceId;
	private final ArrayList<PacketContainer> packetContainers;

	public Output(long deviceId) {
		this.deviceId = deviceId;
		// The family stays "Ukjent" until setDeviceFamily is called.
		deviceFamily = "Ukjent";
		packetContainers = new ArrayList<>();
	}

	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceFamily(String t) {
		deviceFamily = t;
	}

	public String getDeviceFamily() {
		return deviceFamily;
	}

	public void addDataPacket(PacketContainer p) {
		packetContainers.add(p);
	}

	public List<PacketContainer> getDataPackets() {
		// Returns the internal list itself, so changes made through it show up in this Output.
		return packetContainers;
	}

	public int getLength() {
		return packetContainers.size();
	}

	public String toString() {
		StringBuilder out = new StringBuilder("\nDevice Family: " + deviceFamily + "\n\nDatapackets (" + packetContainers.size() + "):");
		for (PacketContainer d : packetContainers) {
			// Packets are numbered from 1 by their position in the list.
			out.append("\n\nDatapacket no. ").append(packetContainers.indexOf(d) + 1).append("\n\t\tDate: ").append(d.getDateAndTime()).append("\n\n\tGPS-Data: ").append(d.getGpsElement()).append("\n\n\tEquipment:");
			for (Equipment e : d.getEquipmentArray()) {
				out.append(e);
			}
			out.append("\n\n");
		}
		return out.toString();
	}
}
