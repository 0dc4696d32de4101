package de.dalrefen.ecard.client.decrypt.model.formular.step;

import de.dalrefen.ecard.client.model.formular.steps.SelectTargetFolderFormular;

public interface SelectDecryptTargetFolderFormular extends
		SelectTargetFolderFormular {

	/**
	 * Defines if ZIP archives should be extracted.
	 * 
	 * @param extract
	 *            <code>true</code> if ZIP files should be extracted
	 */
	public void extractZipArchiv(boolean extract);

	/**
	 * Returns the ZIP extraction setting as a boxed Boolean, so check for null before unboxing.
	 */
	public Boolean extractZipArchiv();

}
