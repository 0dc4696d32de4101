// Stand-in for the maker's signature library (no registry serves it): the calls remote signature clients share, a
// small JSON protocol modelled on the Cloud Signature Consortium API (credentials/list, credentials/info,
// signatures/signHash) with a bearer token.
package de.drariren.csl.remote.sign;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.res.KeyFunction;
import de.drariren.csl.uom.res.PrivateKeyResource;

public abstract class RemoteSignatureClient {

	private static final Provider BC = new BouncyCastleProvider();
	private final String keyManagerUrl;
	private final String signServerUrl;

	/** Both URLs are bases the protocol's paths are appended to. */
	protected RemoteSignatureClient(String keyManagerUrl, String signServerUrl) {
		this.keyManagerUrl = strip(keyManagerUrl);
		this.signServerUrl = strip(signServerUrl);
	}

	private static String strip(String url) {
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/** Posts a JSON body, with "Authorization: Bearer" when a token is given. */
	protected abstract CloseableHttpResponse post(URI uri, String json, String bearerToken) throws Exception;

	/** The bearer token for the key and sign calls. */
	protected abstract String accessToken() throws Exception;

	/** @return the answer of a 2xx response as JSON */
	protected JsonObject call(String url, JsonObject body, String bearerToken) throws CoreException {
		try (CloseableHttpResponse response = post(URI.create(url), body.toString(), bearerToken)) {
			int code = response.getStatusLine().getStatusCode();
			String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			if (code / 100 != 2) {
				throw new CoreException(url + " answered " + code + " " + text);
			}
			return JsonParser.parseString(text).getAsJsonObject();
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException(url + " failed", e);
		}
	}

	private JsonObject call(String url, JsonObject body) throws CoreException {
		try {
			return call(url, body, accessToken());
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException("no access token for " + url, e);
		}
	}

	/** The keys the user may sign with, each with its certificate chain and signature algorithms (OIDs). */
	public List<PrivateKeyResource> getPrivateKeyResources() throws CoreException {
		List<PrivateKeyResource> result = new ArrayList<>();
		for (JsonElement id : call(keyManagerUrl + "/credentials/list", new JsonObject()).getAsJsonArray("credentialIDs")) {
			JsonObject request = new JsonObject();
			request.add("credentialID", id);
			request.addProperty("certificates", "chain");
			JsonObject info = call(keyManagerUrl + "/credentials/info", request);
			List<X509Certificate> chain = new ArrayList<>();
			try {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				for (JsonElement c : info.getAsJsonObject("cert").getAsJsonArray("certificates")) {
					chain.add((X509Certificate) cf.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(c.getAsString()))));
				}
			} catch (Exception e) {
				throw new CoreException("bad certificate of key " + id, e);
			}
			List<String> algorithms = new ArrayList<>();
			info.getAsJsonObject("key").getAsJsonArray("algo").forEach(a -> algorithms.add(a.getAsString()));
			result.add(new RemoteKey(id.getAsString(), chain, algorithms));
		}
		return result;
	}

	/** A key on the server: the data's hash is signed there. */
	private final class RemoteKey implements PrivateKeyResource {
		private final String id;
		private final List<X509Certificate> chain;
		private final List<String> algorithms;

		RemoteKey(String id, List<X509Certificate> chain, List<String> algorithms) {
			this.id = id;
			this.chain = chain;
			this.algorithms = algorithms;
		}

		@Override
		public String getName() {
			return id;
		}

		@Override
		public List<X509Certificate> getCertificateChain() {
			return chain;
		}

		@Override
		public Map<KeyFunction, List<String>> supportedAlgorithms() {
			return Map.of(KeyFunction.SIGN, algorithms);
		}

		@Override
		public byte[] sign(String jceAlgorithm, byte[] data) throws CoreException {
			JsonObject request = new JsonObject();
			try {
				AlgorithmIdentifier signAlgo = new DefaultSignatureAlgorithmIdentifierFinder().find(jceAlgorithm);
				AlgorithmIdentifier hashAlgo = new DefaultDigestAlgorithmIdentifierFinder().find(signAlgo);
				JsonArray hash = new JsonArray();
				hash.add(Base64.getEncoder().encodeToString(MessageDigest.getInstance(hashAlgo.getAlgorithm().getId(), BC).digest(data)));
				request.addProperty("credentialID", id);
				request.add("hash", hash);
				request.addProperty("hashAlgo", hashAlgo.getAlgorithm().getId());
				request.addProperty("signAlgo", signAlgo.getAlgorithm().getId());
			} catch (Exception e) {
				throw new CoreException("algorithm " + jceAlgorithm + " not usable with key " + id, e);
			}
			JsonObject answer = call(signServerUrl + "/signatures/signHash", request);
			return Base64.getDecoder().decode(answer.getAsJsonArray("signatures").get(0).getAsString());
		}
	}
}
