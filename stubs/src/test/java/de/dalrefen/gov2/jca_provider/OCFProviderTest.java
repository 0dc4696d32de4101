package de.dalrefen.gov2.jca_provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import de.dalrefen.gov2.jca_provider.ocf.RetryCounterExpiredException;
import de.dalrefen.gov2.jca_provider.ocf.cards.GovCS;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OCFProviderTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void providers() {
		// the project's order: BouncyCastle before the card provider
		Security.insertProviderAt(new OCFProvider(), 1);
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}

	@AfterEach
	void noCards() {
		System.clearProperty("virtualcard.readers");
		System.clearProperty("virtualcard.pin");
	}

	/** Declares a virtual card (PIN 1234) in the given reader, with one RSA key; returns its certificate. */
	private X509Certificate declareCard(String reader) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Erika Mustermann");
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(4711),
				new Date(), new Date(System.currentTimeMillis() + 86_400_000L), name, pair.getPublic());
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment));
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(null, null);
		p12.setKeyEntry("card", pair.getPrivate(), "1234".toCharArray(), new X509Certificate[] { cert });
		File file = dir.resolve(reader + ".p12").toFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			p12.store(out, "1234".toCharArray());
		}
		System.setProperty("virtualcard.readers", reader + "|" + file + "|1234");
		return cert;
	}

	private static KeyStore cards(BlockingQueue<String> added) throws Exception {
		OCFKeyStoreParameterInputStream parameters = new OCFKeyStoreParameterInputStream();
		Thread loader = Thread.currentThread();
		parameters.setOCFKeyStoreListener(new OCFKeyStoreListener() {
			@Override
			public void aliasAdded(String alias) {
				// an event delivered inside load would reach the listener on the loading thread
				added.add(Thread.currentThread() == loader ? "during load: " + alias : alias);
			}

			@Override
			public void aliasRemoved(String alias) {
			}
		});
		KeyStore keyStore = KeyStore.getInstance("OCF", "OCF");
		keyStore.load(parameters, null);
		return keyStore;
	}

	/** Waits for the alias; cards of earlier tests may still be announced before it. */
	private static void awaitAlias(BlockingQueue<String> events, String alias) throws InterruptedException {
		for (String event; (event = events.poll(5, TimeUnit.SECONDS)) != null;) {
			assertFalse(event.startsWith("during load: "), event);
			if (event.equals(alias)) {
				return;
			}
		}
		fail("no event for " + alias);
	}

	@Test
	void aliasEventsComeLaterAndAreReplayedForALateListener() throws Exception {
		declareCard("Leser A");
		BlockingQueue<String> first = new LinkedBlockingQueue<>();
		cards(first);
		awaitAlias(first, "Leser A#card");
		BlockingQueue<String> late = new LinkedBlockingQueue<>();
		KeyStore keyStore = cards(late);
		awaitAlias(late, "Leser A#card");
		OCFPrivateKey key = (OCFPrivateKey) keyStore.getKey("Leser A#card", null);
		assertEquals("Leser A", key.getCardService().getCardTerminal().getName());
	}

	@Test
	void signAsksPinCountsWrongOnesAndBlocks() throws Exception {
		X509Certificate cert = declareCard("Leser S");
		OCFPrivateKey key = (OCFPrivateKey) cards(new LinkedBlockingQueue<>()).getKey("Leser S#card", null);
		GovCS card = key.getCardService();
		byte[] data = "Daten".getBytes(StandardCharsets.UTF_8);

		System.setProperty("virtualcard.pin", "1234");
		Signature signature = Signature.getInstance(key.getRecommendedAlgorithm(null).getAlgorithmName());
		signature.initSign(key);
		signature.update(data);
		byte[] signed = signature.sign();
		Signature verify = Signature.getInstance("SHA256withRSA");
		verify.initVerify(cert);
		verify.update(data);
		assertTrue(verify.verify(signed));

		System.setProperty("virtualcard.pin", "");
		assertThrows(SignaturePINInputCancelledException.class, () -> sign(key, data));
		System.setProperty("virtualcard.pin", "0000");
		assertThrows(SignatureWrongPINException.class, () -> sign(key, data));
		assertEquals(2, card.getRetryCount(key.getOCFCertificatInfo()));
		assertThrows(SignatureWrongPINException.class, () -> sign(key, data));
		assertThrows(SignatureWrongPINException.class, () -> sign(key, data));
		System.setProperty("virtualcard.pin", "1234");
		assertThrows(SignatureRetryCounterExpiredException.class, () -> sign(key, data));
		assertThrows(RetryCounterExpiredException.class, () -> card.getRetryCount(key.getOCFCertificatInfo()));
	}

	private static void sign(OCFPrivateKey key, byte[] data) throws Exception {
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(key);
		signature.update(data);
		signature.sign();
	}

	@Test
	void cmsDecryptionReportsPinFailuresAsCipherExceptions() throws Exception {
		X509Certificate cert = declareCard("Leser D");
		OCFPrivateKey key = (OCFPrivateKey) cards(new LinkedBlockingQueue<>()).getKey("Leser D#card", null);
		byte[] data = "geheim".getBytes(StandardCharsets.UTF_8);
		CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
		generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert));
		CMSEnvelopedData enveloped = generator.generate(new CMSProcessableByteArray(data),
				new JceCMSContentEncryptorBuilder(org.bouncycastle.cms.CMSAlgorithm.AES256_CBC).build());
		RecipientInformation recipient = enveloped.getRecipientInfos().getRecipients().iterator().next();

		System.setProperty("virtualcard.pin", "1234");
		assertArrayEquals(data, recipient.getContent(new JceKeyTransEnvelopedRecipient(key)));

		System.setProperty("virtualcard.pin", "0000");
		CMSException e = assertThrows(CMSException.class, () -> recipient.getContent(new JceKeyTransEnvelopedRecipient(key)));
		assertInstanceOf(CipherWrongPINException.class, assertInstanceOf(OperatorException.class, e.getCause()).getCause());
		assertEquals(2, key.getCardService().getRetryCount(key.getOCFCertificatInfo()), "one PIN prompt per decryption");
	}
}
