package de.dalrefen.ecard.client.encrypt.gui.dialog.config.components;

import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.decrypt.gui.dialog.config.components.DecryptConfigPanel;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

/**
 * Encrypt configuration page: the delete-source checkbox of the decrypt page, bound to
 * EncryptConfig.useDeleteSource, with the encrypt texts.
 */
public class EncryptConfigPanel extends DecryptConfigPanel
{
	public EncryptConfigPanel(ProcessI process, LicenceTyp licenceTyp)
	{
		super(process, licenceTyp, "encrypt");
	}
}
