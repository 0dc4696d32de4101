/*
 * Config-dialog page whose single checkbox mirrors the delete-source flag of the process
 * configuration. All message keys, the title, the icon and the help context come from one name
 * segment, "decrypt" unless a subclass passes another. The constructor builds the outer panel once
 * and then fills it. After that it registers with LocaleChanger, so that a locale change rebuilds
 * the inner components with freshly read texts. The user's unsaved checkbox state is carried over
 * that rebuild.
 */
package de.dalrefen.ecard.client.decrypt.gui.dialog.config.components;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.encrypt.control.process.impl.EncryptConfig;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.dialog.config.ProcessConfigComponent;
import de.dalrefen.ecard.client.gui.view.component.GridBagPanel;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Decrypt (or encrypt) configuration page with a single checkbox, bound to useDeleteSource
 * through load and save.
 */
public class DecryptConfigPanel extends ProcessConfigComponent
{
	/**
	 * Only its configuration is used, read in load and written in save.
	 */
	private final ProcessI	process;

	/**
	 * The same panel is returned by getView for the whole life of this page, so a dialog holding
	 * it sees the rebuilt children.
	 */
	private JPanel			content;

	/**
	 * Replaced by a new, unchecked instance on every initGUI call; load and save always act on the
	 * current one.
	 */
	private JCheckBox		useDeleteSource;

	private LicenceTyp		licenceTyp	= null;

	/**
	 * Name in the message keys: config.dialog.<name>...
	 */
	private final String	name;

	/**
	 * With "decrypt", the label key becomes config.dialog.decrypt.delete_source.label.
	 */
	public DecryptConfigPanel(ProcessI process, LicenceTyp licenceTyp)
	{
		this(process, licenceTyp, "decrypt");
	}

	/**
	 * For the encrypt process, whose configuration holds the same flag.
	 */
	protected DecryptConfigPanel(ProcessI process, LicenceTyp licenceTyp, String name)
	{
		this.process = process;
		this.name = name;
		this.licenceTyp = licenceTyp;
		// content is built once in initContent; initGUI only fills it.
		initContent();
		initGUI();
		// Registered only after the checkbox exists, because propertyChange reads it before
		// rebuilding.
		LocaleChanger.getInstance().addObserver(this);
	}

	private void initContent()
	{
		content = new JPanel(new GridBagLayout());
	}

	/**
	 * Each call creates a new useDeleteSource checkbox and adds it to the content panel;
	 * propertyChange carries its selection over.
	 */
	private void initGUI()
	{
		JPanel result = new JPanel(new GridBagLayout());
		result.add(getDeleteSourcePanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		content.add(result, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5,
				5, 5), 0, 0));
	}

	private JComponent getDeleteSourcePanel()
	{
		double[] colWeights = { 1.0 };
		GridBagPanel result = new GridBagPanel(colWeights);
		// The border key has no "config.dialog." prefix, unlike the label keys below;
		// ComponentUtils resolves it.
		result.setBorder(ComponentUtils.createTitledCurvedBorder(name + ".delete_source"));

		JLabel description = new JLabel(Messages.getString("config.dialog." + name + ".delete_source.label"));
		// Making the description label focusable lets keyboard users reach the explanatory text.
		description.setFocusable(true);
		description.addFocusListener(ComponentUtils.createFocusListenerFor(description));
		useDeleteSource = new JCheckBox();
		useDeleteSource.setText(" " + Messages.getString("config.dialog." + name + ".delete_source.title"));

		JPanel useDeleteSourceCheckBoxPanel = ComponentUtils.layoutCheckbox(useDeleteSource);

		// Both rows share these insets, so the label and the checkbox get the same 20-pixel left
		// indent.
		Insets insets = new Insets(5, 20, 10, 5);
		result.addComponent(result, description, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				insets, 0, 0));
		result.addComponent(result, useDeleteSourceCheckBoxPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, insets, 0, 0));

		return result;
	}

	public String getHelpContext()
	{
		// For "decrypt" this reads config.dialog.decrypt.helpcontext.
		return Messages.getString("config.dialog." + name + ".helpcontext");
	}

	public Icon getIcon()
	{
		return ComponentUtils.getIcon("config.dialog." + name);
	}

	public String getTitle()
	{
		return Messages.getString("config.dialog." + name);
	}

	public void load()
	{
		// process.getConfig() must return an EncryptConfig (a DecryptConfig is one), or this cast
		// throws ClassCastException; the same holds in save.
		EncryptConfig decryptConfig = (EncryptConfig) process.getConfig();
		// Copies the configuration flag into the checkbox; nothing is written back until save.
		useDeleteSource.setSelected(decryptConfig.useDeleteSource());
	}

	public void save()
	{
		EncryptConfig decryptConfig = (EncryptConfig) process.getConfig();
		// Writes only the checkbox state; no other configuration value is touched.
		decryptConfig.useDeleteSource(useDeleteSource.isSelected());
	}

	public JComponent getView()
	{
		return content;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// The selection is kept before the rebuild, because initGUI creates a new unchecked box;
		// without this an unsaved choice would be lost on a locale change.
		boolean selected = this.useDeleteSource.isSelected();
		this.content.removeAll();
		this.initGUI();
		this.useDeleteSource.setSelected(selected);
		// revalidate and repaint are needed because the children were swapped after the panel may
		// already be showing.
		this.content.revalidate();
		this.content.repaint();
	}

	public LicenceTyp getLicenceTyp()
	{
		return licenceTyp;
	}

	public void setLicenceTyp(LicenceTyp licenceTyp)
	{
		this.licenceTyp = licenceTyp;
	}

}
