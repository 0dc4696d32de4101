package de.dalrefen.ecard.client.webservice.dynamic;

import de.dalrefen.ecard.client.model.BooleanTriState;
import de.dalrefen.ecard.client.model.PDFSignatureType;
import de.dalrefen.ecard.client.model.SignatureType;
import de.dalrefen.ecard.client.model.XMLSignatureType;

/**
 * Signing settings on top of the shared request fields. Each getter replaces an unset value:
 * strings become empty, and the enum and tri-state fields fall back to useDefault.
 */
public class SignRequest extends AbstractRequest {

	/**
	 * Userspezifische Signaturkarten-ID
	 */
	protected String serialnumber;

	/**
	 * Legt fest ob eine einfache Signatur oder detached, enveloped oder envelooping erzeugt werden soll. Wird dieser Wert einfach nicht gesetzt, wird die für den
	 * Benutzer voreingestellte Signaturart verwendet
	 */
	protected SignatureType signatureType;
	/**
	 * Wird dieser Parameter nicht gesetzt, wird einfache Dokumentensignatur verwendet Legt fest ob eine erweiterte PDF-Signatur erzeugt werden soll. Wird dieser Wert
	 * einfach nicht gesetzt, wird die für den Benutzer voreingestellte Signaturart verwendet
	 */
	protected PDFSignatureType pdfSignatureType;
	/**
	 * Zusatz bei XMLSignaturaturen
	 */
	protected XMLSignatureType xmlSignatureType;
	/**
	 * Der Grund für die Signatur wie in der GUI angezeigt werden soll. Dieser Parameter wird aber nur bei der erweiterten PDF-Signatur verwendet
	 */
	protected String advancedPDFReason;
	/**
	 * Der Ort für die Signatur wie in der GUI angezeigt werden soll. Dieser Parameter wird aber nur bei der erweiterten PDF-Signatur verwendet
	 */
	protected String advancedPDFLocation;
	/**
	 * Bei der erweiterten Signatur kann die Erzeugung des Zeitstempels an bzw. ausgeschaltet werden
	 */
	protected BooleanTriState createTimestamp;

	/**
	 * Userspezifische Signaturkarten-ID
	 * 
	 * @return possible object is {@link String }
	 *         
	 */
	public String getSerialnumber() {
		// Empty rather than null, so a caller cannot tell an unset serial number from one set to
		// the empty string.
		return serialnumber != null ? serialnumber : "";
	}

	/**
	 * Sets the value of the serialnumber property.
	 * 
	 * @param serialnumber
	 *            allowed object is {@link String }
	 *            
	 */
	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
	}

	/**
	 * Legt fest ob eine einfache Signatur oder detached, enveloped oder envelooping erzeugt werden soll. Wird dieser Wert einfach nicht gesetzt, wird die für den
	 * Benutzer voreingestellte Signaturart verwendet
	 * 
	 * @return possible object is {@link SignatureType }
	 *         
	 */
	public SignatureType getSignatureType() {
		// Unset reads as useDefault, so the signature type preset for the user applies, as the
		// field comment states.
		return signatureType != null ? signatureType : SignatureType.useDefault;
	}

	/**
	 * Sets the value of the signatureType property.
	 * 
	 * @param signatureType
	 *            allowed object is {@link SignatureType }
	 *            
	 */
	public void setSignatureType(SignatureType signatureType) {
		this.signatureType = signatureType;
	}

	/**
	 * Wird dieser Parameter nicht gesetzt, wird einfache Dokumentensignatur verwendet Legt fest ob eine erweiterte PDF-Signatur erzeugt werden soll. Wird dieser Wert
	 * einfach nicht gesetzt, wird die für den Benutzer voreingestellte Signaturart verwendet
	 * 
	 * @return possible object is {@link PDFSignatureType }
	 *         
	 */
	public PDFSignatureType getPdfSignatureType() {
		// Unset reads as useDefault, not as simple document signature. The preset for the user
		// decides, as the field comment states.
		return pdfSignatureType != null ? pdfSignatureType : PDFSignatureType.useDefault;
	}

	/**
	 * Sets the value of the pdfSignatureType property.
	 * 
	 * @param pdfSignatureType
	 *            allowed object is {@link PDFSignatureType }
	 *            
	 */
	public void setPdfSignatureType(PDFSignatureType pdfSignatureType) {
		this.pdfSignatureType = pdfSignatureType;
	}

	/**
	 * Der Ort für die Signatur wie in der GUI angezeigt werden soll. Dieser Parameter wird aber nur bei der erweiterten PDF-Signatur verwendet
	 * 
	 * @return possible object is {@link String }
	 *         
	 */
	public String getAdvancedPDFLocation() {
		// Empty while unset. Per the field comment, only the advanced PDF signature uses it.
		return advancedPDFLocation != null ? advancedPDFLocation : "";
	}

	/**
	 * Sets the value of the advancedPDFLocation property.
	 * 
	 * @param advancedPDFLocation
	 *            allowed object is {@link String }
	 *            
	 */
	public void setAdvancedPDFLocation(String advancedPDFLocation) {
		this.advancedPDFLocation = advancedPDFLocation;
	}

	/**
	 * Der Grund für die Signatur wie in der GUI angezeigt werden soll. Dieser Parameter wird aber nur bei der erweiterten PDF-Signatur verwendet
	 * 
	 * @return possible object is {@link String }
	 *         
	 */
	public String getAdvancedPDFReason() {
		// Empty while unset. Per the field comment, only the advanced PDF signature uses it.
		return advancedPDFReason != null ? advancedPDFReason : "";
	}

	/**
	 * Sets the value of the advancedPDFReason property.
	 * 
	 * @param advancedPDFReason
	 *            allowed object is {@link String }
	 *            
	 */
	public void setAdvancedPDFReason(String advancedPDFReason) {
		this.advancedPDFReason = advancedPDFReason;
	}

	/**
	 * Bei der erweiterten Signatur kann die Erzeugung des Zeitstempels an bzw. ausgeschaltet werden
	 * 
	 * @return possible object is {@link BooleanTriState }
	 *         
	 */
	public BooleanTriState getCreateTimestamp() {
		// Unset reads as useDefault, not as off. Only an explicitly set value turns timestamp
		// creation on or off.
		return createTimestamp != null ? createTimestamp : BooleanTriState.useDefault;
	}

	/**
	 * Sets the value of the createTimestamp property.
	 * 
	 * @param createTimestamp
	 *            allowed object is {@link BooleanTriState }
	 *            
	 */
	public void setCreateTimestamp(BooleanTriState createTimestamp) {
		this.createTimestamp = createTimestamp;
	}

	/**
	 * Zusatz bei XMLSignaturaturen
	 * 
	 * @return possible object is {@link XMLSignatureType }
	 *         
	 */
	public XMLSignatureType getXmlSignatureType() {
		// Unset reads as useDefault rather than null, so callers can compare without a null check.
		return xmlSignatureType != null ? xmlSignatureType : XMLSignatureType.useDefault;
	}

	/**
	 * Sets the value of the xmlSignatureType property.
	 * 
	 * @param xmlSignatureType
	 *            allowed object is {@link XMLSignatureType }
	 *            
	 */
	public void setXmlSignatureType(XMLSignatureType xmlSignatureType) {
		this.xmlSignatureType = xmlSignatureType;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// The base text begins with the AbstractRequest header and ends with a newline, so the
		// signing fields follow on lines of their own. These lines put no space after the colon.
		builder.append(super.toString());
		builder.append("serialnumber:" + serialnumber);
		builder.append("\n");
		builder.append("signatureType:" + signatureType);
		builder.append("\n");
		builder.append("pdfSignatureType:" + pdfSignatureType);
		builder.append("\n");
		builder.append("advancedPDFReason:" + advancedPDFReason);
		builder.append("\n");
		builder.append("createTimestamp:" + createTimestamp);
		builder.append("\n");
		builder.append("xmlSignatureType:" + xmlSignatureType);
		builder.append("\n");
		return builder.toString();
	}
}
