package de.dalrefen.ecard.client.control.process;

/**
 * The implementing GUI must be notified on staring, stopping and finnishing of
 * a process. This Information should be used to influence the GUI in any way
 * wanted. For additional using he process implementation must save the instance
 * of the ProcessListener.
 * 
 * the nofification will be set ocrrectly when the process is added with
 * {@link ProcessI#addProcessListener(ProcessListener)}.
 * 
 */
public interface ProcessListener {

	/**
	 * A single notification with no arguments. Receivers must query the process to find out what
	 * changed.
	 */
	public void processChange();

}
