package de.dalrefen.ci_view;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ci.Flattable;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ecard.client.gui.dialog.CertificateDialog;
import de.dalrefen.ecard.client.model.KeyUsage;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JEditorPane;
import javax.swing.text.Document;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CertificateViewTest {

	private static final Date NOT_AFTER = new Date(1924992000000L); // 2031-01-01
	private static X509Certificate cert;

	@BeforeAll
	static void makeCertificate() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
		kpg.initialize(256);
		KeyPair kp = kpg.generateKeyPair();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name("CN=Test CA,O=Example"),
				new BigInteger("4711"), new Date(), NOT_AFTER, new X500Name("CN=Erika Mustermann,O=Example"), kp.getPublic());
		b.addExtension(Extension.keyUsage, true, new org.bouncycastle.asn1.x509.KeyUsage(
				org.bouncycastle.asn1.x509.KeyUsage.nonRepudiation));
		cert = new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())));
	}

	private static void assertShowsCertificate(String text, Locale locale) {
		ResourceBundle labels = ResourceBundle.getBundle(Flattable.class.getName(), locale);
		for (String s : new String[] { "Erika Mustermann", "Test CA", "4711", "2031", labels.getString("keyUsage.1") }) {
			assertTrue(text.contains(s), s + " missing in " + text);
		}
	}

	@Test
	void htmlPageShowsTheCertificate() throws Exception {
		StringWriter w = new StringWriter();
		CIViewHTML.generate(Certificate.forX509(cert), w, Locale.GERMAN, false, false, false, true, "0123", "cert");
		assertShowsCertificate(w.toString(), Locale.GERMAN);
	}

	@Test
	void certificateDialogShowsTheCertificate() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		CertificateDialog dialog = new CertificateDialog(null, cert, KeyUsage.SSL);
		try {
			Document doc = find(dialog.getContentPane()).getDocument();
			assertShowsCertificate(doc.getText(0, doc.getLength()), Locale.getDefault());
		} finally {
			dialog.dispose();
		}
	}

	private static JEditorPane find(Container c) {
		for (Component child : c.getComponents()) {
			JEditorPane found = child instanceof JEditorPane ? (JEditorPane) child
					: child instanceof Container ? find((Container) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
