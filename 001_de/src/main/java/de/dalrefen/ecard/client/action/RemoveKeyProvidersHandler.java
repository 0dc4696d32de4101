/*
 * Callback that removes whatever key providers its implementer considers selected.
 */
package de.dalrefen.ecard.client.action;

public interface RemoveKeyProvidersHandler {
	void removeSelectedKeyProviders();
}
