package de.dalrefen.ecard.client.encrypt.gui.step;

import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.decrypt.gui.step.DecryptView;

import javax.swing.JPanel;

/**
 * View of the encrypt working step: laid out like the decrypt view, with its own content panel.
 */
public class EncryptView extends DecryptView
{
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so every EncryptView passes the same panel instance to the superclass.
	 */
	private static final JPanel centerPanel = new JPanel();

	public EncryptView(WorkingStep workingstep)
	{
		super(workingstep, centerPanel);
	}
}
