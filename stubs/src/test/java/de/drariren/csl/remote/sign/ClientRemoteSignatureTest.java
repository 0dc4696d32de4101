package de.drariren.csl.remote.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.client.HttpClients;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.adapters.KeycloakDeploymentBuilder;
import org.keycloak.representations.adapters.config.AdapterConfig;

import de.drariren.csc.authentication.keycloak.client.KeycloakAuthClient;
import de.drariren.csl.remote.stub.LocalRemoteSignServer;
import de.drariren.csl.uom.res.PrivateKeyResource;

/** An ECDSA key of the remote sign service, after a Keycloak sign-in. */
class ClientRemoteSignatureTest {

	@Test
	void signsWithRemoteEcKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(256);
		KeyPair pair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Remote EC");
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.TEN,
				new Date(), new Date(System.currentTimeMillis() + 86_400_000L), name, pair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(null, null);
		p12.setKeyEntry("ec", pair.getPrivate(), "pw".toCharArray(), new X509Certificate[] { cert });

		try (LocalRemoteSignServer server = new LocalRemoteSignServer(0, p12, "pw".toCharArray(), Map.of("erika", "geheim"))) {
			AdapterConfig config = new AdapterConfig();
			config.setRealm("signer");
			config.setAuthServerUrl(server.getUrl());
			config.setResource("client");
			config.setCredentials(Map.of("secret", "s"));
			KeycloakDeployment deployment = KeycloakDeploymentBuilder.build(config);
			deployment.setClient(HttpClients.createDefault());
			ClientRemoteSignature client = new ClientRemoteSignature(HttpClients.createDefault(), server.getUrl() + "/csc/v1",
					new KeycloakAuthClient(deployment, "erika", "geheim"));

			List<PrivateKeyResource> keys = client.getPrivateKeyResources();
			assertEquals(cert, keys.get(0).getCertificate().certificate());
			byte[] data = "Hallo".getBytes(StandardCharsets.UTF_8);
			Signature verifier = Signature.getInstance("SHA384withECDSA");
			verifier.initVerify(cert);
			verifier.update(data);
			assertTrue(verifier.verify(keys.get(0).sign("SHA384withECDSA", data)));
		}
	}
}
