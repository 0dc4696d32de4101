/*
 * Card-layout panel that holds one detail view per process, keyed by process name. showView
 * switches the visible card, and each view's preferred size is recorded when the view is added.
 */
package de.dalrefen.ecard.client.gui;

import de.dalrefen.ecard.client.control.process.ProcessName;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the view where all detailed information is shown.
 *
 */
public class DynamicView {

	private static final Logger LOG = LogManager.getLogger(DynamicView.class);
	private JPanel dynamicPanel;
	private CardLayout cardLayout;
	private HashMap<ProcessName, Dimension> preferedSizeMap = new HashMap<ProcessName, Dimension>();

	protected DynamicView() {
		LOG.trace("");
		dynamicPanel = new JPanel();
		cardLayout = new CardLayout();
		dynamicPanel.setLayout(cardLayout);
	}

	public void setView(JComponent view, ProcessName processName) {
		preferedSizeMap.put(processName, view.getPreferredSize());
		dynamicPanel.add(view, processName.getName());
	}

	public void showView(ProcessName processName) {
		cardLayout.show(dynamicPanel, processName.getName());
		// Invalidating and revalidating makes the panel lay itself out again for the newly shown
		// card.
		cardLayout.invalidateLayout(dynamicPanel);
		dynamicPanel.revalidate();
	}

	public JComponent getView() {
		return dynamicPanel;
	}

	public JPanel getDynamicPanel() {
		return dynamicPanel;
	}

	/**
	 * Sets the focus on the active process panel.
	 */
        public void requestFocus()  {
		// CardLayout hides every card except the shown one, so the first visible JPanel is the
		// active process panel.
		for (Component cmp : dynamicPanel.getComponents()) {
			if ((cmp instanceof JPanel) && (((JPanel) cmp).isVisible())) {
				((JPanel) cmp).requestFocus();
				break;
			}
		}
	}

}
