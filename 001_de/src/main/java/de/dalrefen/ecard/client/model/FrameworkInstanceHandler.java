package de.dalrefen.ecard.client.model;

/**
 * Provider for core framework.
 */
public interface FrameworkInstanceHandler extends FrameworkBaseInstanceHandler
{
	/**
	 * hides the GUI frame and other dialogs if necessary.
	 */
	void hide();

}
