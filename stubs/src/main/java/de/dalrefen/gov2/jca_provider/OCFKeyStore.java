// Part of the OCFProvider stand-in: the read-only key store "OCF" over the virtual cards. All
// instances share the cards of CardTerminalManager; each load re-reads them and replays the alias
// events to the listeners (the one of an OCFKeyStoreParameterInputStream is added).
package de.dalrefen.gov2.jca_provider;

import de.dalrefen.gov2.jca_provider.ocf.CardTerminalManager;

import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

/**
 * Each query asks the shared CardTerminalManager afresh, so instances keep no state and see every
 * refresh at once. Every entry is a key entry whose certificate heads its chain. Aliases list only
 * present cards, but key lookups also reach cards whose removal event is still pending. A load
 * without non-null parameter settings keeps the manager's earlier ones.
 */
final class OCFKeyStore extends KeyStoreSpi {

	private static CardTerminalManager cards() {
		return CardTerminalManager.getInstance(null, null, null);
	}

	@Override
	public void engineLoad(InputStream stream, char[] password) {
		CardTerminalManager manager = cards();
		if (stream instanceof OCFKeyStoreParameterInputStream) {
			OCFKeyStoreParameterInputStream parameters = (OCFKeyStoreParameterInputStream) stream;
			manager = CardTerminalManager.getInstance(parameters.properties, parameters.ownerWindow, null);
			if (parameters.listener != null) {
				manager.addListener(parameters.listener);
			}
		}
		manager.refresh(true);
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		return cards().getKey(alias);
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		OCFPrivateKey key = cards().getKey(alias);
		return key == null ? null : key.getOCFCertificatInfo().getCertificateChain();
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		OCFPrivateKey key = cards().getKey(alias);
		return key == null ? null : key.getOCFCertificatInfo().getX509Certificate();
	}

	/** A card does not record when its keys were made. */
	@Override
	public Date engineGetCreationDate(String alias) {
		return null;
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
		throw new KeyStoreException("Chipkarten sind schreibgeschützt");
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
		throw new KeyStoreException("Chipkarten sind schreibgeschützt");
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		throw new KeyStoreException("Chipkarten sind schreibgeschützt");
	}

	@Override
	public void engineDeleteEntry(String alias) throws KeyStoreException {
		throw new KeyStoreException("Chipkarten sind schreibgeschützt");
	}

	@Override
	public Enumeration<String> engineAliases() {
		return Collections.enumeration(cards().aliases());
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return cards().getKey(alias) != null;
	}

	@Override
	public int engineSize() {
		return cards().aliases().size();
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		return engineContainsAlias(alias);
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return false;
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		for (String alias : cards().aliases()) {
			if (cert.equals(engineGetCertificate(alias))) {
				return alias;
			}
		}
		return null;
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) throws IOException {
		throw new IOException("Chipkarten sind schreibgeschützt");
	}
}
