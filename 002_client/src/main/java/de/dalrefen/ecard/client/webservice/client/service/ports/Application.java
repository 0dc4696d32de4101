/*
 * Lists the applications that publish their own local web service, each with a default port and a
 * URL path; PortUtils builds loopback addresses from both.
 */
package de.dalrefen.ecard.client.webservice.client.service.ports;

/**
 * Anwendungen mit eigenem lokalen Web-Service-Port.
 */
public enum Application {

	DRARIREN_INTEGRATED_SIGNER(8088, "signer");

	private final int defaultPort;
	private final String path;

	Application(int defaultPort, String path) {
		this.defaultPort = defaultPort;
		this.path = path;
	}

	public int getDefaultPort() {
		return defaultPort;
	}

	public String getPath() {
		return path;
	}
}
