/*
 * Runs an in-process HTTP proxy on a free loopback port that all tests in this class share. It
 * answers 407 with a Basic challenge when no Proxy-Authorization header is sent, 403 when the
 * header is wrong, and otherwise 200 with the request URI as the body. One test checks that a PAC
 * file makes ProxyServer pick this proxy only for hosts under .example.test. The other sends a
 * request through BoreumHttpClient with the proxy and credentials set on ProxyServer, and expects
 * the echoed URL.
 */
package de.drariren.csl.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.sun.net.httpserver.HttpServer;

import de.dalrefen.ecard.client.BoreumHttpClient;
import de.drariren.csl.transport.TransportFactoryConfiguration;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A local HTTP proxy that wants user "max", password "geheim" and answers with the URL it was asked for. */
class NetworkProxyTest {

	private static HttpServer proxy;
	private static int port;

	@BeforeAll
	static void startProxy() throws Exception {
		// Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
		proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", ex -> {
			String auth = ex.getRequestHeaders().getFirst("Proxy-Authorization");
			if (auth == null) {
				ex.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"proxy\"");
				// A length of -1 sends the headers with no body.
				ex.sendResponseHeaders(407, -1);
			} else if (!auth.equals("Basic " + Base64.getEncoder().encodeToString("max:geheim".getBytes(StandardCharsets.UTF_8)))) {
				ex.sendResponseHeaders(403, -1);
			} else {
				// A request through a proxy carries the absolute URL, so the body echoes the full
				// address.
				byte[] body = ex.getRequestURI().toString().getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		proxy.start();
		// The real port is only known after binding, and the PAC text and the settings are built
		// from it.
		port = proxy.getAddress().getPort();
	}

	@AfterAll
	static void stopProxy() {
		proxy.stop(0);
	}

	@Test
	void pacFileChoosesDirectOrProxy(@TempDir Path dir) throws Exception {
		Path pac = dir.resolve("proxy.pac");
		Files.writeString(pac, "function FindProxyForURL(url, host) {\n"
				+ "  return dnsDomainIs(host, '.example.test') ? 'PROXY 127.0.0.1:" + port + "' : 'DIRECT';\n}\n");
		ProxyServer settings = new ProxyServer();
		settings.setAutoConfigUrl(pac.toString());

		assertNull(settings.evalAutoConfigUrl("http://127.0.0.1:" + port + "/"));
		assertNull(settings.getProxyHost());
		// The call still returns null, but the PROXY answer leaves its host and port in the
		// settings.
		assertNull(settings.evalAutoConfigUrl("http://sign.example.test/"));
		assertEquals("127.0.0.1", settings.getProxyHost());
		assertEquals(port, settings.getProxyPort());
	}

	@Test
	void httpClientUsesProxyWithCredentials() {
		ProxyServer settings = new ProxyServer();
		settings.setHost("127.0.0.1");
		settings.setPort(Integer.toString(port));
		settings.setUsername("max");
		settings.setPassword("geheim".toCharArray());
		BoreumHttpClient client = new BoreumHttpClient(new TransportFactoryConfiguration(settings));
		// a 407 reaching the client would open the credentials dialog
		String answer = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
			try (CloseableHttpResponse response = client.getIt(URI.create("http://sign.example.test/dokument"))) {
				// A 200 shows the client sent exactly the expected Basic credentials, since a
				// missing header gets 407 and a wrong one gets 403.
				assertEquals(200, response.getStatusLine().getStatusCode());
				return EntityUtils.toString(response.getEntity());
			}
		});
		assertEquals("http://sign.example.test/dokument", answer);
	}
}
