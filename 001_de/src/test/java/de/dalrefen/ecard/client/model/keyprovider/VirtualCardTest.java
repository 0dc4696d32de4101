/*
 * Builds a self-signed RSA certificate and its key into a PKCS#12 file once before all tests,
 * declares that file as a card reader through the virtualcard.readers system property, and checks
 * what the key-provider listeners, the OCF key store and a TerminalKey report for it. Card events
 * arrive asynchronously, so each test first polls its listener until the card list is filled or
 * about five seconds pass. The property is set before the first test and cleared after the last,
 * so all tests share one declared reader backed by the same file.
 */
package de.dalrefen.ecard.client.model.keyprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.client.model.CardReader;
import de.dalrefen.ecard.client.model.Certificate;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.keyprovider.mcard.AliasModel;
import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.dalrefen.gov2.jca_provider.ocf.CardTerminalManager;
import de.dalrefen.gov2.jca_provider.ocf.cards.GovCS;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A PKCS#12 file declared as a virtual card, seen through the project's card classes. */
class VirtualCardTest {

	/**
	 * Static, so JUnit creates the directory once for the class and it exists before declareCard
	 * writes the key file into it.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void declareCard() throws Exception {
		// A fresh 2048-bit RSA pair per run; both the certificate and the key entry below come
		// from it.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Erika Mustermann");
		// Issuer and subject are the same name, so the certificate is self-signed. Serial 4711 is
		// the value the tests later look the card up by, and validity runs from now for 86,400,000
		// ms, which is one day.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(4711),
				new Date(), new Date(System.currentTimeMillis() + 86_400_000L), name, pair.getPublic());
		// Key usage is marked critical and sets the signing, non-repudiation and both encipherment
		// bits; the tests reach the card through both the SIGN and the DECRYPT listener.
		builder.addExtension(Extension.keyUsage, true, new org.bouncycastle.asn1.x509.KeyUsage(
				org.bouncycastle.asn1.x509.KeyUsage.digitalSignature | org.bouncycastle.asn1.x509.KeyUsage.nonRepudiation
						| org.bouncycastle.asn1.x509.KeyUsage.keyEncipherment | org.bouncycastle.asn1.x509.KeyUsage.dataEncipherment));
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		// load(null, null) initialises an empty store; without it setKeyEntry would throw
		// KeyStoreException.
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(null, null);
		// The alias karte reappears in the OCF key name "Leser 1#karte" that
		// cardsReadAgainStayListed asks for.
		p12.setKeyEntry("karte", pair.getPrivate(), "1234".toCharArray(), new X509Certificate[] { cert });
		File file = dir.resolve("karte.p12").toFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			p12.store(out, "1234".toCharArray());
		}
		// The value joins reader name, file path and password with '|'; readers are then expected
		// to report "Leser 1" as their card ID.
		System.setProperty("virtualcard.readers", "Leser 1|" + file + "|1234");
	}

	@AfterAll
	static void removeCard() {
		// Cleared so the declaration does not outlive this class in the same JVM.
		System.clearProperty("virtualcard.readers");
	}

	/** The cards a listener lists once the (asynchronous) card events have arrived. */
	private static List<CardReader> cards(KeyProviderListener listener) throws InterruptedException {
		// At most 50 polls of 100 ms, stopping as soon as the list is non-empty; on timeout the
		// empty list is returned and the caller's assertions fail.
		for (int i = 0; i < 50 && listener.getAvailableCardList().isEmpty(); i++) {
			Thread.sleep(100);
		}
		return listener.getAvailableCardList();
	}

	@Test
	void readerAndItsCertificateAreListed() throws Exception {
		List<CardReader> readers = cards(KeyProviderUtils.getInstance().getKeyProviderListener(KeyUsage.SIGN));
		// Exactly one reader, named as declared, whose first certificate carries the generated
		// serial and common name.
		assertEquals(1, readers.size());
		assertEquals("Leser 1", readers.get(0).getCardID());
		Certificate cert = readers.get(0).getCertificates().get(0);
		assertEquals("4711", cert.getSerialnumber());
		assertEquals("Erika Mustermann", cert.getCommonName());
	}

	@Test
	void cardIsFoundByItsSerialNumberOnly() throws Exception {
		KeyProviderListener listener = KeyProviderUtils.getInstance().getKeyProviderListener(KeyUsage.DECRYPT);
		cards(listener);
		// Lookup is by certificate serial: 4711 is the generated one, 4712 matches no card, and
		// that failed check must leave CARD_REMOVED as the last error reported to Document.
		assertTrue(listener.checkCard("4711"));
		assertEquals("4711", ((CardKey) listener.getKeyProvider("4711")).getSerialnumberForselectedAlias());
		assertFalse(listener.checkCard("4712"));
		assertEquals(ErrorCode.CARD_REMOVED, Document.getInstance().getLastReportedErrorObject().getErrorCode());
	}

	@Test
	void cardsReadAgainStayListed() throws Exception {
		KeyProviderListener listener = KeyProviderUtils.getInstance().getKeyProviderListener(KeyUsage.SIGN);
		cards(listener);
		// The OCF key store names keys reader#alias; the private key found under "Leser 1#karte"
		// gives the card service object that is then fired as removed and added again.
		KeyStore keyStore = KeyStore.getInstance("OCF");
		keyStore.load(null, null);
		GovCS card = ((OCFPrivateKey) keyStore.getKey("Leser 1#karte", null)).getCardService();
		// as after a secure context: the card is reported removed and added again
		CardTerminalManager.getInstance(null, null, null).fireGovCSRemoved(card);
		CardTerminalManager.getInstance(null, null, null).fireGovCSAdded(card);
		// A fixed wait so the asynchronous removal and addition are handled before polling; the
		// card must then be listed exactly once, neither twice nor missing.
		Thread.sleep(500);
		assertEquals(1, cards(listener).size());
		// a view built anew after a reset gets its own TerminalKey, which learns of the card present
		TerminalKey terminalKey = new TerminalKey(listener, listener, null, KeyUsage.SIGN);
		// Polled like the listener, up to about five seconds, until the new TerminalKey has
		// terminal entries.
		for (int i = 0; i < 50 && terminalKey.getTerminalEntries().isEmpty(); i++) {
			Thread.sleep(100);
		}
		AliasModel alias = terminalKey.getTerminalModel("Leser 1").getAliases().get(0);
		assertEquals("Leser 1", alias.getCardTerminalName());
		// The retry counter must still be at GovCS.MAX_RETRIES after the card was removed and
		// re-added.
		assertEquals(GovCS.MAX_RETRIES, alias.getRetryCounter());
	}
}
