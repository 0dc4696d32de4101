/*
 * Holds a framework state, which starts as none, together with an optional array of Result
 * objects. The array is cloned on the way in and on the way out, so callers never share the stored
 * array itself, though the Result elements are shared. A null array stays null.
 */
package de.dalrefen.ecard.client.model;

/**
 * Object to store framework status.
 */
public class FrameworkStatus 
{
	/**
	 * State of the framework.
	 */
	public enum FrameworkState {
		none, // default
		initializing,
		starting,
		online,
		cancelled,
		working,
		processing,
		finished
	}

	private FrameworkState state = FrameworkState.none;
	private Result[] resultfiles;

	public FrameworkStatus()
	{
		this.state = FrameworkState.none;
	}
	
	public FrameworkStatus(FrameworkState state)
	{
		this.state = state;
	}

	public void setState(FrameworkState state) 
	{
		this.state = state;
	}
	
	public void setState(String state) 
	{
		// The string must match a constant name exactly, case included; valueOf throws
		// IllegalArgumentException for any other name and NullPointerException for null.
		this.state = FrameworkState.valueOf(state);
	}

	public FrameworkState getState()
	{
		return this.state;
	}

	public Result[] getResults()
	{
		return this.resultfiles != null ? this.resultfiles.clone() : null;
	}
	
	public void setResults(Result[] returnFiles)
	{
		this.resultfiles = returnFiles != null ? returnFiles.clone() : null; 
	}
	
}
