/*
 * A ProcessName named "none" with index -1 that reports itself as the root. getInstance creates it
 * lazily.
 */
package de.dalrefen.ecard.client.control.process;

public class RootProcessName extends ProcessName {

	private static RootProcessName instance;
	
	public RootProcessName() {
		super("none", -1);
	}

	@Override
	public boolean isRootProcess(){
		return true;
	}
	
	public static ProcessName getInstance(){
		if (instance == null){
			instance = new RootProcessName();
		}
		
		return instance;
	}
	
}
