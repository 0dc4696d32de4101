/*
 * Plain holder of three strings: serial number, base64-encoded certificate and common name. The
 * no-argument constructor sets each to an empty string instead of null, while the three-argument
 * one stores what it is given, null included.
 */
package de.dalrefen.ecard.client.model;

/**
 * In instance of this class holds all important information of a
 * certificate.
 * 
 */
public class Certificate {
	private String serialnumber;
	private String base64Cert;
	private String commonName;

	public Certificate() {
		serialnumber = "";
		base64Cert = "";
		commonName = "";
	}

	public Certificate(String serialnumber, String base64, String commonName) {
		this.serialnumber = serialnumber;
		this.base64Cert = base64;
		this.commonName = commonName;
	}

	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
	}

	public String getSerialnumber() {
		return serialnumber;
	}

	/**
	 * getEncoded and setEncoded read and write the base64 field.
	 */
	public void setEncoded(String encoded) {
		this.base64Cert = encoded;
	}

	public String getEncoded() {
		return base64Cert;
	}

	public void setCommonName(String cnNAme) {
		this.commonName = cnNAme;
	}

	public String getCommonName() {
		return commonName;
	}
}
