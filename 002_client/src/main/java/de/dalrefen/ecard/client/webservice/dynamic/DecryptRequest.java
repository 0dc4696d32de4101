/*
 * Adds the decrypt settings on top of AbstractRequest: a serial number, a tri-state choice whether
 * to extract a zip archive, and whether decryption goes by certificate or by password. The getters
 * for serial number and zip extraction fall back to an empty string and useDefault. The decryption
 * type has no fallback.
 */
package de.dalrefen.ecard.client.webservice.dynamic;

import de.dalrefen.ecard.client.model.BooleanTriState;

public class DecryptRequest extends AbstractRequest {

	public static enum DecryptionType {
		certificate,
		password;
	}
	protected String serialnumber;
	protected BooleanTriState extractZipArchiv;
	protected DecryptionType decryptionType;

	public String getSerialnumber() {
		return serialnumber != null ? serialnumber : "";
	}

	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
	}

	public BooleanTriState getExtractZipArchiv() {
		return extractZipArchiv != null ? extractZipArchiv : BooleanTriState.useDefault;
	}

	public void setExtractZipArchiv(BooleanTriState extractZipArchiv) {
		this.extractZipArchiv = extractZipArchiv;
	}

	public DecryptionType getDecryptionType() {
		// Unlike the other getters, this returns null when no type was set, so callers must handle
		// null themselves.
		return decryptionType;
	}

	public void setDecryptionType(DecryptionType decryptionType) {
		this.decryptionType = decryptionType;
	}

	@Override
	public String toString() {
		// The inherited fields are printed here directly rather than through super.toString(), so
		// a field added to AbstractRequest must also be added here to appear in the output. The
		// decrypt fields come right after the input file list.
		StringBuilder builder = new StringBuilder();
		builder.append("DecryptRequest: ");
		builder.append("\n");

		builder.append("inputFiles: " + inputFiles);
		builder.append("\n");
		if (inputFiles != null) {
			for (String file : inputFiles) {
				builder.append("inputFile: " + file);
				builder.append("\n");
			}
		}
		builder.append("DecryptionType: " + decryptionType);
		builder.append("\n");

		builder.append("extractZipArchiv: " + extractZipArchiv);
		builder.append("\n");

		builder.append("targetFolderType: " + targetFolderType);
		builder.append("\n");

		builder.append("outputFolder: " + outputFolder);
		builder.append("\n");

		builder.append("processPolicy: " + processPolicy);
		builder.append("\n");

		builder.append("licenceXML: " + licenceXML);
		builder.append("\n");

		builder.append("configurationXML: " + configurationXML);
		builder.append("\n");

		return builder.toString();

	}

}
