package de.drariren.csl.server;

import de.dalrefen.ecard.client.Utils;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.adapters.KeycloakDeploymentBuilder;
import org.keycloak.representations.adapters.config.AdapterConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the Keycloak settings and credentials used for authorization.
 */
public class AuthService
{

	private static final Logger log = LoggerFactory.getLogger(AuthService.class);

	/** Location of the SSO server to authenticate against. */
	private String url = null;
	/** Name of the realm to authenticate against. */
	private String realm = null;
	/** Name of the user to authenticate. */
	private String username = null;
	/** Password of the user to authenticate. */
	private String password = null;
	/** Client ID of the application. */
	private String client = null;
	/** Application credential to use. */
	private String secret = null;

	/** Deployment used for Keycloak. */
	private KeycloakDeployment keycloakDeployment = null;



	/**
	 * Gets the URL for the Keycloak auth service.
	 */
	public String getUrl()
	{
		return url;
	}


	/**
	 * Sets the URL for the Keycloak auth server.
	 * @param url Keycloak URL
	 */
	public void setUrl(final String url)
	{
		this.url = url;
		// Every setter drops the cached deployment, so the next getKeycloakDeployment() builds one
		// from the current values.
		this.keycloakDeployment = null;
	}


	/**
	 * Gets the realm to authenticate the user for.
	 * @return Realm.
	 */
	public String getRealm()
	{
		return realm;
	}


	/**
	 * Set the realm name.
	 * @param realm The realm to set.
	 */
	public void setRealm(final String realm)
	{
		this.realm = realm;
		this.keycloakDeployment = null;
	}


	public String getUsername()
	{
		return username;
	}


	/**
	 * Set the username.
	 * @param username Username to use for authentication.
	 */
	public void setUsername(final String username)
	{
		this.username = username;
		this.keycloakDeployment = null;
	}


	public String getPassword()
	{
		return password;
	}


	/**
	 * Set the password associated with the username.
	 * @param password Password to authenticate the given username.
	 */
	public void setPassword(final String password)
	{
		this.password = password;
		this.keycloakDeployment = null;
	}


	public String getClient()
	{
		return client;
	}


	/**
	 * Set the Keycloak client ID.
	 * @param client Client ID of the application.
	 */
	public void setClient(final String client)
	{
		this.client = client;
		this.keycloakDeployment = null;
	}

	public String getSecret()
	{
		return secret;
	}

	/**
	 * Sets the Keycloak secret.
	 * @param secret Secret used by client to make a secret request.
	 */
	public void setSecret(final String secret)
	{
		this.secret = secret;
		this.keycloakDeployment = null;
	}


	/**
	 * Gets a representation of a Keycloak deployment to be used. A cached deployment is returned if the
	 * configuration is valid; otherwise a new deployment is built from realm, URL, client and secret.
	 */
	public KeycloakDeployment getKeycloakDeployment()
	{
		// The cache is used only while isValid() holds. With incomplete settings a new deployment
		// is built and stored on every call.
		if (isValid() && keycloakDeployment != null)
		{
			return keycloakDeployment;
		}

		AdapterConfig ac = new AdapterConfig();
		ac.setRealm(realm);
		ac.setAuthServerUrl(url);
		ac.setResource(client);
		// Only the client secret is passed as a credential; username and password are not part of
		// the deployment.
		Map<String, Object> creds = new HashMap<>();
		ac.setCredentials(creds);
		creds.put("secret", secret);
		keycloakDeployment = KeycloakDeploymentBuilder.build(ac);
		return keycloakDeployment;
	}


	/**
	 * Displays a dialog querying the user for username and password and stores the input
	 * unless the user cancels.
	 * <p>
	 * This function blocks until the user closes the dialog.
	 */
	public void requestUsernamePassword()
	{
		KeycloakDialog d = new KeycloakDialog(getUrl());
		log.info("Keycloak-Anmeldung: Warte auf Nutzername und Passwort ...");
		d.setVisible(true);
		int result = d.getResult();
		// On cancel the previously stored username and password are kept.
		if (result != JOptionPane.OK_OPTION)
		{
			log.warn("Keycloak-Anmeldung: ist vom Nutzer abgebrochen.");
			return;
		}
		setUsername(d.getUser());
		// The char array from the dialog is turned into a String here.
		setPassword(String.valueOf(d.getPassword()));
		log.info("Keycloak-Anmeldung: der Nutzer hat Nutzername und Passwort eingegeben.");
	}


	/**
	 * True only when client, secret, url and realm are all non-empty; username and password are
	 * not checked.
	 */
	public boolean isValid()
	{
		return Utils.notEmpty(client) &&
				Utils.notEmpty(secret) &&
				Utils.notEmpty(url) &&
				Utils.notEmpty(realm);
	}
}
