// Stand-in for the maker's signature library (no registry serves it): the HTTP calls the BNotK client makes; the
// program's HTTP client (proxy, server trust) implements it.
package de.drariren.csl.remote.sign.bnotk;

import java.net.URI;

import org.apache.http.client.methods.CloseableHttpResponse;

import de.drariren.csl.transport.HttpHeader;
import de.drariren.csl.transport.HttpRequest;
import de.drariren.csl.transport.exception.ConnectionException;

public interface BNotKHttpFacade {

	CloseableHttpResponse postIt(URI uri, HttpRequest entity, HttpHeader... headers) throws ConnectionException;
}
