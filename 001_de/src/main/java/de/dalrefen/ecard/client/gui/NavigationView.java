package de.dalrefen.ecard.client.gui;

/**
 * Navigationsbereich links im Hauptfenster: zeigt je Prozess dessen Schrittnavigation, mit
 * derselben Kartenumschaltung wie {@link DynamicView}.
 */
public class NavigationView extends DynamicView {

	public NavigationView() {
		super();
	}
}
