/*
 * Enum whose toString returns the algorithm URI, which valueOfEnum maps back to its constant.
 */
package de.dalrefen.ecard.client.encrypt.control.process.impl;

/**
 * Die unterstützten Verschlüsselungsalgorithmen, jeweils mit ihrer URI.
 */
public enum EncryptionAlgorithm {
	AES256_GCM("http://www.w3.org/2009/xmlenc11#aes256-gcm");

	private String uri;

	private EncryptionAlgorithm(String uri) {
		this.uri = uri;
	}

	public String toString() {
		return uri;
	}

	/**
	 * Exact, case-sensitive comparison; a null or unknown URI throws IllegalArgumentException.
	 */
	public static EncryptionAlgorithm valueOfEnum(String uri) {
		for (EncryptionAlgorithm item : EncryptionAlgorithm.values()) {
			if (item.toString().equals(uri)) {
				return item;
			}			
		}
		throw new IllegalArgumentException("not a valid value of EncryptionAlgorithm: " + uri);
	}
}
