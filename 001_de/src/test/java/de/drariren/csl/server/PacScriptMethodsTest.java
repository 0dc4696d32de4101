/*
 * Checks that PacProxySelector loads a PAC script from a file and turns the string that
 * FindProxyForURL returns into a list of java.net.Proxy objects. The first test writes one script
 * whose branches use the standard PAC helper functions and picks five URIs so that each branch is
 * reached once. The second test builds two selectors from different files and expects each to
 * answer from its own script. The proxy helper builds the expected entries with unresolved
 * addresses, so the comparison rests on host name, port and type.
 */
package de.drariren.csl.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PacScriptMethodsTest {

	/**
	 * The branches are tried top to bottom and the first match wins, so each test URI below is
	 * chosen to fail every earlier branch.
	 */
	private static final String PAC = "function FindProxyForURL(url, host) {\n"
			+ "  if (isPlainHostName(host)) return 'DIRECT';\n"
			+ "  if (shExpMatch(host, '127.*') && isInNet(host, '127.0.0.0', '255.0.0.0')) return 'PROXY loop:1';\n"
			+ "  if (dnsDomainIs(host, '.example.org') && shExpMatch(url, '*/secure/*')) return 'SOCKS socks:1080';\n"
			+ "  if (localHostOrDomainIs(host, 'www.example.org') && dnsDomainLevels(host) == 2 && weekdayRange('SUN', 'SAT')\n"
			+ "      && timeRange(0, 24) && dateRange('JAN', 'DEC')) return 'PROXY www:3128; DIRECT';\n"
			+ "  return 'PROXY other:8080';\n"
			+ "}\n";

	@Test
	void pacScriptUsesHelperFunctions(@TempDir Path dir) throws Exception {
		Path pac = dir.resolve("proxy.pac");
		Files.writeString(pac, PAC);
		PacProxySelector selector = new PacProxySelector(pac.toString());

		// "intranet" has no dot, so isPlainHostName matches and DIRECT comes back as
		// Proxy.NO_PROXY.
		assertEquals(List.of(Proxy.NO_PROXY), selector.select(new URI("http://intranet/start")));
		assertEquals(List.of(proxy(Proxy.Type.HTTP, "loop", 1)), selector.select(new URI("http://127.0.0.5/")));
		// The host ends in .example.org and the URL contains /secure/, so the SOCKS branch is
		// taken.
		assertEquals(List.of(proxy(Proxy.Type.SOCKS, "socks", 1080)), selector.select(new URI("https://www.example.org/secure/a")));
		assertEquals(List.of(proxy(Proxy.Type.HTTP, "www", 3128), Proxy.NO_PROXY), selector.select(new URI("http://www.example.org/b")));
		assertEquals(List.of(proxy(Proxy.Type.HTTP, "other", 8080)), selector.select(new URI("http://a.b.example.org/")));
	}

	@Test
	void eachSelectorKeepsItsOwnScript(@TempDir Path dir) throws Exception {
		Path first = Files.writeString(dir.resolve("first.pac"), "function FindProxyForURL(url, host) { return 'PROXY first:3128'; }\n");
		Path second = Files.writeString(dir.resolve("second.pac"), "function FindProxyForURL(url, host) { return 'PROXY second:8080'; }\n");
		PacProxySelector selector = new PacProxySelector(first.toString());
		PacProxySelector other = new PacProxySelector(second.toString());

		assertEquals(List.of(proxy(Proxy.Type.HTTP, "first", 3128)), selector.select(new URI("http://www.example.org/")));
		assertEquals(List.of(proxy(Proxy.Type.HTTP, "second", 8080)), other.select(new URI("http://www.example.org/")));
	}

	private static Proxy proxy(Proxy.Type type, String host, int port) {
		return new Proxy(type, InetSocketAddress.createUnresolved(host, port));
	}
}
