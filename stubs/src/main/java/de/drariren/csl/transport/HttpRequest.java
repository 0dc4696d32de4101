// Stand-in for the maker's signature library: body of an HTTP request.
package de.drariren.csl.transport;

import java.io.IOException;
import java.io.OutputStream;

/** A body can be written more than once (re-sent after a proxy authentication). */
public interface HttpRequest {

	String getContentType();

	/** May be null. */
	String getContentEncoding();

	/** -1 when unknown. */
	long getContentLength();

	void writeTo(OutputStream out) throws IOException;
}
