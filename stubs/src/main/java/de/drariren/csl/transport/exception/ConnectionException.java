// Stand-in for the maker's signature library: failed HTTP exchange with a server.
package de.drariren.csl.transport.exception;

import java.io.IOException;
import java.net.URI;

public class ConnectionException extends IOException {

	private static final long serialVersionUID = 1L;

	public ConnectionException(URI uri, Throwable cause) {
		super("connection to " + uri + " failed: " + cause, cause);
	}
}
