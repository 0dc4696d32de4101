package de.dalrefen.ecard.client.action;

import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;

/**
 * Liefert das Zertifikat, das angezeigt werden soll
 */
public interface SelectedCertificateHandler {

	/**
	 * @return das gewählte Zertifikat oder null, dann gilt das Zertifikat des gewählten KeyProviders
	 */
	FlatCertificate getSelectedCertificate();

	KeyProvider getSelectedKeyProvider();

	KeyUsage getKeyUsage();
}
