// Stand-in for the maker's signature library (no registry serves it): client of the BNotK remote signature. The
// card's authentication key signs in at the identity provider (a challenge signed on the card); keys and
// signatures then come from the key manager and the sign server.
package de.drariren.csl.remote.sign.bnotk;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.ZonedDateTime;
import java.util.Base64;

import org.apache.http.client.methods.CloseableHttpResponse;

import de.dalrefen.basecard.common.crypto.UsageRelated;
import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.drariren.csl.remote.sign.RemoteSignatureClient;
import de.drariren.csl.transport.HttpHeader;
import de.drariren.csl.transport.entity.InputStreamRequest;
import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.res.ResourceAreaType;
import de.drariren.csl.uom.res.management.service.mcard.res.MCardPrivateKeyResourceImpl;

public class BNotKRemoteSignature extends RemoteSignatureClient {

	private final BNotKHttpFacade http;
	private final String token;
	private final ZonedDateTime tokenExpirationDate;

	/** Signs in at once; the card asks for its PIN. */
	public BNotKRemoteSignature(OCFPrivateKey cardAuthKey, BNotKClientConfiguration config) throws CoreException {
		super(config.getKeyManagerUrl(), config.getSignServerUrl());
		http = config.getHttpFacade();
		String challenge = call(config.getIdProviderInitialUrl(), new JsonObject(), null).get("challenge").getAsString();
		X509Certificate cert = cardAuthKey.getOCFCertificatInfo().getX509Certificate();
		String algorithm = cardAuthKey.getRecommendedAlgorithm(UsageRelated.Usage.SIGNATURE).getAlgorithmName();
		byte[] signature = new MCardPrivateKeyResourceImpl("auth", cardAuthKey, "OCF", cert, ResourceAreaType.LOCAL)
				.sign(algorithm, Base64.getDecoder().decode(challenge));
		JsonObject login = new JsonObject();
		login.addProperty("challenge", challenge);
		login.addProperty("algorithm", algorithm);
		login.addProperty("signature", Base64.getEncoder().encodeToString(signature));
		try {
			login.addProperty("certificate", Base64.getEncoder().encodeToString(cert.getEncoded()));
		} catch (Exception e) {
			throw new CoreException("bad certificate of the card's authentication key", e);
		}
		JsonObject answer = call(config.getIdProviderAugmentedUrl(), login, null);
		token = answer.get("access_token").getAsString();
		tokenExpirationDate = ZonedDateTime.now().plusSeconds(answer.get("expires_in").getAsLong());
	}

	public ZonedDateTime getTokenExpirationDate() {
		return tokenExpirationDate;
	}

	@Override
	protected CloseableHttpResponse post(URI uri, String json, String bearerToken) throws Exception {
		InputStreamRequest body = new InputStreamRequest(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)),
				"application/json", null);
		return bearerToken == null ? http.postIt(uri, body) : http.postIt(uri, body, new HttpHeader("Authorization", "Bearer " + bearerToken));
	}

	@Override
	protected String accessToken() {
		return token;
	}
}
