/*
 * Salt spreader equipment whose state reads "on" or "off", starting as "off" until setOn(true).
 */
package dataprocessing.output.equipment;

public class SaltSpreader extends Equipment{
	private boolean on = false;

	public SaltSpreader(){
		super("Salt Spreader");

	}

	public void setOn(boolean on){
		this.on = on;
	}
	@Override
	public String getState() {
		if(on){
			return "on";
		}else{
			return "off";
		}
	}

}
