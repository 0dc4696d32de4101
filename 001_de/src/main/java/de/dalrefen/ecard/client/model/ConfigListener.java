/*
 * Callback that Config calls on each registered listener when settings change.
 */
package de.dalrefen.ecard.client.model;

public interface ConfigListener {
	public void configChanged();
}
