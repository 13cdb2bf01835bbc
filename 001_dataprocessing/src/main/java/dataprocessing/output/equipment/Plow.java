/*
 * Plow equipment whose state reads "down" or "up"; it reads "up" until setDown(true).
 */
package dataprocessing.output.equipment;

public class Plow extends Equipment{
	private boolean down = false;

	public Plow(){
		super("Plow");
	}

	public void setDown(boolean down){
		this.down = down;
	}
	@Override
	public String getState() {
		if(down){
			return "down";
		}else{
			return "up";
		}
	}

}
