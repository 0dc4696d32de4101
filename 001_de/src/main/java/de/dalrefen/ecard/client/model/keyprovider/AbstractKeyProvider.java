/*
 * Provides the shared base for key providers: it holds the step, source type and key usage, turns
 * the key usage into bit masks for validKeyUsage, and classifies certificates as qualified,
 * advanced or indetermined. getCertificateQuality calls check, which first looks for an ETSI
 * QcCompliance statement in the certificate and otherwise looks the issuer up in a lazily loaded
 * map of issuer names read from a bundled resource. Button key and text helpers map the provider
 * source to a UI action key and label, and addKeyProviderToStep keeps the step's list of active
 * providers in line with the key usage. The alias and certificate methods return null or empty
 * results here, so getDefaultAlias and getCertificateQuality only give real answers once a
 * subclass supplies aliases and certificates.
 */
package de.dalrefen.ecard.client.model.keyprovider;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.Name;
import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.IFDSelectionHandler;
import de.dalrefen.ecard.client.action.SelectedFileHandler;
import de.dalrefen.ecard.client.control.step.KeyProviderStep;
import de.dalrefen.ecard.client.gui.view.component.buttons.IFDCurvedToggleIconButton;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.keyprovider.mcard.MCardUtil;
import de.dalrefen.ecard.client.model.keyprovider.mcard.TerminalModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

public abstract class AbstractKeyProvider
		implements KeyProvider, SelectedFileHandler, IFDSelectionHandler {

	protected static final Logger LOG = 
			LogManager.getLogger(AbstractKeyProvider.class);

	/**
	 * Bit values compared against the usage from MCardUtil.getUsage; CIPH_MASK is 32 plus 16, so
	 * it only matches when both encipherment bits are present.
	 */
	public final static int AUTH_MASK = 128, // DigitalSignature
			SIGG_MASK = 64, // Non-Repudiation
			CIPH_MASK = 48, // Key encipherment + Data encipherment
			KEY_ENCIPHERMENT = 32, //  keyEncipherment
			DATA_ENCIPHERMENT = 16, //  dataEncipherment
			KEY_AGREEMENT = 8; // keyAgreement

	/**
	 * Masks tried in order by validKeyUsage; a key is accepted as soon as one mask is fully
	 * contained in its usage bits.
	 */
	protected final int[] keyUsageMask;
	
	/**
	 * Internal results of check, which also returns -1 when no quality can be determined;
	 * getCertificateQuality maps -1 to indetermined.
	 */
	private static final int QUALITY_ADVANCED = 0,
			QUALITY_QUALIFIED = 1;

	/**
	 * Cache mapping issuer names to QUALITY_ADVANCED, filled from a resource by getStates on first
	 * use.
	 */
	private final Map<Name, Integer> states = new HashMap<>();

	
	protected final KeyProviderStep step;
	protected final KeyProviderSource keyProviderType;
	protected final KeyUsage keyUsage;
	protected KeyProviderEntry keyProviderEntry;
	protected KeyStore keyStore;
	private TerminalModel terminal; 

	protected AbstractKeyProvider(TerminalModel terminal, 
			KeyProviderStep step, 
			KeyProviderSource keyProviderType, 
			KeyUsage keyUsage) {
		this.terminal = terminal;
		this.step = step;
		this.keyProviderType = keyProviderType;
		this.keyUsage = keyUsage;
		// SIGN keys need the digital signature or non-repudiation bit; every other usage accepts
		// any of the encipherment or key agreement masks.
		if (keyUsage == KeyUsage.SIGN) {
			this.keyUsageMask = new int[]{AUTH_MASK, SIGG_MASK};
		} else {
			this.keyUsageMask = new int[]{CIPH_MASK, KEY_ENCIPHERMENT, DATA_ENCIPHERMENT, KEY_AGREEMENT};
		}
	}

	@Override
	public TerminalModel getTerminalModel() {
		return terminal;
	}

	@Override
	public String getDefaultAlias() {
		// getAllAliases is empty in this class, so the result stays null until a subclass returns
		// aliases; the first alias in list order becomes the default.
		List<String> allAliases = getAllAliases();
		if ((allAliases == null) || allAliases.isEmpty()) {
			return null;
		} else {
			LOG.info("from {} is alias 1 default : {}", 
					allAliases.size(), allAliases.get(0));
			return allAliases.get(0);
		}
	}

	@Override
	public CertificateQuality getCertificateQuality(String alias) {
		if (alias == null) {
			return CertificateQuality.indetermined;
		}
		// check yields QUALITY_QUALIFIED, QUALITY_ADVANCED or -1; -1, a null alias and any
		// exception all end as indetermined.
		try {
			int check = check(getCertificate(alias));
			if (check == QUALITY_QUALIFIED) {
				return CertificateQuality.qualified;
			} else if (check == QUALITY_ADVANCED) {
				return CertificateQuality.advanced;
			}
		} catch (Exception ex) {
			LOG.error("", ex);
		}
		return CertificateQuality.indetermined;
	}

	/**
	 * Maps the provider source to its action key, e.g. CARD gives action.mcardkeystore; an
	 * unlisted source is logged and yields null.
	 */
	protected static String getButtonKeyForKeyProviders(KeyProviderSource keyProviderType) {
		String buttonKey = null;
		if (keyProviderType == KeyProviderSource.SOFTWARE) {
			buttonKey = "action.softkeystore";
		} else if (keyProviderType == KeyProviderSource.NET_SIGNER) {
			buttonKey = "action.netsignerkeystore";
		} else if (keyProviderType == KeyProviderSource.BNOTK) {
			buttonKey = "action.BNotK";
		} else if (keyProviderType == KeyProviderSource.CARD) {
			buttonKey = "action.mcardkeystore";
		} else {
			LOG.error("Unknown KeyProvider type for {}", keyProviderType);
		}
		return buttonKey;
	}

	/**
	 * The four non-card keys, compared case-insensitively, get a null label; any other key, such
	 * as action.mcardkeystore, is labelled with the given IFD tag.
	 */
	protected static String getButtonText(String buttonKey, String ifdTag) {
		if (buttonKey.equalsIgnoreCase("action.softkeystore")) {
			return null;
		} else if (buttonKey.equalsIgnoreCase("action.softkeystore.encrypt")) {
			return null;
		} else if (buttonKey.equalsIgnoreCase("action.netsignerkeystore")) {
			return null;
		} else if (buttonKey.equalsIgnoreCase("action.BNotK")) {
			return null;
		}
		return ifdTag;
	}
					

	@Override
	public void setFilesToLoad(File[] files) {
		// Loading several files at once is rejected whatever is passed.
		throw new IllegalArgumentException("Tried to load several SoftKeyStores at "
				+ "once. Do not use this method!");
	}

	@Override
	public File getLastFolder() {
		// The folder comes from the application property last_folder; null when it is not set.
		String lastFolder = step.getApplicationProperties().getProperty("last_folder", null);
		if (lastFolder == null) {
			return null;
		}
		return new File(lastFolder);
	}

	/**
	 * No-op here; BNotKServiceKey overrides it to load its certificates.
	 */
	@Override
	public void ifdSelected(String ifdTag) throws SignerException {
	}

	protected void addKeyProviderToStep(final KeyProvider keyProvider) {
		// For any usage other than ENCRYPT the step keeps a single provider, so existing ones are
		// removed first; encryption providers accumulate. A null provider only triggers that
		// removal.
		if (keyUsage != KeyUsage.ENCRYPT) {
			removeAllKeyProvidersFromStep();
		}
		if (keyProvider != null) {
			step.addKeyProviderToUse(keyProvider);
		}
	}

	protected void removeAllKeyProvidersFromStep() {
		LOG.debug("Removing all KeyProvidersToUse from step...");
		final List<KeyProvider> keyProviderToUse = step.getKeyProviderToUse();

		if (keyProviderToUse != null) {
			for (final KeyProvider keyProvider : keyProviderToUse) {
				if (keyProvider != null) {
					step.removeKeyProviderToUse(keyProvider);
				}
			}
		}
		LOG.debug("All KeyProvidersToUse were removed from step.");
	}

	/**
	 * Get a string of the desired key usages of the certificate for the given
	 * alias.
	 *
	 * @param alias the name for the certificate to inspect
	 * @return string of valid key usages
	 */
	@Override
	public String getUsageName(final String alias) {
		final X509Certificate x509cert = getCertificate(alias);
		// A missing certificate or one without a key usage extension gives an empty string.
		if (x509cert == null) {
			return "";
		} else {
			final boolean ku[] = x509cert.getKeyUsage();
			if (ku == null) {
				return "";
			}
			final Set<String> keyUsageString = new HashSet<>();
			final StringBuilder usageStr = new StringBuilder();

			// Indices follow the X.509 KeyUsage bit order: 0 digitalSignature, 1 nonRepudiation, 2
			// keyEncipherment, 3 dataEncipherment, 4 keyAgreement. A certificate with only
			// digitalSignature therefore yields both signature and authentification.
			if (ku[0] || ku[1]) {
				keyUsageString.add("signature");
			}
			if (ku[0]) {
				keyUsageString.add("authentification");
			}
			if (ku[2] || ku[3] || ku[4]) {
				keyUsageString.add("encryption");
			}
			
			// The set removes duplicates but has no fixed order, so the order of the
			// slash-separated localized names can vary.
			boolean firstElement = true;
			for (final String string : keyUsageString) {
				if (!firstElement) {
					usageStr.append("/");
				}

				firstElement = false;

				usageStr.append(Messages.getString("dialog.change_pin." + string));
			}

			return usageStr.toString();
		}
	}

	/**
	 * Check whether the key usage of the selected key is valid.
	 * 
	 * @param alias the name for the certificate to inspect
	 * @return <code>true/false</code>
	 */
	protected boolean validKeyUsage(String alias) {
		try {
			// Example: with the SIGN masks {128, 64}, usage 64 passes on the second mask; with the
			// encryption masks, usage 32 fails 48 but passes KEY_ENCIPHERMENT. Any exception
			// counts as not valid.
			Certificate certificate = Certificate.forX509(
					keyStore.getCertificate(alias));
			int cardUsage = MCardUtil.getUsage(certificate.getKeyUsage());
			for (int mask : keyUsageMask) {
				boolean accepted = ((cardUsage & mask) == mask);
				if (accepted) {
					return true;
				}
			}
			return false;			
		} catch (Exception ex) {
			LOG.error("", ex);
			return false;
		}		
	}	
	
	private int check(X509Certificate cert) throws ParseException, 
			CertificateException, IOException {
		// A QC statement takes precedence over the issuer list; a null certificate, or one that is
		// neither qualified nor from a listed issuer, gives -1.
		if (cert == null) {
			return -1;
		}
		// check certificate has QCStatement
		if (isQualified(cert)) {
			return QUALITY_QUALIFIED;
		}
		// check if certificate issuer is within the states
		Name issuer = Certificate.forX509(cert).getIssuer();
		Map<Name, Integer> statesList = getStates();
		if (statesList.containsKey(issuer)) {
			return statesList.get(issuer);
		}
		return -1;
	}

	private boolean isQualified(X509Certificate cert) {
		try {
			// getExtensionValue returns the extension value still wrapped in a DER OCTET STRING,
			// so it is unwrapped before the QCStatements sequence inside is parsed.
			byte[] qcStatementBytes = cert.getExtensionValue(
					Extension.qCStatements.getId());
			if (null == qcStatementBytes) {
				return false;
			}
			DEROctetString oct = (DEROctetString) new ASN1InputStream(
					new ByteArrayInputStream(qcStatementBytes)).readObject();
			try (ASN1InputStream is = new ASN1InputStream(oct.getOctets())) {
				ASN1Sequence qcStatements = (ASN1Sequence) is.readObject();
				Enumeration<?> qcStatementEnum = qcStatements.getObjects();
				while (qcStatementEnum.hasMoreElements()) {
					QCStatement qcStatement = 
							QCStatement.getInstance(qcStatementEnum.nextElement());
					ASN1ObjectIdentifier statementId = qcStatement
							.getStatementId();
					// Only the ETSI QcCompliance statement marks the certificate as qualified;
					// other statements are skipped, and any parse error yields false.
					if (QCStatement.id_etsi_qcs_QcCompliance.equals(statementId)) {
						LOG.info("ETSI Statement that the certificate is a Qualified Certificate.");
						return true;
					}
				}
			}
		} catch (Exception e) {
			LOG.error("", e);
		}
		return false;
	}

	private Map<Name, Integer> getStates() throws IOException {
		// Each line of the resource is parsed as an issuer name marked QUALITY_ADVANCED. A failure
		// is logged and keeps what was read so far; if nothing was read, the next call tries
		// again.
		if (states.isEmpty()) {
			try (InputStream is = AbstractKeyProvider.class
					.getResourceAsStream("/issuerAdvanced.properties");
					Scanner scanner = new Scanner(is, StandardCharsets.UTF_8)) {
				while (scanner.hasNextLine()) {
					states.put(new Name(scanner.nextLine()), QUALITY_ADVANCED);
				}
			} catch (Exception ex) {
				LOG.error("", ex);
			}
		}
		return states;
	}
	
	@Override
	public String getSecurityProviderName() {
		return Config.getSecurityProviderName();
	}

	/**
	 * The defaults from here on return null or empty values; getCertificate(alias) returning null
	 * makes check yield -1.
	 */
	@Override
	public KeyStore getKeyStore() {
		LOG.info("");
		return null;
	}

	@Override
	public List<String> getAllAliases() {
		return Collections.emptyList();
	}
	
	@Override
	public String getSelectedAlias() {
		return null;
	}

	@Override
	public void setSelectedAlias(String alias) {		
	}
	
	@Override
	public PrivateKey getKey() {
		return null;
	}

	@Override
	public X509Certificate getCertificate() {		
		return null;
	}

	@Override
	public X509Certificate getCertificate(String alias) {
		LOG.info("");
		return null;			
	}

	@Override
	public String getSignatureAlgorithm() {
		return null;
	}

	public abstract List<IFDCurvedToggleIconButton> getIFDCurvedToggleIconButton();
}
