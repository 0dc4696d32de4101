package de.dalrefen.ecard.client.gui.dialog.config;

import de.dalrefen.ecard.client.model.licence.LicenceTyp;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;

/**
 * This provides a skeleton for the process configuration sections
 * 
 */
public abstract class ProcessConfigComponent implements ConfigPanel, PropertyChangeListener {

	/**
	 * Column 0 with RELATIVE y places each component on a new row spanning 3 columns.
	 * GridBagLayout copies the constraints on add, but changing this shared static object affects
	 * every later add in all subclasses.
	 */
	protected static final GridBagConstraints wholeNextRow = new GridBagConstraints(0, GridBagConstraints.RELATIVE,
			3, 1, 1, 1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0);

	protected ProcessConfigComponent() {
	}

	/**
	 * store current option for process to Config.
	 */
	public abstract void save();

	/**
	 * Load current options for process from Config.
	 */
	public abstract void load();

	/**
	 * Get the heading.
	 * 
	 * @return Process name
	 */
	public abstract String getTitle();

	/**
	 * Returns a context sensitive help page
	 * 
	 * @return the help context
	 */
	public abstract String getHelpContext();

	/**
	 * Get the icon of this section.
	 * 
	 * @return icon to show
	 */
	public abstract Icon getIcon();

	/**
	 * Get the licence type
	 * @return the licence type
	 */
	public abstract LicenceTyp getLicenceTyp();
	
	/**
	 * Set the licence type
	 * @param licenceTyp the licence type
	 */
	public abstract void setLicenceTyp(LicenceTyp licenceTyp);

}
