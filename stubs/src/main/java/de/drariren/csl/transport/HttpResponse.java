// Stand-in for the maker's signature library: HTTP response of the transport layer.
package de.drariren.csl.transport;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface HttpResponse extends Closeable {

	int getStatus();

	InputStream getContent() throws IOException;
}
