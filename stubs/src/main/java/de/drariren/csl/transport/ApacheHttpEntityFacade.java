// Stand-in for the maker's signature library: presents a transport request body as an Apache httpclient entity.
package de.drariren.csl.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

public class ApacheHttpEntityFacade extends AbstractHttpEntity {

	private final HttpRequest request;

	public ApacheHttpEntityFacade(HttpRequest request) {
		this.request = request;
		setContentType(request.getContentType());
		setContentEncoding(request.getContentEncoding());
	}

	/** The transport's bodies can be written again. */
	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public long getContentLength() {
		return request.getContentLength();
	}

	@Override
	public InputStream getContent() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		request.writeTo(out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		request.writeTo(out);
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
