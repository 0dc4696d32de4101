// Stand-in for the maker's signature library: proxy settings as the transport reads them (implemented by ProxyServer).
package de.drariren.csl.uom.configuration;

import java.util.List;

public interface ProxyConfiguration {

	String getProxyHost();

	int getProxyPort();

	String getUsername();

	String getPassword();

	/** Host patterns that are reached without the proxy. */
	List<String> getProxyExceptions();
}
