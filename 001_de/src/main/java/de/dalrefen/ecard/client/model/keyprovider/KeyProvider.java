package de.dalrefen.ecard.client.model.keyprovider;

import de.dalrefen.ecard.client.model.keyprovider.mcard.TerminalModel;
import de.drariren.csl.uom.res.PrivateKeyResource;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Source of keys and certificates. The no-argument lookups act on the alias set by
 * setSelectedAlias.
 */
public interface KeyProvider {

	/**
	 * Liefert das X509 Zertifikat für den aktuellen alias.
	 *
	 * @return das X509 Zertifikat
	 */
	X509Certificate getCertificate();

	/**
	 * Liefert das X509 für einen bestimmten alias.
	 *
	 * @param alias
	 * @return das X509 Zertifikat
	 */
	X509Certificate getCertificate(String alias);

	/**
	 * Liefert den keystore des providers.
	 */
	KeyStore getKeyStore();

	/**
	 * Liefert alle aliase des keystores des providers.
	 */
	List<String> getAllAliases();

	/**
	 * Liefert den default alias.
	 *
	 * @return der default alias
	 */
	String getDefaultAlias();

	/**
	 * Liefert den Verwendungsnamen des zugeordneten aliases.
	 *
	 * @param alias
	 */
	String getUsageName(String alias);

	/**
	 * Setzt den aktuellen alias.
	 *
	 * @param alias
	 */
	void setSelectedAlias(String alias);

	/**
	 * Liefert den aktuellen alias zurück.
	 *
	 * @return den aktuellen alias.
	 */
	String getSelectedAlias();

	/**
	 * Liefert den name des readers zu dem das zertifikat gehört
	 *
	 * @return name des readers
	 */
	String getIFDName();

	/**
	 * Qualität des zertifikats
	 *
	 * @param alias
	 */
	CertificateQuality getCertificateQuality(String alias);

	/**
	 * Anzeigename
	 *
	 * @param alias
	 */
	String getDisplayName(String alias);

	/**
	 * Liefert den security provider name.
	 *
	 * @return securityProderName
	 */

	String getSecurityProviderName();

	/**
	 * Name of the signature algorithm for the key of the selected alias.
	 */
	String getSignatureAlgorithm();

	/**
	 * Private key of the selected alias. CardKey returns null when it cannot be read.
	 */
	PrivateKey getKey();

	/**
	 * Liefert das Terminal.
	 */
	TerminalModel getTerminalModel();

	/**
	 * Liefert den privatekey als ressource
	 */
	PrivateKeyResource getPrivateKeyResourceImpl();

}
