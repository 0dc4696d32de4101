/*
 * Supplies signing keys from the remote BNotK service: when its button is selected, ifdSelected
 * finds the first card private key, uses it with the configured BNotK client to fetch remote
 * private key resources and their certificates, notifies alias listeners and registers itself with
 * the step. Aliases are certificate serial numbers, and certs is built one entry per resource in
 * order, so an alias's index in certs selects its PrivateKeyResource. A daemon task checks every
 * three minutes whether the token's expiry time has passed and then, on the Swing event thread,
 * clears the selection, certificates and step registration. Methods that read certs expect
 * ifdSelected to have run first.
 */
package de.dalrefen.ecard.client.model.keyprovider;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ecard.client.control.step.KeyProviderStep;
import de.dalrefen.ecard.client.gui.view.component.buttons.IFDCurvedToggleIconButton;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.drariren.csl.SignerValidationProcessor;
import de.drariren.csl.remote.sign.bnotk.BNotKClientConfiguration;
import de.drariren.csl.remote.sign.bnotk.BNotKRemoteSignature;
import de.drariren.csl.remote.sign.bnotk.util.BNotKMCardHelper;
import de.drariren.csl.remote.sign.util.AlgorithmUtil;
import de.drariren.csl.server.BNotK;
import de.drariren.csl.uom.res.KeyFunction;
import de.drariren.csl.uom.res.PrivateKeyResource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class BNotKServiceKey extends AbstractKeyProvider
		implements SignServiceInterface{

	private static final String KEYSTORE_ID = "signer_BNotK";
	/**
	 * Certificates in the same order as privateKeyResources; null until the first ifdSelected,
	 * cleared on expiry or when BNotK is deselected.
	 */
	private List<Certificate> certs = null;
	private String selectedAlias = null;
	private List<PrivateKeyResource> privateKeyResources;
	private final EventListenerList listenerList = new EventListenerList();
	/**
	 * Single thread that triggers the expiry check. Because it runs every three minutes, an expired
	 * token may stay in use for up to three minutes.
	 */
	private ScheduledExecutorService executor;
	/**
	 * Expiry time of the remote token, set by getCerts; null disables the expiry check.
	 */
	private ZonedDateTime validTo;

	public BNotKServiceKey(final AliasListener aliasListener, final KeyProviderStep step, 
			KeyUsage keKeyUsage)  {
		super(null, step, KeyProviderSource.BNOTK, keKeyUsage);
		// Daemon thread, so the pending schedule does not keep the JVM running.
		executor = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		});
		addAliasListener(aliasListener);
		// periodically drop the selection once the token has expired
		executor.scheduleAtFixedRate(() -> SwingUtilities.invokeLater(() -> {
			if (validTo != null && ZonedDateTime.now().isAfter(validTo)) {
				LOG.info("BNotK-Token ist abgelaufen, der Schlüssel muss nochmal ausgewählt werden");
				removeAllKeyProvidersFromStep();
				validTo = null;
				if (certs != null) {
					certs.clear();
				}
				selectedAlias = null;
			}
		}), 3, 3, TimeUnit.MINUTES);
	}

	
	@Override
	public String getIFDName() {
		// KEYSTORE_ID followed by the key usage's string form, so sign and encrypt instances get
		// distinct names.
		return KEYSTORE_ID + keyUsage.toString();
	}


	@Override
	public String getDisplayName(String alias) {
		// Serial numbers longer than 30 characters are cut to their first 30 plus "..."; an empty
		// certificate list gives an empty name.
		if (certs.isEmpty()) {
			return "";
		}
		Certificate cert = getCertificateForAlias(alias);
		String serialNumber = cert.getSerialNumber().getValueAsString();
		if (serialNumber.length() > 30) {
			serialNumber = serialNumber.substring(0, 30) + "...";
		}
		return cert.getSubjectCommonName() + " (" + serialNumber + ")";
	}

	@Override
	public PrivateKeyResource getPrivateKeyResourceImpl() {
		// Uses the field directly, so no default alias is applied here.
		return getPKSForAlias(selectedAlias);
	}


	public void addAliasListener(final AliasListener l) {
		listenerList.add(AliasListener.class, l);
	}

	@Override
	public void setFileToLoad(File file) {
		throw new IllegalArgumentException("try to load file for signservice");
	}

	@Override
	public List<IFDCurvedToggleIconButton> getIFDCurvedToggleIconButton() {
		LOG.trace("");

		BNotK bNotK = SignerValidationProcessor.getInstance().getBNotK();
		// A deselected BNotK setting also discards any loaded certificates, selection and expiry
		// so no stale key remains.
		if (bNotK == null) {
			LOG.trace("BNotK ist in Einstellungen abgewählt.");
			validTo = null;
			if (certs != null) {
				certs.clear();
			}
			selectedAlias = null;
			return Collections.emptyList();
		} else {
			LOG.trace("BNotK ist in Einstellungen ausgewählt.");
		}

		List<IFDCurvedToggleIconButton> result = new ArrayList<>();
		// BNOTK maps to action.BNotK, for which getButtonText returns null, so the button gets no
		// IFD tag as its text.
		String buttonKey = getButtonKeyForKeyProviders(keyProviderType);
		String buttonText = getButtonText(buttonKey, getIFDName());
		KeyProviderEntry entry = new KeyProviderEntry(keyProviderType, keyUsage);
		IFDCurvedToggleIconButton button = new IFDCurvedToggleIconButton(
				buttonKey, buttonText, entry, getIFDName());
		button.setFocusable(true);
		button.setFocusPainted(true);
		button.addActionListener(Document.getInstance().getActionFactory().
				createIFDSelectionAction(this, KEYSTORE_ID));
		
		LOG.trace("BNotK Service : add Button : {}", button.getText());
		result.add(button);
		return result;

	}


	@Override
	public void setSelectedAlias(String selectedAlias) {
		this.selectedAlias = selectedAlias;
	}

	
	@Override
	public String getSelectedAlias() {
		// Falls back to the first serial number from getAllAliases and keeps it as the selection.
		if (selectedAlias == null) {
			selectedAlias = getDefaultAlias();
		}
		return selectedAlias;
	}

	
	@Override
	public List<String> getAllAliases() {
		List<String> result = new ArrayList<>();
		if (certs.isEmpty())
			return result;
		for (Certificate cert : certs) {
			result.add(cert.getSerialNumber().getValueAsString());
		}
		return result;
	}

	@Override
	public void ifdSelected(String ifdTag) throws SignerException {
		LOG.info("select Speicherort : {}", ifdTag);
		// getCerts throws before the assignment on failure, so certs then keeps its previous
		// value. Listeners are notified only after the certificates are loaded, and the provider
		// is added to the step last.
		certs = getCerts();
		for (Certificate cert: certs) {
			LOG.trace(cert.getSubjectCommonName());
		}
		if (certs.isEmpty()) {
	    	LOG.info("Keine Zertifikate in -{}- gefunden.", ifdTag);
		}
		fireSelectAlias(this);
		addKeyProviderToStep(this);
	}

	
	private List<Certificate> getCerts() throws SignerException {
		
		LOG.info("");
		
		BNotK bNotK = SignerValidationProcessor.getInstance().getBNotK();
		// Thrown outside the try block, so it keeps the BNOTK_NOT_CONFIGURED code instead of
		// becoming BNOTK_ERROR.
		if (bNotK == null) {
			LOG.info("BNotK is null");
			throw new SignerException(
					ErrorCode.BNOTK_NOT_CONFIGURED, null);
		}

		List<Certificate> result = new ArrayList<>();
		OCFPrivateKey ocfPrivateKey = null;

		try {
			Optional<OCFPrivateKey> findFirstOCFPrivateKey = 
					BNotKMCardHelper.findFirstOCFPrivateKey();
			// Without a card key the empty list is returned, leaving privateKeyResources and
			// validTo unchanged.
			if (!findFirstOCFPrivateKey.isPresent()) {
				LOG.warn("Entweder 1) ist keine bNotK-Karte im Lesegerät "
						+ "eingelegt oder 2) ist kein Authentisierung-Schlüssel "
						+ "in bNotK-Karte vorhanden.");
				return result;
			}

			ocfPrivateKey = findFirstOCFPrivateKey.get();
			BNotKClientConfiguration config = 
			    		bNotK.getBNotKClientConfiguration();
          	BNotKRemoteSignature bNotKRemoteSignature = new BNotKRemoteSignature(
             				ocfPrivateKey, config);
    		final List<PrivateKeyResource> resources = 
    				bNotKRemoteSignature.getPrivateKeyResources();
    		// Recorded before the resources are processed, so the expiry task starts checking this
    		// token.
    		validTo = bNotKRemoteSignature.getTokenExpirationDate();
    		LOG.info("Token: valid to {}", validTo);
    		if (resources != null && !resources.isEmpty()) {
    			for (PrivateKeyResource pkr : resources) {
    				Certificate cer = Certificate.forX509(
    						pkr.getCertificate().certificate());
    				result.add(cer);
    				LOG.info("bNotK-Remote hat ein Schlüssel : {}", 
    						cer.getSubjectCommonName());
    			}
    		} else {
    			LOG.warn("bNotK-Remote hat keinen privaten Schlüssel "
    					+ "zurückgegeben.");
    		}
    		privateKeyResources = resources;

			return result;
		} catch (Exception ex) {
			LOG.error("", ex);
			throw new SignerException(
					ErrorCode.BNOTK_ERROR, ex);
		}
	}


	@Override
	public X509Certificate getCertificate() {
		return getCertificate(selectedAlias);
	}

	
	@Override
	public X509Certificate getCertificate(String alias) {
		LOG.info("");
		Certificate cert = getCertificateForAlias(alias);
		try {
			// Re-encodes the internal certificate and parses it with the standard X.509 factory to
			// get a JCA X509Certificate; a parse failure gives null.
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			ByteArrayInputStream bais = new ByteArrayInputStream(
					cert.getEncoded());
			return (X509Certificate) cf.generateCertificate(bais);
		} catch (CertificateException ex) {
			LOG.error("", ex);
		}				
		return null;
	}
	

	@Override
	public String getSignatureAlgorithm() {
		PrivateKeyResource pks = getPKSForAlias(selectedAlias);
		List<String> supportedAlgorithms =  
				pks.supportedAlgorithms().get(KeyFunction.SIGN);
		if (supportedAlgorithms == null || supportedAlgorithms.isEmpty()) {
			LOG.debug("no SIGN algorithms for key: {}, use AUTHENTICATE as "
					+ "fallback", pks.getName());
			supportedAlgorithms = 
					pks.supportedAlgorithms().get(KeyFunction.AUTHENTICATE);
		}
		if (supportedAlgorithms != null && !supportedAlgorithms.isEmpty()) {
			return AlgorithmUtil.getRecommendSignatureAlgorithm(
					supportedAlgorithms);
		}
		LOG.debug("no algorithms for key: {}", pks.getName());
		return null;
	}

	private Certificate getCertificateForAlias(String alias) {
		// The alias must equal the serial number of a loaded certificate; the first match is used.
		List<Certificate> cert = certs.stream().
				filter(c -> c.getSerialNumber().getValueAsString()
						.equals(alias)).
				collect(Collectors.toList());
		return cert.get(0);
	}

	
	private PrivateKeyResource getPKSForAlias(String alias) {
		// The certificate's index in certs is the index of its resource, because getCerts adds one
		// certificate per resource in the same order.
		int index = certs.indexOf(getCertificateForAlias(alias));
		return privateKeyResources.get(index);
	}

	
	private void fireSelectAlias(final AbstractKeyProvider keyProvider) {
		LOG.trace("");
		// Each registered listener receives this provider so it can read the freshly loaded
		// aliases.
		for (AliasListener listener : listenerList.getListeners(
				AliasListener.class)) {
			LOG.trace("listener:keyprovider => {} : {}", 
					listener.getClass().getSimpleName(), keyProvider.getIFDName());
			LOG.trace("selectAlias von Keyprovider ... ");
			listener.selectAlias(keyProvider);
		}
	}
}
