/*
 * Signs a small XML file through SignFunction's CMS and XML entry points with a PKCS#12 key and
 * checks the output with BouncyCastle and the JDK. The static options method builds the signer
 * info and sign options that these tests and SignFunctionPDFTest share, optionally with an
 * in-process time-stamp authority, so no network is needed. Tests cover detached and enveloped
 * CMS, a second signature over the same or over other content, a detached XML signature, and a
 * wrong card PIN that must surface in the cause chain. Key store, certificate and source file are
 * made once for all tests, and the virtualcard.pin property the PIN test sets is cleared after
 * all.
 */
package de.dalrefen.ecard.client.sign;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.client.ProcessTestSupport;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.gov2.jca_provider.SignatureWrongPINException;
import de.dalrefen.gov2.jca_provider.ocf.cards.GovCS;
import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.jcebase.XMLOIDJCEAlgorithmMapper;
import de.drariren.csl.uom.res.PrivateKeyResource;
import de.drariren.csl.uom.res.ResourceAreaType;
import de.drariren.csl.uom.res.TimestampServiceResource;
import de.drariren.csl.uom.res.TimestampServiceResourceReference;
import de.drariren.csl.uom.res.impl.PrivateKeyResourceImpl;
import de.drariren.csl.uom.res.management.service.mcard.res.MCardPrivateKeyResourceImpl;
import de.drariren.csl.uom.sign.impl.SignOptionsBuilder;
import de.drariren.csl.uom.sign.impl.SignerInfoBuilder;
import de.drariren.csl.uom.sign.props.SignatureTimestamp;
import de.drariren.csl.uom.sign.props.SigningCertificate;
import de.drariren.csl.uom.sign.props.SigningTime;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Date;

import opencard.core.terminal.CardTerminal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Signing a file through SignFunction with a PKCS#12 key, checked with BouncyCastle and the JDK. */
class SignFunctionTest {

	/**
	 * The XML Encryption algorithm identifier for SHA-256, used as the digest URI of the
	 * signing-certificate property and of the timestamp.
	 */
	private static final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";

	@TempDir
	static Path dir;
	private static KeyStore p12;
	private static X509Certificate cert;
	private static File source;

	@BeforeAll
	static void keyAndFile() throws Exception {
		Config.getSecurityProvider();
		File file = ProcessTestSupport.keyStore(dir.resolve("key.p12").toFile(), "Erika Mustermann");
		cert = ProcessTestSupport.certificate(file);
		// loaded as SoftwareKey does: the key is read with a null password later
		p12 = KeyStore.getInstance("PKCS12", Config.getSecurityProvider());
		try (FileInputStream in = new FileInputStream(file)) {
			p12.load(in, "1234".toCharArray());
		}
		// The detached tests verify every signature against this file, so its bytes must not
		// change after setup.
		source = dir.resolve("Daten 1.xml").toFile();
		Files.writeString(source.toPath(), "<daten>Hallo</daten>\n");
	}

	@AfterAll
	static void noPin() {
		System.clearProperty("virtualcard.pin");
	}

	/**
	 * A self-signed certificate for the local time-stamp authority. BouncyCastle's
	 * TimeStampTokenGenerator rejects a certificate without a critical extended key usage for time
	 * stamping, hence the extension. The nanoTime serial differs per call, and validity starts a
	 * minute back so a token made at once falls inside it.
	 */
	private static X509Certificate tsaCertificate(KeyPair pair) throws Exception {
		X500Name name = new X500Name("CN=TSA");
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()),
				new Date(System.currentTimeMillis() - 60_000), new Date(System.currentTimeMillis() + 86_400_000L), name, pair.getPublic());
		builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
	}

	/** Options as the sign step builds them; with timestamp a local responder answers. */
	static SignOptionsBuilder options(PrivateKeyResource key, boolean timestamp) throws Exception {
		SignerInfoBuilder sib = new SignerInfoBuilder();
		// The JCE name is mapped to its XML algorithm URI, the form SignerInfoBuilder is given
		// here.
		sib.setSignatureAlgorithmURI(XMLOIDJCEAlgorithmMapper.getMapper().mapJCEAlgorithmXML("SHA256withRSA"));
		sib.setKey(key);
		SigningCertificate signingCertificate = new SigningCertificate();
		signingCertificate.setDigestAlgorithmURI(SHA256);
		signingCertificate.addCertificate(key.getCertificate().certificate());
		// Signing certificate and signing time are signed properties, so they are covered by the
		// signature value itself.
		sib.addSignedProperty(signingCertificate);
		sib.addSignedProperty(new SigningTime());
		SignOptionsBuilder sob = new SignOptionsBuilder();
		if (timestamp) {
			// The timestamp is an unsigned property, added after the signature value exists;
			// detachedSignatureWithTimestampThenSecondSignature checks that its imprint is the
			// SHA-256 of that value.
			sib.addUnsignedProperty(new SignatureTimestamp(SHA256));
			// A new TSA key pair of the provider's default RSA size on every call with a
			// timestamp.
			KeyPair tsaPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			// Tokens are signed with SHA256withRSA using the TSA certificate above, with a SHA-256
			// calculator for the certificate identifier and the policy OID given as the third
			// argument.
			TimeStampTokenGenerator tsa = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
					tsaPair.getPrivate(), tsaCertificate(tsaPair)), new JcaDigestCalculatorProviderBuilder().build()
							.get(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)), new ASN1ObjectIdentifier("1.2.3.4"));
			// An anonymous subclass stands in for the remote service: getTimeStamp builds a
			// SHA-256 request for the given digest and answers it in-process with serial 1 and the
			// current time.
			sob.setDefaultTimestampService(new TimestampServiceResource(
					new TimestampServiceResourceReference("RemoteTimestampService", ResourceAreaType.REMOTE, TimestampServiceResource.class)) {
				@Override
				public TimeStampToken getTimeStamp(String digestAlgorithmURI, byte[] digestValue) {
					try {
						return tsa.generate(new TimeStampRequestGenerator().generate(NISTObjectIdentifiers.id_sha256, digestValue),
								BigInteger.ONE, new Date());
					} catch (Exception e) {
						// The override declares no checked exceptions, so BouncyCastle's are
						// wrapped.
						throw new IllegalStateException(e);
					}
				}
			});
		}
		// One signer info per options object; a second signature needs a second call.
		sob.addSignerInfo(sib.build());
		return sob;
	}

	private static PrivateKeyResource softwareKey() throws Exception {
		return PrivateKeyResourceImpl.fromKeyStore("alias", p12, "key");
	}

	/** Every signer verifies over the content; returns the signers. */
	private static java.util.Collection<SignerInformation> verify(CMSSignedData signed) throws Exception {
		// Each signer's certificate is looked up in the CMS by its signer ID; a missing match
		// makes next() throw and fails the test.
		for (SignerInformation signer : signed.getSignerInfos()) {
			X509CertificateHolder holder = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
			assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)));
		}
		return signed.getSignerInfos().getSigners();
	}

	@Test
	void detachedSignatureWithTimestampThenSecondSignature() throws Exception {
		// With no content file and false the result is detached; that is shown by verifying it
		// only with the source supplied separately.
		File signature = SignFunction.getInstance().signCMS(dir.toFile(), source, null, false, options(softwareKey(), true));
		SignerInformation signer = verify(new CMSSignedData(new CMSProcessableFile(source), Files.readAllBytes(signature.toPath())))
				.iterator().next();
		TimeStampToken token = new TimeStampToken(new CMSSignedData(signer.getUnsignedAttributes()
				.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken).getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded()));
		// The token is the first value of the signature-timestamp attribute; its message imprint
		// must equal SHA-256 of this signer's signature value, tying it to that signature.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signer.getSignature()), token.getTimeStampInfo().getMessageImprintDigest());

		// Passing the existing signature with the source as content adds a second signer, and both
		// must verify over the same source.
		File second = SignFunction.getInstance().signCMS(dir.toFile(), signature, source, false, options(softwareKey(), false));
		assertEquals(2, verify(new CMSSignedData(new CMSProcessableFile(source), Files.readAllBytes(second.toPath()))).size());
	}

	@Test
	void envelopedSignatureHoldsTheFile() throws Exception {
		File signature = SignFunction.getInstance().signCMS(dir.toFile(), source, null, true, options(softwareKey(), false));
		// Parsed without separate content: the enveloped file carries the data, which must equal
		// the source bytes.
		CMSSignedData signed = new CMSSignedData(Files.readAllBytes(signature.toPath()));
		assertEquals(1, verify(signed).size());
		assertArrayEquals(Files.readAllBytes(source.toPath()), (byte[]) signed.getSignedContent().getContent());
	}

	@Test
	void secondSignatureOverOtherContentIsRefused() throws Exception {
		File signature = SignFunction.getInstance().signCMS(dir.toFile(), source, null, false, options(softwareKey(), false));
		File other = dir.resolve("other.txt").toFile();
		Files.writeString(other.toPath(), "anders");
		// Adding a signature over content other than the one already signed must fail with a
		// CoreException whose cause carries exactly this message.
		CoreException e = assertThrows(CoreException.class,
				() -> SignFunction.getInstance().signCMS(dir.toFile(), signature, other, false, options(softwareKey(), false)));
		assertEquals("illegal content document not matching to detached signature document", e.getCause().getMessage());
	}

	@Test
	void detachedXmlSignatureNamesTheFile() throws Exception {
		// The output name is given explicitly; the signature is validated with the certificate's
		// public key.
		File signed = SignFunction.getInstance().signXML(dir.toFile(), source, "Daten 1_signed.xml", options(softwareKey(), false));
		ProcessTestSupport.assertXmlSignatureValid(signed, cert.getPublicKey(), dir);
	}

	@Test
	void wrongCardPinIsInTheCauseChain() throws Exception {
		// The test expects the card, given 0000 through this property while GovCS gets the store
		// password 1234, to fail with a wrong-PIN error.
		System.setProperty("virtualcard.pin", "0000");
		// CardTerminal is created through an empty anonymous subclass that only names the reader.
		GovCS card = new GovCS(new CardTerminal("Leser 1") {
		}, p12, "1234".toCharArray(), 0);
		// The card's first key is wrapped as an OCF private-key resource carrying the class
		// certificate.
		PrivateKeyResource key = new MCardPrivateKeyResourceImpl("Leser 1#key", card.getKeys().values().iterator().next(), "OCF", cert,
				ResourceAreaType.LOCAL);
		CoreException e = assertThrows(CoreException.class,
				() -> SignFunction.getInstance().signCMS(dir.toFile(), source, null, false, options(key, false)));
		Throwable cause = e;
		// Walks getCause until it runs out or reaches a SignatureWrongPINException, so the
		// exception may sit at any depth under the CoreException.
		while ((cause = cause.getCause()) != null && !(cause instanceof SignatureWrongPINException)) {
			// the sign step walks the causes the same way
		}
		assertTrue(cause instanceof SignatureWrongPINException);
	}
}
