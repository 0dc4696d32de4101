/*
 * Holds step panels in a card layout and passes focus requests on to the visible StepPanel.
 */
package de.dalrefen.ecard.client.gui;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;

public class AllStepsPanel extends JPanel {

	private static final long serialVersionUID = 4709650559907906780L;

	public AllStepsPanel(CardLayout layout) {
		super(layout);
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see javax.swing.JComponent#requestFocus()
	 */
	@Override
	public void requestFocus() {
		// CardLayout hides every card except the shown one, so the first visible StepPanel is the
		// current step.
		for (Component component : getComponents()) {
			if ((component instanceof StepPanel)) {
				StepPanel stepPanel = (StepPanel)component;
				if(stepPanel.isVisible()){
					stepPanel.requestFocus();
					break;
				}
			}
		}
	}
}
