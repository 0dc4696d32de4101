// Stand-in for the maker's signature library: request body read from a stream.
package de.drariren.csl.transport.entity;

import de.drariren.csl.transport.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The stream is read at once and kept, so the body can be sent again. */
public class InputStreamRequest implements HttpRequest {

	private final byte[] content;
	private final String contentType;
	private final String contentEncoding;

	public InputStreamRequest(InputStream content, String contentType, String contentEncoding) throws IOException {
		try (InputStream in = content) {
			this.content = in.readAllBytes();
		}
		this.contentType = contentType;
		this.contentEncoding = contentEncoding;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public String getContentEncoding() {
		return contentEncoding;
	}

	@Override
	public long getContentLength() {
		return content.length;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(content);
	}
}
