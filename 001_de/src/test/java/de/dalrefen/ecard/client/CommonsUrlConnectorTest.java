package de.dalrefen.ecard.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(ProcessTestSupport.class)
class CommonsUrlConnectorTest {

	/** Parameter values reach the server as they are, whatever characters they hold. */
	@Test
	void sendGetCarriesEachValueWhole() throws Exception {
		Map<String, String> received = new ConcurrentHashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] nameAndValue = pair.split("=", 2);
				received.put(URLDecoder.decode(nameAndValue[0], UTF_8), URLDecoder.decode(nameAndValue[1], UTF_8));
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/report");
			new CommonsUrlConnector(null).sendGet(url, new String[] { "name", "note" }, new String[] { "A & B=C", "50% #1" });
			assertEquals(Map.of("name", "A & B=C", "note", "50% #1"), received);
		} finally {
			server.stop(0);
		}
	}
}
