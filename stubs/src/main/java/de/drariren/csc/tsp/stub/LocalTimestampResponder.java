// Stand-in for the timestamp service (a server that cannot be had): a local RFC 3161 responder (BouncyCastle) on a loopback port.
package de.drariren.csc.tsp.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * Answers POSTed timestamp queries (application/timestamp-query) on any path with a signed token. The TSA key and its
 * self-signed certificate are made at start; the requested policy is used, else {@link #DEFAULT_POLICY}.
 */
public class LocalTimestampResponder implements AutoCloseable {

	public static final String DEFAULT_POLICY = "1.2.3.4.1";
	private final HttpServer server;
	private final X509Certificate certificate;
	private final TimeStampResponseGenerator generator;
	private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

	/** Starts on the loopback address; port 0 takes a free port. */
	public LocalTimestampResponder(int port) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate());
		X500Name name = new X500Name("CN=Local Test TSA");
		long now = System.currentTimeMillis();
		X509CertificateHolder holder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
				new Date(now - 86400000L), new Date(now + 3650L * 86400000L), name, kp.getPublic())
				.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))
				.build(signer);
		certificate = new JcaX509CertificateConverter().getCertificate(holder);
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", kp.getPrivate(), certificate),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
				new ASN1ObjectIdentifier(DEFAULT_POLICY));
		tokens.addCertificates(new JcaCertStore(List.of(certificate)));
		generator = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			if (!"POST".equals(ex.getRequestMethod())) {
				ex.sendResponseHeaders(405, -1);
				return;
			}
			byte[] answer;
			try (InputStream in = ex.getRequestBody()) {
				TimeStampRequest request = new TimeStampRequest(in.readAllBytes());
				answer = generator.generate(request, BigInteger.valueOf(serial.incrementAndGet()), new Date())
						.getEncoded();
			} catch (Exception e) {
				ex.sendResponseHeaders(400, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
			ex.sendResponseHeaders(200, answer.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(answer);
			}
		}
	}

	public URI getUrl() {
		return URI.create("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/tsa");
	}

	/** The TSA certificate that signs the tokens. */
	public X509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Arguments: [port (default 3318)] [file to write the TSA certificate (DER) to]. Runs until killed. */
	public static void main(String[] args) throws Exception {
		LocalTimestampResponder responder = new LocalTimestampResponder(args.length > 0 ? Integer.parseInt(args[0]) : 3318);
		if (args.length > 1) {
			Files.write(Path.of(args[1]), responder.getCertificate().getEncoded());
		}
		System.out.println("timestamp service: " + responder.getUrl() + " policy " + DEFAULT_POLICY);
	}
}
