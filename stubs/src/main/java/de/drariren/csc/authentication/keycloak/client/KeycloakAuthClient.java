// Stand-in for the maker's service client library: signs a user in at a Keycloak realm (keycloak-authz-client) and keeps the access token.
package de.drariren.csc.authentication.keycloak.client;

import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.authorization.client.AuthzClient;
import org.keycloak.authorization.client.Configuration;
import org.keycloak.representations.AccessTokenResponse;

/**
 * Resource-owner password grant over the deployment's HTTP client. Failures are the authz client's unchecked
 * exceptions (their message holds the HTTP status, e.g. 401).
 */
public class KeycloakAuthClient {

	private final KeycloakDeployment deployment;
	private final String username;
	private final String password;
	private String token;
	private long expiresAt;

	public KeycloakAuthClient(KeycloakDeployment deployment, String username, String password) {
		this.deployment = deployment;
		this.username = username;
		this.password = password;
	}

	/** The bearer token; a new one is obtained when none is held or it is about to expire. */
	public synchronized String getAccessToken() {
		if (token == null || System.currentTimeMillis() >= expiresAt) {
			AuthzClient client = AuthzClient.create(new Configuration(deployment.getAuthServerBaseUrl(),
					deployment.getRealm(), deployment.getResourceName(), deployment.getResourceCredentials(),
					deployment.getClient()));
			AccessTokenResponse response = client.obtainAccessToken(username, password);
			token = response.getToken();
			expiresAt = System.currentTimeMillis() + Math.max(0, response.getExpiresIn() - 10) * 1000L;
		}
		return token;
	}
}
