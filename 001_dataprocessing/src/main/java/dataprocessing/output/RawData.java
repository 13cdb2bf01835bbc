package dataprocessing.output;

/**
 * One name/value reading of a piece of equipment, stored as a raw_data row under its io_event.
 */
public class RawData {
	private final String name;
	private final String value;

	public RawData(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
