/*
 * Signs a file with keys from two remote services, both answered by one LocalRemoteSignServer
 * started for the class with an RSA key whose certificate is kept to verify the signatures. Each
 * key is set up through the SignerValidationProcessor singleton (auth and sign service, or the
 * BNotK endpoints under the server's URL), selected with ifdSelected, then handed to
 * assertSignsFile, which builds a CMS signature with SignFunction and verifies it against that
 * certificate. The card for the BNotK login is a PKCS#12 file named, with its PIN, in the
 * virtualcard system properties, with the OCF provider registered. stop closes the server and
 * clears the services and properties.
 */
package de.dalrefen.ecard.client.model.keyprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.sign.SignFunction;
import de.dalrefen.ecard.client.sign.control.step.SelectKeys;
import de.dalrefen.gov2.jca_provider.OCFProvider;
import de.drariren.csl.SignerValidationProcessor;
import de.drariren.csl.remote.stub.LocalRemoteSignServer;
import de.drariren.csl.server.AuthService;
import de.drariren.csl.server.BNotK;
import de.drariren.csl.server.ProxyServer;
import de.drariren.csl.server.SignService;
import de.drariren.csl.uom.sign.ades.AdESSignCreationPolicy;
import de.drariren.csl.uom.sign.impl.SignOptionsBuilder;
import de.drariren.csl.uom.sign.impl.SignerInfoBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Keys of the remote sign service and of BNotK (the local stand-in server) signing files the sign step's way. */
class RemoteKeyTest {

	/**
	 * Static because start writes the card file into it before any test runs; all tests of the
	 * class share this one folder.
	 */
	@TempDir
	static Path dir;
	private static LocalRemoteSignServer server;
	private static X509Certificate serverCert;

	/**
	 * Makes an RSA 2048 key with a self-signed certificate, valid for one day, whose critical key
	 * usage carries the given bits, stored under the alias key.
	 */
	private static KeyStore keyStore(String cn, int keyUsage) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=" + cn);
		// The serial comes from nanoTime, so the two certificates made in one run get different
		// serials.
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(System.nanoTime()), new Date(), new Date(System.currentTimeMillis() + 86_400_000L), name, pair.getPublic())
				.addExtension(Extension.keyUsage, true, new org.bouncycastle.asn1.x509.KeyUsage(keyUsage))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		// Loading with nulls creates an empty store, which must happen before entries can be
		// added.
		p12.load(null, null);
		p12.setKeyEntry("key", pair.getPrivate(), "1234".toCharArray(), new X509Certificate[] { cert });
		return p12;
	}

	@BeforeAll
	static void start() throws Exception {
		// The server's key has the non-repudiation usage, while the card made below has digital
		// signature only.
		KeyStore remote = keyStore("Fernsignatur", org.bouncycastle.asn1.x509.KeyUsage.nonRepudiation);
		serverCert = (X509Certificate) remote.getCertificate("key");
		// One user account, the one signServiceKey logs in with.
		server = new LocalRemoteSignServer(0, remote, "1234".toCharArray(), Map.of("erika", "geheim"));
		SignerValidationProcessor.getInstance().setProxyServer(new ProxyServer());
		// the notary's card: an authentication key only
		File card = dir.resolve("bnotk.p12").toFile();
		try (FileOutputStream out = new FileOutputStream(card)) {
			keyStore("Notar Auth", org.bouncycastle.asn1.x509.KeyUsage.digitalSignature).store(out, "1234".toCharArray());
		}
		// The reader entry joins reader name, card file and PIN with |.
		System.setProperty("virtualcard.readers", "Leser 1|" + card + "|1234");
		System.setProperty("virtualcard.pin", "1234");
		// Registered once per JVM, so a second test class does not add the provider again.
		if (Security.getProvider("OCF") == null) {
			Security.addProvider(new OCFProvider());
		}
	}

	@AfterAll
	static void stop() {
		server.close();
		// Clears the services on the singleton so later tests do not reach the closed server.
		SignerValidationProcessor.getInstance().setAuthService(null);
		SignerValidationProcessor.getInstance().setSignService(null);
		SignerValidationProcessor.getInstance().setBNotK(null);
		System.clearProperty("virtualcard.readers");
		System.clearProperty("virtualcard.pin");
	}

	/**
	 * Points the auth service at the server with realm, client, secret and user fixed; only the
	 * password varies, and the callback passed in selects the key's default alias.
	 */
	private static SignServiceKey signServiceKey(String password) {
		AuthService auth = new AuthService();
		auth.setUrl(server.getUrl());
		auth.setRealm("signer");
		auth.setClient("signer");
		auth.setSecret("geheim");
		auth.setUsername("erika");
		auth.setPassword(password);
		SignService sign = new SignService();
		// The sign service is the /csc/v1 path under the same server.
		sign.setUrl(server.getUrl() + "/csc/v1");
		SignerValidationProcessor.getInstance().setAuthService(auth);
		SignerValidationProcessor.getInstance().setSignService(sign);
		return new SignServiceKey(k -> k.setSelectedAlias(k.getDefaultAlias()), new SelectKeys(), KeyUsage.SIGN);
	}

	/** Signs a file as the sign step does for a CMS signature and checks it with the server's certificate. */
	private static void assertSignsFile(KeyProvider key) throws Exception {
		// brief.txt is rewritten in the shared folder on each call.
		File file = Files.writeString(dir.resolve("brief.txt"), "Sehr geehrte Damen und Herren").toFile();
		SignerInfoBuilder sib = new SignerInfoBuilder();
		sib.setSignatureAlgorithmURI(key.getSignatureAlgorithm());
		sib.setKey(key.getPrivateKeyResourceImpl());
		SignOptionsBuilder sob = new SignOptionsBuilder();
		sob.setPolicy(AdESSignCreationPolicy.AdES_EN_B_B);
		sob.addSignerInfo(sib.build());
		// The signed file goes into the shared folder and is parsed back as CMS signed data.
		File signed = SignFunction.getInstance().signCMS(dir.toFile(), file, null, true, sob);
		CMSSignedData cms = new CMSSignedData(Files.readAllBytes(signed.toPath()));
		// Only the first signer is checked, and for both kinds of key its signature must verify
		// with the server's certificate.
		assertTrue(cms.getSignerInfos().getSigners().iterator().next()
				.verify(new JcaSimpleSignerInfoVerifierBuilder().build(serverCert)));
	}

	@Test
	void signServiceKeySignsAfterLogin() throws Exception {
		SignServiceKey key = signServiceKey("geheim");
		// ifdSelected performs the login; afterwards the key's certificate is the server's.
		key.ifdSelected("signer_signservice");
		assertEquals(serverCert, key.getCertificate());
		assertSignsFile(key);
	}

	@Test
	void wrongPasswordFailsCleanly() {
		SignServiceKey key = signServiceKey("falsch");
		// A wrong password raises SignerException with AUTH_SERVICE_ERROR, and afterwards the auth
		// service holds no username.
		SignerException e = assertThrows(SignerException.class, () -> key.ifdSelected("signer_signservice"));
		assertEquals(ErrorCode.AUTH_SERVICE_ERROR, e.getErrorCode());
		assertNull(SignerValidationProcessor.getInstance().getAuthService().getUsername());
	}

	@Test
	void bNotKKeySignsAfterCardLogin() throws Exception {
		BNotK bnotk = new BNotK();
		// All four endpoints live under the server's /bnotk path.
		bnotk.setIdProviderInitialUrl(server.getUrl() + "/bnotk/idp/initial");
		bnotk.setIdProviderAugmentedUrl(server.getUrl() + "/bnotk/idp/augmented");
		bnotk.setKeyManagerUrl(server.getUrl() + "/bnotk/keymanager");
		bnotk.setSignServerUrl(server.getUrl() + "/bnotk/signserver");
		SignerValidationProcessor.getInstance().setBNotK(bnotk);
		BNotKServiceKey key = new BNotKServiceKey(k -> k.setSelectedAlias(k.getDefaultAlias()), new SelectKeys(), KeyUsage.SIGN);
		// The login here uses the card set up in start.
		key.ifdSelected("signer_BNotK");
		assertSignsFile(key);
	}
}
