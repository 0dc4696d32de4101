package de.dalrefen.ecard.client.encrypt.model.formular.step;

import de.dalrefen.ecard.client.model.formular.steps.SelectTargetFolderFormular;

/**
 * Formular to allow user to select an target folder/name for the encrypted
 * data.
 * 
 */
public interface SelectEncryptTargetFolderFormular
extends SelectTargetFolderFormular {

	/**
	 * @param createZipArchiv <code>true</code> if the encrypted file should
	 *        be zipped
	 */
	void createZipArchiv( boolean createZipArchiv );

	/**
	 * @return <code>true</code> if the encrypted file should be zipped
	 */
	public Boolean createZipArchiv();

}
