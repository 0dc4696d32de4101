/*
 * Adds the encrypt settings on top of AbstractRequest: a serial number, a tri-state choice whether
 * the inputs are zipped before encryption, and whether encryption uses a certificate or a
 * password. The serial number and zip getters replace null with an empty string and useDefault.
 * The encryption type is returned as stored.
 */
package de.dalrefen.ecard.client.webservice.dynamic;

import de.dalrefen.ecard.client.model.BooleanTriState;

public class EncryptRequest extends AbstractRequest {

	public static enum EncryptionType {
		certificate,
		password;
	}
	protected String serialnumber;
	/**
	 * Null means not chosen; the getter reports that as useDefault, just like an explicit
	 * useDefault.
	 */
	protected BooleanTriState createZipArchivBeforeEncrypt;
	protected EncryptionType encryptionType;

	public String getSerialnumber() {
		return serialnumber != null ? serialnumber : "";
	}

	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
	}

	public BooleanTriState getCreateZipArchivBeforeEncrypt() {
		return createZipArchivBeforeEncrypt != null ? createZipArchivBeforeEncrypt : BooleanTriState.useDefault;
	}

	public void setCreateZipArchivBeforeEncrypt(BooleanTriState createZipArchivBeforeEncrypt) {
		this.createZipArchivBeforeEncrypt = createZipArchivBeforeEncrypt;
	}

	public EncryptionType getEncryptionType() {
		// This returns null when no type was set, since there is no fallback here.
		return encryptionType;
	}

	public void setEncryptionType(EncryptionType encryptionType) {
		this.encryptionType = encryptionType;
	}

	@Override
	public String toString() {
		// The base fields are repeated here instead of calling super.toString(), so changes to
		// AbstractRequest's fields must be mirrored in this method.
		StringBuilder builder = new StringBuilder();
		builder.append("EncryptRequest: ");
		builder.append("\n");

		builder.append("inputFiles: " + inputFiles);
		builder.append("\n");
		if (inputFiles != null) {
			for (String file : inputFiles) {
				builder.append("inputFile: " + file);
				builder.append("\n");
			}
		}
		builder.append("encryptionType: " + encryptionType);
		builder.append("\n");

		builder.append("createZipArchivBeforeEncrypt: " + createZipArchivBeforeEncrypt);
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
