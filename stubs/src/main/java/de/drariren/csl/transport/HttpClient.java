// Stand-in for the maker's signature library: HTTP client abstraction of the transport layer.
package de.drariren.csl.transport;

import de.drariren.csl.transport.exception.ConnectionException;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

public interface HttpClient {

	HttpResponse get(URI uri, HttpHeader... headers) throws ConnectionException;

	HttpResponse post(URI uri, HttpRequest body, HttpHeader... headers) throws ConnectionException;

	/** Posts the raw bytes; every map entry is sent as an HTTP header. */
	ResponseData sendPOSTRequest(String url, Map<String, String> headerParameters, byte[] request) throws IOException;
}
