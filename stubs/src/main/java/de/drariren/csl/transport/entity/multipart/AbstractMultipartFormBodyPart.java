// Stand-in for the maker's signature library: one part of a multipart/form-data body.
package de.drariren.csl.transport.entity.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public abstract class AbstractMultipartFormBodyPart {

	private final String name;
	protected String contentType;
	protected String contentTransferEncoding;

	protected AbstractMultipartFormBodyPart(String name) {
		this.name = name;
	}

	protected abstract void writeBody(OutputStream out) throws IOException;

	/** Part headers, blank line, body. */
	void writeTo(OutputStream out) throws IOException {
		StringBuilder h = new StringBuilder("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n");
		if (contentType != null) {
			h.append("Content-Type: ").append(contentType).append("\r\n");
		}
		if (contentTransferEncoding != null) {
			h.append("Content-Transfer-Encoding: ").append(contentTransferEncoding).append("\r\n");
		}
		out.write(h.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
		writeBody(out);
	}
}
