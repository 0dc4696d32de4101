// Stand-in for the maker's signature library: settings of an HTTP transport (proxy, trusted server certificates, timeouts).
package de.drariren.csl.transport;

import de.drariren.csl.uom.configuration.ProxyConfiguration;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

public class TransportFactoryConfiguration {

	private final ProxyConfiguration proxyConfiguration;
	private List<Certificate> trustedServerCerts = new ArrayList<>();

	public TransportFactoryConfiguration() {
		this(null);
	}

	public TransportFactoryConfiguration(ProxyConfiguration proxyConfiguration) {
		this.proxyConfiguration = proxyConfiguration;
	}

	/** May be null: no proxy. */
	public ProxyConfiguration getProxyConfiguration() {
		return proxyConfiguration;
	}

	/** Never null. */
	public List<Certificate> getTrustedServerCerts() {
		return trustedServerCerts;
	}

	public void setTrustedServerCerts(List<Certificate> certs) {
		trustedServerCerts = certs == null ? new ArrayList<>() : certs;
	}

	/** No TLS client key is configured through this class (the project sets none). */
	public KeyStore getClientKeystore() {
		return null;
	}

	public String getClientKeyPassword() {
		return null;
	}

	public String getClientKeyAlias() {
		return null;
	}

	public int getMaxConnectionsPerHost() {
		return 20;
	}

	/** Milliseconds to wait for a pooled connection. */
	public int getConnectionManagerTimeout() {
		return 30000;
	}

	/** Milliseconds to wait for the TCP connect. */
	public int getConnectionTimeout() {
		return 30000;
	}

	/** Milliseconds to wait for data. */
	public int getSocketTimeout() {
		return 60000;
	}
}
