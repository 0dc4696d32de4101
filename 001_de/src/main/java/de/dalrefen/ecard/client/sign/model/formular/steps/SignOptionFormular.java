/*
 * Contract for the signing-options form: most options come with a setter, a getter for the current
 * value and a getter for the default. createTimestamp is overloaded as both setter and getter. The
 * getter returns a Boolean so it can be null, while getDefaultCreateTimestamp returns a plain
 * boolean.
 */
package de.dalrefen.ecard.client.sign.model.formular.steps;

import de.dalrefen.ecard.client.model.PDFSignatureType;
import de.dalrefen.ecard.client.model.SignatureType;
import de.dalrefen.ecard.client.model.XMLSignatureType;
import de.dalrefen.ecard.client.model.formular.steps.SkippableStepFormular;
import de.dalrefen.ecard.client.sign.template.SignatureFieldTemplate;

/**
 * Formular der Signaturoptionen: Signaturformat, PDF-Grund und -Ort, Zeitstempel und die
 * PDF-Signaturfeld-Vorlage. Ein Wert null heißt: noch nicht gewählt.
 */
public interface SignOptionFormular extends SkippableStepFormular {

	public void createTimestamp(boolean createTimestamp);

	public Boolean createTimestamp();

	public boolean getDefaultCreateTimestamp();

	public void setSignatureType(SignatureType type);

	public SignatureType getSignatureType();

	public SignatureType getDefaultSignatureType();

	public void setPDFSignatureType(PDFSignatureType pdfSignatureType);

	public PDFSignatureType getPDFSignatureType();

	public PDFSignatureType getDefaultPDFSignatureType();

	public void setXMLSignatureType(XMLSignatureType xmlSignatureType);

	public XMLSignatureType getXMLSignatureType();

	public XMLSignatureType getDefaultXMLSignatureType();

	public void setPDFSignatureReason(String reason);

	public String getPDFSignatureReason();

	public String getDefaultPDFSignatureReason();

	public void setPDFSignatureLocation(String location);

	public String getPDFSignatureLocation();

	public String getDefaultPDFSignatureLocation();

	/**
	 * The selected PDF template has only a setter and a getter; unlike the other options it
	 * declares no default getter.
	 */
	public void setSelectedPdfTemplate(SignatureFieldTemplate template);

	public SignatureFieldTemplate getSelectedPdfTemplate();
}
