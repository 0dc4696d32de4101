package de.dalrefen.ecard.client.gui;

import de.dalrefen.ecard.client.control.process.RootProcessName;
import de.dalrefen.ecard.client.gui.view.component.NavigationPanel;

/**
 * Navigationsbereich links im Hauptfenster: zeigt je Prozess dessen Schrittnavigation, mit
 * derselben Kartenumschaltung wie {@link DynamicView}. Die erste Karte gehört der Prozessauswahl
 * (Rahmen und Info-Logo ohne Schritte), so dass sie beim Start und nach showProcess(Root) steht.
 */
public class NavigationView extends DynamicView {

	public NavigationView() {
		super();
		setView(new NavigationPanel(RootProcessName.getInstance()), RootProcessName.getInstance());
	}
}
