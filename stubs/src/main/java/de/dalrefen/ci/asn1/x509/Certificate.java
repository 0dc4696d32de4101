// Stand-in for the certificate type of the maker's certificate library (ci): parses with the JDK's X.509
// CertificateFactory, reads names with BouncyCastle and flattens the certificate into the label/value rows the
// certificate views print (labels from the de/dalrefen/ci/Flattable bundle).
package de.dalrefen.ci.asn1.x509;

import de.dalrefen.ci.BSource;
import de.dalrefen.ci.asn1.ParseException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Every constructor, and forX509 too, ends in the BSource one. There the JDK's X.509 factory reads
 * DER or PEM bytes, and any parse failure, runtime errors included, becomes a ParseException. The
 * re-encoded bytes are kept, handed out only as copies, and the SHA-1 and SHA-256 fingerprints are
 * computed from them. getOverviewPairs builds a short summary with CN-only names and comma-joined
 * key usages. flatten lists full distinguished names and key usages one per line. Labels other
 * than the fingerprint algorithm names come from the bundle via getString, so a missing key such
 * as dateFormat or keyUsage.3 throws MissingResourceException.
 */
public class Certificate implements FlatCertificate {

	private final X509Certificate x509;
	private final byte[] encoded;

	/** null gives null. */
	public static Certificate forX509(java.security.cert.Certificate c) throws CertificateEncodingException, ParseException {
		return c == null ? null : new Certificate(new BSource(c.getEncoded()));
	}

	public Certificate(InputStream in) throws IOException, ParseException {
		this(new BSource(in));
	}

	public Certificate(File f) throws IOException, ParseException {
		this(new BSource(f));
	}

	/** DER or PEM. */
	public Certificate(BSource source) throws ParseException {
		try {
			x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(source.getBytes()));
			encoded = x509.getEncoded();
		} catch (CertificateException | RuntimeException e) {
			throw new ParseException("no X.509 certificate", e);
		}
	}

	@Override
	public byte[] getEncoded() {
		return encoded.clone();
	}

	/** The first CN of the subject, or the whole subject name if it has none. */
	@Override
	public String getSubjectCommonName() {
		return commonName(x509.getSubjectX500Principal());
	}

	public Name getIssuer() {
		return new Name(x509.getIssuerX500Principal());
	}

	public SerialNumber getSerialNumber() {
		return new SerialNumber(x509.getSerialNumber());
	}

	/** As X509Certificate.getKeyUsage(): index 0 digitalSignature ... 8 decipherOnly, null without the extension. */
	public boolean[] getKeyUsage() {
		return x509.getKeyUsage();
	}

	@Override
	public Date getNotAfter() {
		return x509.getNotAfter();
	}

	@Override
	public List<Pair> getOverviewPairs(ResourceBundle labels, boolean shortDetails) {
		List<Pair> pairs = new ArrayList<>();
		pairs.add(new Pair(labels.getString("subject"), getSubjectCommonName()));
		pairs.add(new Pair(labels.getString("issuer"), commonName(x509.getIssuerX500Principal())));
		pairs.add(new Pair(labels.getString("notAfter"), date(labels, x509.getNotAfter())));
		if (x509.getKeyUsage() != null) {
			pairs.add(new Pair(labels.getString("keyUsage"), keyUsage(labels, ", ")));
		}
		return pairs;
	}

	/** shortDetails leaves out the fingerprints. */
	@Override
	public List<Pair> flatten(ResourceBundle labels, boolean shortDetails) {
		List<Pair> pairs = new ArrayList<>();
		pairs.add(new Pair(labels.getString("version"), "V" + x509.getVersion()));
		pairs.add(new Pair(labels.getString("serialNumber"), getSerialNumber().getValueAsString()));
		pairs.add(new Pair(labels.getString("signatureAlgorithm"), x509.getSigAlgName()));
		pairs.add(new Pair(labels.getString("issuer"), dn(x509.getIssuerX500Principal())));
		pairs.add(new Pair(labels.getString("subject"), dn(x509.getSubjectX500Principal())));
		pairs.add(new Pair(labels.getString("notBefore"), date(labels, x509.getNotBefore())));
		pairs.add(new Pair(labels.getString("notAfter"), date(labels, x509.getNotAfter())));
		pairs.add(new Pair(labels.getString("publicKey"), publicKey()));
		if (x509.getKeyUsage() != null) {
			pairs.add(new Pair(labels.getString("keyUsage"), keyUsage(labels, "\n")));
		}
		if (!shortDetails) {
			pairs.add(new Pair(null, null));
			pairs.add(new Pair(labels.getString("fingerprints"), null));
			pairs.add(new Pair("SHA-1", fingerprint("SHA-1")));
			pairs.add(new Pair("SHA-256", fingerprint("SHA-256")));
		}
		return pairs;
	}

	private String keyUsage(ResourceBundle labels, String separator) {
		boolean[] usage = x509.getKeyUsage();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < usage.length && i < 9; i++) {
			if (usage[i]) {
				sb.append(sb.length() > 0 ? separator : "").append(labels.getString("keyUsage." + i));
			}
		}
		return sb.toString();
	}

	private String publicKey() {
		PublicKey key = x509.getPublicKey();
		if (key instanceof RSAPublicKey) {
			return "RSA " + ((RSAPublicKey) key).getModulus().bitLength() + " bit";
		}
		if (key instanceof ECPublicKey) {
			return "EC " + ((ECPublicKey) key).getParams().getCurve().getField().getFieldSize() + " bit";
		}
		return key.getAlgorithm();
	}

	private String fingerprint(String algorithm) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(encoded)) {
				sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String date(ResourceBundle labels, Date date) {
		return new SimpleDateFormat(labels.getString("dateFormat")).format(date);
	}

	/** One RDN a line, in RFC 2253 order (CN first). */
	private static String dn(X500Principal principal) {
		StringBuilder sb = new StringBuilder();
		RDN[] rdns = X500Name.getInstance(principal.getEncoded()).getRDNs();
		for (int i = rdns.length - 1; i >= 0; i--) {
			sb.append(new X500Name(new RDN[] { rdns[i] })).append(i > 0 ? "\n" : "");
		}
		return sb.toString();
	}

	private static String commonName(X500Principal principal) {
		RDN[] cn = X500Name.getInstance(principal.getEncoded()).getRDNs(BCStyle.CN);
		return cn.length > 0 ? IETFUtils.valueToString(cn[0].getFirst().getValue()) : principal.getName();
	}

	/** The serial number, shown in decimal. */
	public static final class SerialNumber {

		private final BigInteger value;

		SerialNumber(BigInteger value) {
			this.value = value;
		}

		public String getValueAsString() {
			return value.toString();
		}
	}
}
