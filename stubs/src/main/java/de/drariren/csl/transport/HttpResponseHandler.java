// Stand-in for the maker's signature library: turns an HTTP response into a result.
package de.drariren.csl.transport;

import java.io.IOException;

@FunctionalInterface
public interface HttpResponseHandler<T> {

	T handleResponse(HttpResponse response) throws IOException;
}
