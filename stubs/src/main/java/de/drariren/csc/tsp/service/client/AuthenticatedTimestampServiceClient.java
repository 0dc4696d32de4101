// Stand-in for the maker's service client library: RFC 3161 timestamp client (BouncyCastle) posting through the transport with a Keycloak bearer token.
package de.drariren.csc.tsp.service.client;

import de.drariren.csc.authentication.keycloak.client.KeycloakAuthClient;
import de.drariren.csl.transport.HttpClient;
import de.drariren.csl.transport.HttpHeader;
import de.drariren.csl.transport.HttpResponse;
import de.drariren.csl.transport.entity.InputStreamRequest;
import de.drariren.csl.uom.CoreException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.math.BigInteger;
import java.net.URI;
import java.security.SecureRandom;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;

public class AuthenticatedTimestampServiceClient {

	private static final Logger LOG = LogManager.getLogger(AuthenticatedTimestampServiceClient.class);
	private static final SecureRandom RANDOM = new SecureRandom();
	private final URI url;
	private final HttpClient http;
	private final KeycloakAuthClient auth;

	/** auth may be null: the request is then sent without an Authorization header. */
	public AuthenticatedTimestampServiceClient(URI url, HttpClient http, KeycloakAuthClient auth) {
		this.url = url;
		this.http = http;
		this.auth = auth;
	}

	/**
	 * @param digest SHA-256/384/512 digest of the data to be timestamped
	 * @param profileId requested TSA policy when it is an OID, else no policy is requested
	 * @param certReq whether the TSA certificate shall be included in the token
	 */
	public TSPResponseData timestamp(byte[] digest, String profileId, boolean certReq) throws CoreException {
		try {
			TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
			gen.setCertReq(certReq);
			if (profileId != null && profileId.matches("\\d+(\\.\\d+)+")) {
				gen.setReqPolicy(new ASN1ObjectIdentifier(profileId));
			} else {
				LOG.debug("profile id {} is no OID, no policy requested", profileId);
			}
			TimeStampRequest request = gen.generate(digestAlgorithm(digest), digest,
					new BigInteger(64, RANDOM));
			HttpHeader[] headers = auth == null ? new HttpHeader[0]
					: new HttpHeader[] { new HttpHeader("Authorization", "Bearer " + auth.getAccessToken()) };
			byte[] body;
			try (HttpResponse response = http.post(url, new InputStreamRequest(
					new ByteArrayInputStream(request.getEncoded()), "application/timestamp-query", null), headers);
					InputStream in = response.getContent()) {
				body = in.readAllBytes();
				if (response.getStatus() != HttpURLConnection.HTTP_OK) {
					throw new CoreException("timestamp service " + url + " answered HTTP " + response.getStatus());
				}
			}
			TimeStampResponse response = new TimeStampResponse(body);
			if (response.getTimeStampToken() == null) {
				throw new CoreException("timestamp refused (status " + response.getStatus() + "): "
						+ response.getStatusString());
			}
			response.validate(request);
			return new TSPResponseData(response.getTimeStampToken().getEncoded());
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException("timestamp request to " + url + " failed", e);
		}
	}

	private static ASN1ObjectIdentifier digestAlgorithm(byte[] digest) throws CoreException {
		switch (digest.length) {
		case 32:
			return NISTObjectIdentifiers.id_sha256;
		case 48:
			return NISTObjectIdentifiers.id_sha384;
		case 64:
			return NISTObjectIdentifiers.id_sha512;
		default:
			throw new CoreException("unsupported digest length " + digest.length);
		}
	}
}
