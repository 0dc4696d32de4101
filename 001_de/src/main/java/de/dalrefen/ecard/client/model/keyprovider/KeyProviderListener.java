/*
 * Searches the certificates on the cards in the terminals that a TerminalKey tracks, for one fixed
 * key usage. Each query reads the current terminal set, wraps every terminal in a fresh CardKey
 * and walks its aliases. getAvailableCardList turns them into CardReader entries carrying serial
 * number, Base64 encoding and subject common name; checkCard tests whether any certificate has a
 * given decimal serial number; getKeyProvider returns the matching CardKey with that alias
 * selected. When no terminal is present or no serial matches, the last two report CARD_REMOVED to
 * the Document and return false or null.
 */
package de.dalrefen.ecard.client.model.keyprovider;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ecard.client.model.CardReader;
import de.dalrefen.ecard.client.model.Certificate;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.keyprovider.mcard.TerminalListener;
import de.dalrefen.ecard.client.model.keyprovider.mcard.TerminalModel;

import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Listener für neue oder zu entfernende terminals/karten/zertifikate.<br>
 *
 */
public class KeyProviderListener implements TerminalListener, AliasListener {

	private static final Logger LOG = LogManager.getLogger(KeyProviderListener.class);

	private TerminalKey terminalKey;
	private KeyUsage keyUsage;

	public KeyProviderListener(KeyUsage keyUsage) {
		this.keyUsage = keyUsage;
		// This instance is passed to the TerminalKey as both listener arguments, so terminal and
		// alias events arrive at the callbacks below, which only log.
		this.terminalKey = new TerminalKey(this, this, null, keyUsage);
	}

	/**
	 * Liefert alle verfügbaren Provider nach Readern aufgeteilt zurück.
	 */
	public List<CardReader> getAvailableCardList() {

		Set<TerminalModel> terminalEntries = terminalKey.getTerminalEntries();

		if (terminalEntries.isEmpty()) {
			return Collections.emptyList();
		}

		List<CardReader> cardReaderList = new ArrayList<>();
		for (TerminalModel terminal : terminalEntries) {

			// A new CardKey, with a new loaded keystore, is made per terminal on every call; no
			// step is attached.
			CardKey cardKey = new CardKey(terminal, null, keyUsage);

			CardReader cr = new CardReader(cardKey.getIFDName());

			List<Certificate> certificates = new ArrayList<>();

			List<String> allAliases = cardKey.getAllAliases();
			for (String alias : allAliases) {
				X509Certificate certificate = cardKey.getCertificate(alias);
				// The serial number is stored as a decimal string, the same form checkCard and
				// getKeyProvider parse back.
				String serialnumber = certificate.getSerialNumber().toString();

				try {
					String base64 = Base64.getEncoder().encodeToString(certificate.getEncoded());
					String commonName = de.dalrefen.ci.asn1.x509.Certificate.forX509(certificate).getSubjectCommonName();
					certificates.add(new Certificate(serialnumber, base64, commonName));
				}
				catch (CertificateEncodingException | ParseException e) {
					LOG.error("", e);
				}
			}
			cr.setCertificates(certificates);
			cardReaderList.add(cr);
		}

		return cardReaderList;
	}

	@Override
	public void terminalAdded(TerminalModel terminal) {
		LOG.info("");
	}

	@Override
	public void terminalRemoved(TerminalModel terminal) {
		LOG.info("");
	}

	@Override
	public void selectAlias(AbstractKeyProvider keyProvider) {
		LOG.info("");
	}

	public boolean checkCard(String cardnumber) {

		Set<TerminalModel> terminalEntries = terminalKey.getTerminalEntries();

		if (terminalEntries.isEmpty()) {
			Document.getInstance().reportError(ErrorCode.CARD_REMOVED, false, cardnumber);
			return false;
		}

		LOG.info("check if serial number or certificate");
		BigInteger bigIntCardNumber = null;

		try {
			// The number is parsed as decimal, so input such as "12AB" throws and leaves the value
			// null.
			bigIntCardNumber = new BigInteger(cardnumber);
		}
		catch (Exception e) {
			// ungültige Nummer: bigIntCardNumber bleibt null und passt zu
			// keinem Zertifikat
		}

		for (TerminalModel terminal : terminalEntries) {
			CardKey cardKey = new CardKey(terminal, null, keyUsage);
			List<String> allAliases = cardKey.getAllAliases();
			for (String alias : allAliases) {
				X509Certificate certificate = cardKey.getCertificate(alias);
				BigInteger serialnumber = certificate.getSerialNumber();
				// equals against a null value is false, so an unparseable number never matches and
				// ends in the error report below.
				if (serialnumber.equals(bigIntCardNumber)) {
					LOG.info("alias: {}", alias);
					LOG.info("Seriennummer: {}", bigIntCardNumber);
					return true;
				}
			}
		}

		// Reached only after every alias on every terminal failed to match.
		Document.getInstance().reportError(ErrorCode.CARD_REMOVED, false, cardnumber);
		return false;
	}

	public KeyProvider getKeyProvider(String serialnumber) {

		LOG.info("try to get KeyProvider for serialnumber : {}", serialnumber);

		Set<TerminalModel> terminalEntries = terminalKey.getTerminalEntries();

		if (terminalEntries.isEmpty()) {
			Document.getInstance().reportError(ErrorCode.CARD_REMOVED, false, serialnumber);
			return null;
		}

		BigInteger bigIntCardNumber = null;
		try {
			bigIntCardNumber = new BigInteger(serialnumber);
		}
		catch (Exception e) {
			// ungültige Nummer: bigIntCardNumber bleibt null und passt zu
			// keinem Zertifikat
		}

		for (TerminalModel terminal : terminalEntries) {
			CardKey cardKey = new CardKey(terminal, null, keyUsage);
			List<String> allAliases = cardKey.getAllAliases();
			for (String alias : allAliases) {
				X509Certificate certificate = cardKey.getCertificate(alias);
				BigInteger bigInteger = certificate.getSerialNumber();
				LOG.debug("Zertifikat-Serialnumber : {}", bigInteger);
				if (bigInteger.equals(bigIntCardNumber)) {
					LOG.info("Alias: {}", alias);
					LOG.info("Mit Serialnumber: {}", bigIntCardNumber);

					// The CardKey constructor always creates this entry, so on a match the alias
					// is selected and this CardKey is returned, making its key and certificate
					// getters refer to the matching certificate.
					KeyProviderEntry keyProviderEntry = cardKey.getKeyProviderEntry();
					if (keyProviderEntry != null) {
						cardKey.setSelectedAlias(alias);
						return cardKey;
					}
				}
				else {
					// Logged once for each alias whose serial differs, so one successful search
					// can still log several of these lines.
					LOG.info("Alias mit Serialnumber '{}' wurde nicht gefunden.", bigIntCardNumber);
				}
			}
		}
		// Reached only when no alias on any terminal matched.
		Document.getInstance().reportError(ErrorCode.CARD_REMOVED, false, serialnumber);
		return null;
	}
}
