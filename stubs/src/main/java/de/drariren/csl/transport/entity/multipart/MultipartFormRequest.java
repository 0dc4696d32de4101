// Stand-in for the maker's signature library: multipart/form-data request body.
package de.drariren.csl.transport.entity.multipart;

import de.drariren.csl.transport.HttpRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultipartFormRequest implements HttpRequest {

	private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
	private final List<AbstractMultipartFormBodyPart> parts = new ArrayList<>();

	public void addBodyPart(AbstractMultipartFormBodyPart part) {
		parts.add(part);
	}

	@Override
	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public String getContentEncoding() {
		return null;
	}

	@Override
	public long getContentLength() {
		return -1;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		for (AbstractMultipartFormBodyPart part : parts) {
			out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.US_ASCII));
			part.writeTo(out);
			out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
	}
}
