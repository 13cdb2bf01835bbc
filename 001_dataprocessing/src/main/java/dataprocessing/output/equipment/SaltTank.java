/*
 * Salt tank equipment whose state is its level as decimal text, "0" until set.
 */
package dataprocessing.output.equipment;

public class SaltTank extends Equipment{
	private int level;

	public SaltTank(){
		super("Salt Tank");

	}

	public void setLevel(int level){
		this.level = level;
	}
	@Override
	public String getState() {
		return Integer.toString(level);
	}

}
