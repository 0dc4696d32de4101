/*
 * Wraps one card terminal as a key provider backed by a JCA KeyStore of type "OCF", which the
 * constructor loads once. Alias names and display names come from the terminal's alias list, while
 * certificates and private keys are looked up in the keystore by alias name. A caller sets the
 * selected alias first, because the no-argument getters for certificate, key, signature algorithm,
 * key resource and serial number all read it. Keystore lookup failures are logged and returned as
 * null.
 */
package de.dalrefen.ecard.client.model.keyprovider;

import de.dalrefen.basecard.common.crypto.Algorithm;
import de.dalrefen.basecard.common.crypto.UsageRelated;
import de.dalrefen.ecard.client.control.step.KeyProviderStep;
import de.dalrefen.ecard.client.gui.view.component.buttons.IFDCurvedToggleIconButton;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.keyprovider.mcard.AliasModel;
import de.dalrefen.ecard.client.model.keyprovider.mcard.TerminalModel;
import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.drariren.csl.uom.res.PrivateKeyResource;
import de.drariren.csl.uom.res.ResourceAreaType;
import de.drariren.csl.uom.res.management.service.mcard.res.MCardPrivateKeyResourceImpl;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardKey extends AbstractKeyProvider {
	private final TerminalModel terminal;
	/**
	 * Starts as null and is passed unchanged to the keystore lookups until setSelectedAlias is
	 * called.
	 */
	private String selectedAlias;

	public CardKey(TerminalModel terminal, KeyProviderStep step, KeyUsage keyUsage) {
		super(terminal, step, KeyProviderSource.CARD, keyUsage);
		this.terminal = terminal;
		// The entry is built from the inherited provider type and this usage;
		// KeyProviderListener.getKeyProvider checks it is non-null before handing out this
		// CardKey.
		keyProviderEntry = new KeyProviderEntry(keyProviderType, keyUsage);

		try {
			keyStore = KeyStore.getInstance("OCF");
			// Loading with a null stream and null password initialises the keystore without any
			// file; on failure the error is only logged and the object is still constructed.
			keyStore.load(null, null);
		}
		catch (Exception ex) {
			LOG.error("", ex);
		}
	}

	@Override
	public String getSecurityProviderName() {
		return "OCF";
	}

	@Override
	public KeyStore getKeyStore() {
		return keyStore;
	}

	public KeyProviderEntry getKeyProviderEntry() {
		return keyProviderEntry;
	}

	@Override
	public X509Certificate getCertificate() {
		try {
			return (X509Certificate) keyStore.getCertificate(getSelectedAlias());
		}
		catch (KeyStoreException ex) {
			LOG.error("", ex);
			return null;
		}
	}

	@Override
	public X509Certificate getCertificate(String alias) {
		try {
			return (X509Certificate) keyStore.getCertificate(alias);
		}
		catch (KeyStoreException ex) {
			LOG.error("", ex);
			return null;
		}
	}

	@Override
	public PrivateKey getKey() {
		LOG.info("");
		try {
			// The key is requested with a null password.
			return (PrivateKey) keyStore.getKey(getSelectedAlias(), null);
		}
		catch (Exception ex) {
			LOG.error("", ex);
			return null;
		}
	}

	@Override
	public String getSignatureAlgorithm() {
		LOG.info("");
		OCFPrivateKey key = (OCFPrivateKey) getKey();
		// The algorithm name is taken from the key's own recommendation for signature use, so it
		// depends on the selected alias's key.
		Algorithm<OCFPrivateKey, ?> recommendedAlgorithm = key.getRecommendedAlgorithm(UsageRelated.Usage.SIGNATURE);
		String algorithm = recommendedAlgorithm.getAlgorithmName();
		LOG.info("Algorithm: {}", algorithm);
		return algorithm;
	}

	@Override
	public List<String> getAllAliases() {
		List<String> result = new ArrayList<>();
		// With no keystore no aliases are offered, even if the terminal itself lists some.
		if (keyStore == null) {
			return result;
		}
		List<AliasModel> aliases = terminal.getAliases();
		for (AliasModel alias : aliases) {
			result.add(alias.getName());
		}
		return result;
	}

	@Override
	public String getSelectedAlias() {
		return selectedAlias;
	}

	@Override
	public void setSelectedAlias(String selectedAlias) {
		this.selectedAlias = selectedAlias;
	}

	@Override
	public String getIFDName() {
		return terminal.getName();
	}

	@Override
	public void setFileToLoad(File file) {
		// NOP
	}

	@Override
	public List<IFDCurvedToggleIconButton> getIFDCurvedToggleIconButton() {
		LOG.trace("");
		return Collections.emptyList();
	}

	@Override
	public String getDisplayName(String alias) {
		// Linear search by alias name; an alias with no match is returned as its own display name,
		// e.g. "x" gives "x".
		List<AliasModel> aliases = terminal.getAliases();
		for (AliasModel aliasModel : aliases) {
			if (aliasModel.getName().equals(alias)) {
				return aliasModel.getDisplayName();
			}
		}
		return alias;
	}

	@Override
	public PrivateKeyResource getPrivateKeyResourceImpl() {
		// getKey and getCertificate may return null after a logged failure, and those values are
		// passed into the resource as they are.
		return new MCardPrivateKeyResourceImpl(getSelectedAlias(), (OCFPrivateKey) getKey(),
				"OCF", getCertificate(), ResourceAreaType.LOCAL);
	}

	public String getSerialnumberForselectedAlias() {
		String alias = getSelectedAlias();
		// Each missing piece (alias, certificate, serial) yields an empty string; otherwise the
		// serial is rendered in decimal, e.g. 4660 gives "4660".
		if (alias == null || alias.isEmpty()) {
			return "";
		}
		X509Certificate cert = getCertificate(alias);

		if (cert == null) {
			return "";
		}
		BigInteger serialnumberBigInt = cert.getSerialNumber();
		if (serialnumberBigInt == null) {
			return "";
		}
		return serialnumberBigInt.toString();
	}
}
