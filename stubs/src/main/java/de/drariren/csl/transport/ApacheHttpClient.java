// Stand-in for the maker's signature library: base of the Apache httpclient transport (default headers, raw POST).
package de.drariren.csl.transport;

import de.drariren.csl.transport.entity.InputStreamRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The subclass builds the Apache client from the {@link TransportFactoryConfiguration} and does the requests in
 * {@link #get} and {@link #post}; the convenience calls here go through them, so its proxy and authentication
 * handling applies to them too.
 */
public abstract class ApacheHttpClient implements HttpClient {

	/** Headers sent with every request (the subclass adds them). */
	protected Map<String, String> defaultHeader = new LinkedHashMap<>();

	protected ApacheHttpClient(TransportFactoryConfiguration config) {
		// the configuration is read by the subclass
	}

	public void addDefaultHeader(String name, String value) {
		defaultHeader.put(name, value);
	}

	@Override
	public ResponseData sendPOSTRequest(String url, Map<String, String> headerParameters, byte[] request)
			throws IOException {
		HttpHeader[] headers = headerParameters.entrySet().stream().map(e -> new HttpHeader(e.getKey(), e.getValue()))
				.toArray(HttpHeader[]::new);
		URI uri;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
		try (HttpResponse response = post(uri, new InputStreamRequest(new ByteArrayInputStream(request), null, null),
				headers); InputStream in = response.getContent()) {
			return new ResponseData(in.readAllBytes());
		}
	}
}
