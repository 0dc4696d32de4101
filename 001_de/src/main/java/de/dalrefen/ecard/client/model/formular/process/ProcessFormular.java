package de.dalrefen.ecard.client.model.formular.process;

import de.dalrefen.ecard.client.model.SubsequentProcess;
import de.dalrefen.ecard.client.model.formular.Formular;

/**
 * Dieses Interface steht Beschreibt die allgemeinen Methoden eines Formulars
 * für den signaturprozess. 
 * 
 * 
 */
public interface ProcessFormular extends Formular {

	/**
	 * Adds to Formular a reset to defaults, an explicit listener notification and access to the
	 * subsequent process.
	 */
	public void setDefault();

	public void notifyAllChangeListener();

	public SubsequentProcess getSubsequentProcess();

	public void setSubsequentProcess(SubsequentProcess subsequentProcess);

}
