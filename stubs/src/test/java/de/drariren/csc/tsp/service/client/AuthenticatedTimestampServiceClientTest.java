package de.drariren.csc.tsp.service.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.drariren.csc.tsp.stub.LocalTimestampResponder;
import de.drariren.csl.transport.ApacheHttpClient;
import de.drariren.csl.transport.ApacheHttpEntityFacade;
import de.drariren.csl.transport.ApacheHttpResponse;
import de.drariren.csl.transport.HttpHeader;
import de.drariren.csl.transport.HttpRequest;
import de.drariren.csl.transport.HttpResponse;
import de.drariren.csl.transport.TransportFactoryConfiguration;
import de.drariren.csl.transport.exception.ConnectionException;
import de.drariren.csl.uom.CoreException;

import java.io.IOException;
import java.net.URI;
import java.security.MessageDigest;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.Test;

class AuthenticatedTimestampServiceClientTest {

	/** Plain transport over Apache httpclient, as the project's client does it without proxy and dialogs. */
	static class PlainClient extends ApacheHttpClient {
		final CloseableHttpClient client = HttpClients.createDefault();

		PlainClient() {
			super(new TransportFactoryConfiguration());
		}

		@Override
		public HttpResponse get(URI uri, HttpHeader... headers) throws ConnectionException {
			return execute(new HttpGet(uri), headers);
		}

		@Override
		public HttpResponse post(URI uri, HttpRequest body, HttpHeader... headers) throws ConnectionException {
			HttpPost post = new HttpPost(uri);
			post.setEntity(new ApacheHttpEntityFacade(body));
			return execute(post, headers);
		}

		private HttpResponse execute(HttpRequestBase request, HttpHeader... headers) throws ConnectionException {
			for (HttpHeader h : headers) {
				request.addHeader(h.getName(), h.getValue());
			}
			try {
				return new ApacheHttpResponse(client.execute(request));
			} catch (IOException e) {
				throw new ConnectionException(request.getURI(), e);
			}
		}
	}

	@Test
	void timestampFromLocalResponder() throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest("signature value".getBytes());
		try (LocalTimestampResponder tsa = new LocalTimestampResponder(0)) {
			TSPResponseData data = new AuthenticatedTimestampServiceClient(tsa.getUrl(), new PlainClient(), null)
					.timestamp(digest, "1.2.3.4.7", true);
			TimeStampToken token = new TimeStampToken(new CMSSignedData(data.getTimestampedData()));
			assertArrayEquals(digest, token.getTimeStampInfo().getMessageImprintDigest());
			assertEquals("1.2.3.4.7", token.getTimeStampInfo().getPolicy().getId());
			token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsa.getCertificate()));
		}
	}

	@Test
	void unreachableServiceIsACoreException() throws Exception {
		URI url;
		try (LocalTimestampResponder tsa = new LocalTimestampResponder(0)) {
			url = tsa.getUrl();
		}
		AuthenticatedTimestampServiceClient client = new AuthenticatedTimestampServiceClient(url, new PlainClient(), null);
		assertThrows(CoreException.class, () -> client.timestamp(new byte[32], "1.2.3.4.1", true));
	}
}
