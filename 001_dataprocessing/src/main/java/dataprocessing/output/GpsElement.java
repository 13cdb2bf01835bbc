/*
 * Holds one GPS fix's position, altitude, heading angle and satellite count as set in the
 * constructor, with no setters. Database writes these values to gps_data, and toString gives a
 * tab-indented block that Output.toString embeds.
 */
package dataprocessing.output;

public class GpsElement {

	private double longitude; //	Longitude
	private double latitude; //	Latitude
	private short altitude; //	altitude
	private short angle; //	angle
	private byte noOfSatellites; //	Satellites

	public GpsElement(double longitude, double latitude, short altitude, short angle, byte noOfSatellites) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = altitude;
		this.angle = angle;
		this.noOfSatellites = noOfSatellites;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public short getAltitude() {
		return altitude;
	}

	public short getAngle() {
		return angle;
	}

	public byte getNoOfSatellites() {
		return noOfSatellites;
	}

	@Override
	public String toString() {
		// Starts with a newline and uses tabs so the block lines up under the GPS-Data heading in
		// Output's text.
		return
				"\n\t\tlongitude: " + longitude + "\t\t" +
						"latitude: " + latitude + "\n\t\t" +
						"altitude: " + altitude + "\n\t\t" +
						"angle: " + angle + "\n\t\t" +
						"noOfSatellites: " + noOfSatellites;
	}
}
