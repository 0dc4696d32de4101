// Stand-in for the maker's signature library: transport response wrapping an Apache httpclient response.
package de.drariren.csl.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;

public class ApacheHttpResponse implements HttpResponse {

	private final CloseableHttpResponse response;

	public ApacheHttpResponse(CloseableHttpResponse response) {
		this.response = response;
	}

	@Override
	public int getStatus() {
		return response.getStatusLine().getStatusCode();
	}

	/** Empty when the response has no body. */
	@Override
	public InputStream getContent() throws IOException {
		return response.getEntity() == null ? new ByteArrayInputStream(new byte[0]) : response.getEntity().getContent();
	}

	/** Releases the connection to the pool. */
	@Override
	public void close() throws IOException {
		EntityUtils.consumeQuietly(response.getEntity());
		response.close();
	}
}
