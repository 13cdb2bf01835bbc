/*
 * Base for attached equipment: a fixed name, a subclass-defined state string, and named raw
 * readings kept in insertion order; Database stores these as io_event and raw_data rows.
 */
package dataprocessing.output.equipment;

import dataprocessing.output.RawData;

import java.util.ArrayList;
import java.util.List;

public abstract class Equipment {
	private final ArrayList<RawData> rawData;
	private final String name;
	protected Equipment(String name){
		rawData= new ArrayList<>();
		this.name=name;
	}

	public String getName(){
		return name;
	}
	public abstract String getState();

	public void addRawData(String name, String value){
		rawData.add(new RawData(name, value));
	}

	public List<RawData> getRawData(){
		return rawData;
	}

}
