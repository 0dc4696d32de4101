package de.dalrefen.ecard.client.model;

import java.util.List;

/**
 * Provider for core framework.
 */
public interface FrameworkBaseInstanceHandler 
{

	/**
	 * 
	 * @return Version of active framework
	 */
	public abstract String getVersion();


	/**
	 * Checks if the card is ready to use.
	 * @return true if card is available
	 */
	public abstract boolean checkCard(String processId);

	public abstract boolean reinitCards();

	public abstract List<CardReader> getAvailableCardReader();

	/**
	 * Returns the state and result files bundled as a FrameworkStatus.
	 */
	public abstract FrameworkStatus getStatus();

}
