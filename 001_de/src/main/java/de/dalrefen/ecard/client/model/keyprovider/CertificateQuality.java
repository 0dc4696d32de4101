/*
 * Certificate quality levels whose toString returns the lowercase id given to each constant, e.g.
 * "qualified".
 */
package de.dalrefen.ecard.client.model.keyprovider;

public enum CertificateQuality {

	indetermined("indetermined"),
	advanced("advanced"),
	qualified("qualified"),
	accredited("accredited");

	private String id;

	private CertificateQuality(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
