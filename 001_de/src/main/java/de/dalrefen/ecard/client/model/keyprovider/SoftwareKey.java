/*
 * Loads a PKCS12 key store file, or wraps a single .cer/.crt certificate in an in-memory PKCS12
 * store, and exposes its aliases, certificates and private keys as a software key provider.
 * Loading starts in setFileToLoad, which records the folder and calls addSoftKeystore. That runs
 * setKeyPath, which retries createSoftwareKeyStore after a wrong PIN and maps failures to error
 * codes, then may check certificate validity before notifying alias listeners and adding this
 * provider to the step. The loaded keyStore and the cached PIN are shared state: certificate, key
 * and alias lookups all read the same keyStore, and a cached PIN skips the PIN dialog on the next
 * load.
 */
package de.dalrefen.ecard.client.model.keyprovider;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.JX509Certificate;
import de.dalrefen.ecard.client.control.step.KeyProviderStep;
import de.dalrefen.ecard.client.gui.dialog.SoftKeyPINDialog;
import de.dalrefen.ecard.client.gui.view.component.buttons.IFDCurvedToggleIconButton;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.drariren.csl.uom.res.impl.PrivateKeyResourceImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.event.EventListenerList;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;

public class SoftwareKey extends AbstractKeyProvider {
	private File keyPath;
	private String currentAlias;

	/**
	 * Password used only when the certificate-only store built from a .cer or .crt file is written
	 * to its temporary file.
	 */
	char[] certKeyStorePIN = new char[] {'1','2','3','4','5','6'};
	
	/**
	 * PIN that last opened a key store; createSoftwareKeyStore reuses it instead of showing the
	 * dialog, and setKeyPath clears it after a wrong-PIN error so the next attempt asks again.
	 */
	private char[] pinCache;

	/**
	 * Prefix that getIFDName joins with the key usage.
	 */
	private static final String KEYSTORE_ID = "signer_softwarekey";


	/**
	 * Holds the AliasListeners that fireSelectAlias notifies after a successful load.
	 */
	private EventListenerList listenerList = new EventListenerList();

	/**
	 * When true, addSoftKeystore discards a store whose first certificate is expired or not yet
	 * valid.
	 */
	private boolean checkValidity;

	/**
	 * Passes null and the SOFTWARE source to the base provider; the given alias listener is
	 * registered at once, so it hears about the first successful load.
	 */
	public SoftwareKey(AliasListener aliasListener, KeyProviderStep step, KeyUsage newKeyUsage, boolean newCheckValidity) {
		super(null, step, KeyProviderSource.SOFTWARE, newKeyUsage);
		LOG.debug("New SoftwareKey {} : {}", step.getStepName(), newKeyUsage);
		this.checkValidity = newCheckValidity;

		addAliasListener(aliasListener);
	}

	public void addAliasListener(AliasListener listener) {
		listenerList.add(AliasListener.class, listener);
	}

	/**
	 * Calls selectAlias on each registered AliasListener with the given provider, in the order the
	 * listener list returns them.
	 */
	public void fireSelectAlias(AbstractKeyProvider keyProvider) {
		LOG.trace("");
		for (AliasListener listener : listenerList.getListeners(AliasListener.class)) {
			LOG.trace("listener:keyprovider => {} : {}", listener.getClass().getSimpleName(), keyProvider.keyProviderType);
			listener.selectAlias(keyProvider);
		}
	}

	/**
	 * Attempts to load a new KeyStore file, asking for the PIN if none is cached.
	 * 
	 * @param keyFilePath
	 *            path of the KeyStore.
	 * @param newCheckValidity
	 * @return true if key store is okay, false otherwise.
	 */
	public boolean setKeyPath(final File keyFilePath, boolean newCheckValidity) {
		LOG.trace("");
		keyPath = keyFilePath;
		// A null path discards any previously loaded store and reports no error.
		if (this.keyPath == null) {
			keyStore = null;
			return false;
		}

		boolean wrongPIN = false;
		int retryCounter = 0;
		ErrorCode errorCode = null;

		// Allows at most two load attempts, and only a wrong-PIN failure loops again. Example: two
		// wrong PINs raise retryCounter to 1 and then 2, the loop stops and INVALID_PIN is
		// reported.
		do {	//2 Versuche, um auf Fehler in PIN reagieren zu können

			wrongPIN = false;

			try {
				// A false result here comes from a cancelled PIN dialog and ends the method
				// without reporting an error.
				return createSoftwareKeyStore(keyFilePath);

			} catch (ParseException e) {
				errorCode = ErrorCode.CANNOT_LOAD_KEYSTORE;
			}  catch (FileNotFoundException e) {
				errorCode = ErrorCode.KEY_NOT_FOUND;
			} catch (NoSuchAlgorithmException e) {
				errorCode = ErrorCode.UNKNOWN_SIG_ALGORITHM;
			} catch (KeyStoreException | CertificateException e) {
				errorCode = ErrorCode.UNKNOWN;
			}  catch (IOException e) {
				LOG.error(e,e);
				// The IOException text is matched against known messages from a failed decryption,
				// which are taken as a wrong PIN; clearing pinCache makes the retry show the PIN
				// dialog again.
				if (	//Durchwanderung aller potenziellen Fehlercodes ausserhalb des eigentlichen Fehlers
						(e.toString().indexOf("Given final block not properly padded") != -1) ||
						(e.toString().indexOf("failed to decrypt safe contents entry") != -1) ||
						(e.toString().indexOf("wrong password or corrupted file") != -1) ||
						(e.toString().indexOf("javax.crypto.BadPaddingException") != -1)) {
					errorCode = ErrorCode.INVALID_PIN;
					wrongPIN = true;
					pinCache = null;
					retryCounter++;
				} else if (
						(e.toString().indexOf("rejects tag type 35") != -1) ||
						(e.toString().indexOf("stream does not represent a PKCS12 key store") != -1)) {
					// These messages mean the file is not a PKCS12 key store, so no retry is made.
					errorCode = ErrorCode.NO_KEYSTORE_FILE;
				} else {
					errorCode = ErrorCode.UNKNOWN;
				}
			}
		} while (wrongPIN && (retryCounter < 2));

		// Any failure that reaches here forgets the path, so getProviderKeyFile returns null
		// afterwards.
		if (errorCode != null) {
			keyPath = null;
			Document.getInstance().reportError(errorCode, false, new Object[] { "" });
		}

		return false;
	}

	/**
	 * Returns true when the store is loaded and false only when the user cancels the PIN dialog;
	 * load and parse errors propagate to setKeyPath. It reads the keyPath field, which setKeyPath
	 * has just set to the same file.
	 */
	private boolean createSoftwareKeyStore(File newKeyPath) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, ParseException {
		char[] pin = null;
		keyStore = KeyStore.getInstance("PKCS12", Config.getSecurityProvider());
		File tempKsFile = null;
		// A certificate file yields a store with one certificate entry named after the subject
		// common name and no private key, and no PIN is asked.
		if (keyPath.getName().toLowerCase().endsWith(".cer") || keyPath.getName().toLowerCase().endsWith(".crt")) {

			try
			{
				keyStore.load(null, null);
				Certificate certificate = new Certificate(newKeyPath);
				keyStore.setCertificateEntry(certificate.getSubjectCommonName(), new JX509Certificate(certificate));
				// The store is written to a temporary file with certKeyStorePIN, and the finally
				// block deletes that file, so only the in-memory keyStore remains.
				tempKsFile = File.createTempFile("keyStore", ".p12");
				final FileOutputStream outputStream;try (FileOutputStream	fileOutputStream	= new FileOutputStream(tempKsFile);) {
					outputStream = fileOutputStream;
					pin = certKeyStorePIN;
					keyStore.store(outputStream, pin);
				}
			}
			catch(KeyStoreException ex)
			{
				LOG.error(ex, ex);
				throw ex;
			}
			finally
			{
				if (tempKsFile != null) {
					tempKsFile.delete();
				}
			}
			// Returns true once the certificate entry was added.
			return true;
		}
		final FileInputStream inputStream;try (FileInputStream fileInputStream = new FileInputStream(keyPath);) {
			inputStream = fileInputStream;
			// The cached PIN is tried first; the dialog is shown only when none is cached.
			if (pinCache == null) {
				pin = getPin(keyPath.getName());
				if (pin == null) {
					return false;
				}
			} else {
				pin = pinCache;
			}
			keyStore.load(inputStream, pin);
			// The PIN is cached only after load succeeds, because a wrong PIN makes load throw
			// before this line.
			pinCache = pin;
		}

		return true;
	}

	private char[] getPin(String filename) {
		SoftKeyPINDialog softKeyPINDialog = new SoftKeyPINDialog(filename, SoftKeyPINDialog.ServiceType.SOFTKEY);
		int result = softKeyPINDialog.getResult();
		// Any result other than OK_OPTION counts as cancelled and yields null.
		if (result == SoftKeyPINDialog.OK_OPTION) {
			return softKeyPINDialog.getPIN();
		}
		return null;
	}

	@Override
	public List<String> getAllAliases() {
		// Returns an empty list when nothing is loaded; aliases rejected by validKeyUsage are left
		// out.
		List<String> result = new ArrayList<>();
		if (keyStore == null) {
			return result;
		}
		try {
			Enumeration<String> en = keyStore.aliases();
			while (en.hasMoreElements()) {
				String alias = en.nextElement();
				if (validKeyUsage(alias))
					result.add(alias);
			}
		} catch (KeyStoreException ex) {
			LOG.error("", ex);
		}
		return result;
	}

	@Override
	public String getIFDName() {
		return KEYSTORE_ID + keyUsage.toString();
	}

	@Override
	public X509Certificate getCertificate() {
		if (keyStore == null) {
			LOG.warn("keystore is null");
			return null;
		}
		try {
			// Uses the selected alias, which falls back to the default alias on first use; any
			// lookup error yields null.
			return (X509Certificate) keyStore.getCertificate(getSelectedAlias());
		} catch (Exception e) {
			LOG.error("", e);
			return null;
		}
	}

	@Override
	public String getSignatureAlgorithm() {
		PrivateKey key = getKey();
		// BouncyCastle EC keys get ECDSA; every other key, including a null key, gets RSA.
		if (key instanceof BCECPrivateKey)
			return "SHA256withECDSA";
		return "SHA256withRSA";
	}

	@Override
	public KeyStore getKeyStore() {
		return keyStore;
	}

	@Override
	public PrivateKey getKey() {
		LOG.info("");
		try {
			// Reads the key with a null password; any exception, including one raised when
			// keyStore is null, is logged and turns into null.
			return (PrivateKey) keyStore.getKey(getSelectedAlias(), null);
		} catch (Exception ex) {
			LOG.error("", ex);
			return null;
		}

	}

	/**
	 * @return File which holds current KeyStore
	 */
	public File getProviderKeyFile() {
		return (keyPath != null) ? keyPath.getAbsoluteFile() : null;
	}

	/**
	 * Checks the validity of the first alias in the KeyStore that has a certificate.
	 * 
	 * @return true if that certificate is currently valid, false otherwise.
	 */
	private boolean isKeyProviderValid() {
		X509Certificate cert = null;
		String alias = null;
		try {
			Enumeration<String> en = keyStore.aliases();
			while (en.hasMoreElements()) {

				// Needed to check at least one alias
				alias = en.nextElement();
				cert = getCertificate(alias);

				if (cert != null) {
					break;
				}
			}

			// A store with no aliases or no certificate fails without reporting an error.
			if (cert == null) {
				return false;
			}

			// Checks against the current time; expiry and not-yet-valid each report their own
			// error code with the alias.
			cert.checkValidity();
		} catch (CertificateExpiredException e) {
			Document.getInstance().reportError(ErrorCode.KEY_EXPIRED, false, new Object[] { alias });
			return false;
		} catch (CertificateNotYetValidException e) {
			Document.getInstance().reportError(ErrorCode.KEY_NOT_YET_VALID, false, new Object[] { alias });
			return false;
		} catch (KeyStoreException ex) {
			Document.getInstance().reportError(ErrorCode.UNKNOWN, false, new Object[] { alias });
			return false;
		}
		return true;
	}

	@Override
	public String getSelectedAlias() {
		// The default alias is fixed on the first call and kept until setSelectedAlias replaces
		// it.
		if (currentAlias == null) {
			currentAlias = getDefaultAlias();
			LOG.info("currentAlias wird auf getDefault gesetzt: {}", currentAlias);
		}
		return currentAlias;
	}

	@Override
	public void setSelectedAlias(String alias) {
		LOG.info("set selected alias: {}", alias);
		// A null alias, or one that getAllAliases filters out, leaves the selection unchanged.
		if ((alias != null) && (getAllAliases().contains(alias))) {
			currentAlias = alias;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof SoftwareKey) {
			SoftwareKey keyToCompare = (SoftwareKey) obj;
			// A provider without a key path equals only itself. With a path, the aliases must
			// match, with a null alias on this side matching only a null alias, and the paths and
			// key usages must be equal.
			if (keyPath != null) {
				if (currentAlias != null) {
				    return (
				    		currentAlias.equals(keyToCompare.currentAlias) &&
				    		keyPath.equals(keyToCompare.keyPath) &&
				    		keyUsage.equals(keyToCompare.keyUsage));
				} else if(keyToCompare.currentAlias != null) {
					return false;
				} else {
				    return (
				    		keyPath.equals(keyToCompare.keyPath) &&
				    		keyUsage.equals(keyToCompare.keyUsage));
				}
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Adds the path's hash to the base hash, or a fixed constant when no path is set.
		return ((super.hashCode()) + (keyPath != null ? keyPath.hashCode() : 815));
	}

	/**
	 * Takes the KeyStore file chosen by the user and tries to load it.
	 */
	@Override
	public void setFileToLoad(File fileToLoad) {
		if (fileToLoad == null) {
			LOG.debug("No file chosen in the FileChooser.");
			return;
		}

		// Stores the chosen file's folder as the last_folder application property.
		step.setApplicationProperty("last_folder", fileToLoad.getParent());
		LOG.debug("Selected Keystore File: {}", fileToLoad.getAbsolutePath());

		addSoftKeystore(fileToLoad);
	}

	/**
	 * Tries to load a SoftKeyStore into memory. If the SoftKeyStore loaded
	 * successfully, its validity may be checked. If it's valid, the alias
	 * listeners are notified and this key provider is added to the step.
	 * 
	 * @param file
	 *            A java.io.File to the KeyStore file.
	 */
	private void addSoftKeystore(File file) {

		LOG.info("Trying to load SoftKeyStore from file: {}", file);

		boolean result = setKeyPath(file, false);
		if (!result) {
			return;
		}

		LOG.info("SoftKeyStore loaded successfully.");

		LOG.trace("is select keys complete? : {}", step.isStateComplete());
		// A store that fails the validity check is discarded, so listeners are not notified and
		// the provider is not added, while keyPath stays set.
		if (checkValidity && !isKeyProviderValid()) {
			keyStore = null;
			LOG.trace("keyStore = null => is select keys complete? : {}", step.isStateComplete());
			return;
		} else {
			// Listeners are notified before the provider is added to the step.
			fireSelectAlias(this);

		    addKeyProviderToStep(this);

		    LOG.trace("is select keys complete? : {}", step.isStateComplete());
		}
	}

	@Override
	public String getDisplayName(String alias) {
		return alias;
	}
	
	@Override
	public X509Certificate getCertificate(String alias) {
		if (keyStore == null) {
			LOG.warn("keystore is null");
			return null;
		}
		try {
			return (X509Certificate) keyStore.getCertificate(alias);
		}
		catch (Exception e) {
			LOG.error("", e);
			return null;
		}
	}	
	
	@Override
	public List<IFDCurvedToggleIconButton> getIFDCurvedToggleIconButton() {
		LOG.trace("");
		List<IFDCurvedToggleIconButton> result = new ArrayList<>();
		String buttonKey = AbstractKeyProvider.getButtonKeyForKeyProviders(this.keyProviderType);
		String buttonText = AbstractKeyProvider.getButtonText(buttonKey,getIFDName());
		LOG.trace("{} : {}",buttonKey,buttonText);
		LOG.trace("{} : {}", keyProviderType, keyUsage);
		KeyProviderEntry keyProviderEntry = new KeyProviderEntry(keyProviderType, keyUsage);
		IFDCurvedToggleIconButton button = new IFDCurvedToggleIconButton(buttonKey, buttonText, keyProviderEntry, getIFDName());
		button.setFocusPainted(true);
		// The button's action loads a software key store through this provider, with a flag
		// telling whether the key usage is ENCRYPT.
		button.addActionListener(Document.getInstance().getActionFactory().createLoadSoftwareKeyStore(this, true, keyUsage == KeyUsage.ENCRYPT));
		LOG.trace("SW Key : add Button : {}",button.getText());
		result.add(button);
		return result;
	}

	public char[] getPinCache() {
		return pinCache;
	}

	public void setPinCache(char[] pinCache) {
		this.pinCache = pinCache;
	}

	@Override
	public PrivateKeyResourceImpl getPrivateKeyResourceImpl() {
		try {
			// Wraps the private key under the selected alias. An IllegalArgumentException is
			// reported as CANNOT_LOAD_KEYSTORE with a message that the alias is not a private key,
			// other failures as UNKNOWN, and both cases return null.
			return PrivateKeyResourceImpl.fromKeyStore("alias", getKeyStore(), getSelectedAlias());
		} catch (IllegalArgumentException e) {
			ErrorCode errorCode = ErrorCode.CANNOT_LOAD_KEYSTORE;
			LOG.error("report ErrorCode : {} : ", errorCode, e);
			String specificMessage = " \nAlias ist kein privater Schl\u00fcssel: " + getSelectedAlias() + " \nPfad: " + keyPath;
			Document.getInstance().reportError(errorCode, false, new Object[] { specificMessage });
		} catch (Exception e) {
			ErrorCode errorCode = ErrorCode.UNKNOWN;
			LOG.error("report ErrorCode : {} : ", errorCode, e);
			String specificMessage = " \nAlias: " + getSelectedAlias() + " \nPfad: " + keyPath;
			Document.getInstance().reportError(errorCode, false, new Object[] { specificMessage });
		}
		return null;
	}
}
