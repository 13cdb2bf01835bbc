/*
 * Holds one decoded packet: its timestamp, one GPS fix and at most one equipment object per
 * equipment class. Equipment is created on first request through getEquipment and reused after
 * that, so decoders can set its fields in any order.
 */
package dataprocessing.output;

import dataprocessing.output.equipment.Equipment;

import java.util.HashMap;

public class PacketContainer {
	private long timeStamp; // Timestamp
	private GpsElement gpsElement;
	private final HashMap<String, Equipment> equipment = new HashMap<>();

	public PacketContainer() {
	}

	public void setGpsElement(double longitude, double latitude, short altitude, short angle, byte noOfSatellites) {
		gpsElement = new GpsElement(longitude, latitude, altitude, angle, noOfSatellites);
	}

	public GpsElement getGpsElement() {
		return gpsElement;
	}

	public Equipment[] getEquipmentArray() {
		// The order follows HashMap iteration, not the order in which equipment was first
		// requested.
		return equipment.values().toArray(new Equipment[0]);
	}

	public void setDateAndTime(long datetime) {
		timeStamp = datetime;
	}

	public long getDateAndTime() {
		return timeStamp;
	}

	public <T extends Equipment> T getEquipment(Class<T> c) throws ReflectiveOperationException {
		// If it has not initiated the Equipment yet
		if (!equipment.containsKey(c.getName())) {
			// Needs a public no-argument constructor; otherwise the reflective call throws and
			// nothing is stored.
			equipment.put(c.getName(), c.getConstructor().newInstance());
		}

		return c.cast(equipment.get(c.getName()));
	}
}
