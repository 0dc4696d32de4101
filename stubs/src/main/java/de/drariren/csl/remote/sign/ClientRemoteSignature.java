// Stand-in for the maker's signature library (no registry serves it): client of the remote sign service, signed in
// through Keycloak.
package de.drariren.csl.remote.sign;

import java.net.URI;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;

import de.drariren.csc.authentication.keycloak.client.KeycloakAuthClient;

/** Keys and signatures come from the service at one base URL; the token from the Keycloak client. */
public class ClientRemoteSignature extends RemoteSignatureClient {

	private final CloseableHttpClient http;
	private final KeycloakAuthClient auth;

	public ClientRemoteSignature(CloseableHttpClient http, String signServiceUrl, KeycloakAuthClient auth) {
		super(signServiceUrl, signServiceUrl);
		this.http = http;
		this.auth = auth;
	}

	@Override
	protected CloseableHttpResponse post(URI uri, String json, String bearerToken) throws Exception {
		HttpPost post = new HttpPost(uri);
		post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		post.addHeader("Authorization", "Bearer " + bearerToken);
		return http.execute(post);
	}

	@Override
	protected String accessToken() {
		return auth.getAccessToken();
	}
}
