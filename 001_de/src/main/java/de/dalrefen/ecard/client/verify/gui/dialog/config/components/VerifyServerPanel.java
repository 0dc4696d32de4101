/*
 * Extends the generic server panel with two certificate slots, a default one and an alternative
 * one, each made of a label, a button that shows the loaded certificate and a button that loads
 * one from a file. Certificates arrive either as Base64 text from the configuration or as files
 * chosen by the user. Both routes parse them into Certificate objects, then label the show button
 * with the subject common name and enable it, or set a fixed notice and disable it when parsing
 * fails. The getters return Base64 of the encoded certificate for saving, and the inner handler
 * classes link the load and show actions to the two fields.
 */
package de.dalrefen.ecard.client.verify.gui.dialog.config.components;

import de.dalrefen.ci.BSource;
import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.SelectedCertificateHandler;
import de.dalrefen.ecard.client.action.SelectedFileHandler;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.dialog.config.components.ServerPanel;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class VerifyServerPanel extends ServerPanel {

    /**
     * Enabled only after a certificate has parsed into the matching field; its text is then the
     * subject common name.
     */
    private IconButton showDefaultCertificateButton;
    private Certificate defaultCertificate;
    private IconButton showCertificateButton;
    private Certificate alternativeCertificate;

    /**
     * Button text shown when parsing fails; it is a fixed string rather than a Messages lookup.
     */
    private static final String NO_CERTIFICATE_LOADED = "Kein Zertifikat geladen";

    public VerifyServerPanel(LicenceTyp licenceTyp) {
	super(licenceTyp);
    }

    @Override
    protected void addAdditionalContent() {

	LOG.trace("");

	JPanel panel = new JPanel();
	panel.setLayout(new GridBagLayout());

	JLabel defaultCertLabel = new JLabel(Messages.getString("config.dialog.verificationserver.certificate"));
	defaultCertLabel.addFocusListener(ComponentUtils.createFocusListenerFor(defaultCertLabel));
	defaultCertLabel.setFocusable(true);

	// Starts disabled because no certificate is loaded yet.
	showDefaultCertificateButton = new IconButton();
	// The show action asks DefaultSelectedCertificate for the certificate when it runs, so it sees
	// whatever defaultCertificate holds at that moment.
	showDefaultCertificateButton.setAction(Document.getInstance().getActionFactory()
		.createShowCertificateAction(new DefaultSelectedCertificate()));
	showDefaultCertificateButton.setEnabled(false);

	IconButton chooseDefaultCertificateButton = new IconButton();
	// A chosen file reaches DefaultSelectedFile.setFileToLoad, which parses it into
	// defaultCertificate.
	chooseDefaultCertificateButton
		.setAction(
			Document.getInstance().getActionFactory()
				.createLoadSoftwareKeyStore(
					new DefaultSelectedFile(), 
					false, 
					true));

	Insets insets = new Insets(5, 5, 5, 5);
	int column = 0;
	int row = 0;

	panel.add(defaultCertLabel,
		new GridBagConstraints(column, row, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			insets, 0, 0));
	panel.add(showDefaultCertificateButton,
		new GridBagConstraints(column + 1, row, 1, 1, 0, 0,
			GridBagConstraints.CENTER, GridBagConstraints.NONE,
			insets, 0, 0));
	panel.add(chooseDefaultCertificateButton,
		new GridBagConstraints(column + 2, row, 1, 1, 0, 0,
			GridBagConstraints.CENTER, GridBagConstraints.NONE,
			insets, 0, 0));

	JLabel cert2Label = new JLabel(Messages.getString("config.dialog.verificationserver.certificate2"));
	cert2Label.addFocusListener(ComponentUtils.createFocusListenerFor(cert2Label));
	cert2Label.setFocusable(true);

	showCertificateButton = new IconButton();
	showCertificateButton.setAction(Document.getInstance().getActionFactory()
		.createShowCertificateAction(new SelectedCertificate()));
	showCertificateButton.setEnabled(false);

	IconButton chooseCertificateButton = new IconButton();
	chooseCertificateButton
		.setAction(
			Document.getInstance().getActionFactory()
				.createLoadSoftwareKeyStore(new SelectedFile(), false, true));

	column = 0;
	row = 1;

	panel.add(cert2Label,
		new GridBagConstraints(column, row, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			insets, 0, 0));
	panel.add(showCertificateButton,
		new GridBagConstraints(column + 1, row, 1, 1, 0, 0,
			GridBagConstraints.CENTER, GridBagConstraints.NONE,
			insets, 0, 0));
	// Only this cell has weightx 1, so spare width in the certificate grid goes to the column
	// holding the choose buttons.
	panel.add(chooseCertificateButton,
		new GridBagConstraints(column + 2, row, 1, 1, 1, 0,
			GridBagConstraints.CENTER, GridBagConstraints.NONE,
			insets, 0, 0));

	JLabel chooseDescription = JComponentUtils.createLabel("config.dialog.verificationserver.choosecertificate.label");
	chooseDescription.setFocusable(true);
	// Wrapping the text in html lets the JLabel break it over several lines instead of one long
	// line.
	chooseDescription.setText("<html>" + chooseDescription.getText() + "</html>");
	chooseDescription.addFocusListener(ComponentUtils.createFocusListenerFor(chooseDescription));
	Insets insetsLeftRight = new Insets(5, 20, 5, 20);
	// Both rows go into the inherited content grid at rows 4 and 5, each spanning three columns.
	content.add(chooseDescription,
		new GridBagConstraints(0, 4, 3, 1, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			insetsLeftRight, 0, 0));

	content.add(panel,
		new GridBagConstraints(0, 5, 3, 1, 1, 1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			insetsLeftRight, 0, 0));

    }

    /**
     * Returns Base64 of the certificate's encoded bytes, or null when the slot is empty, so an
     * empty slot is saved as null.
     */
    public String getDefaultCertificate() {

	LOG.trace("CVS-View -> aktuell gueltiges Zertifikat");

	if (defaultCertificate == null) {
	    return null;
	}
	return Base64.getEncoder().encodeToString(defaultCertificate.getEncoded());

    }
    
    public String getAlternativeCertificate() {

	LOG.trace("CVS-View -> alternatives Zertifikat");

	if (alternativeCertificate == null) {
	    return null;
	}
	return Base64.getEncoder().encodeToString(alternativeCertificate.getEncoded());

    }

    public void setDefaultCertificate(String certBase64) {

	LOG.trace("CVS-View <- aktuel gueltiges Zertifikat");

	// Null, empty or whitespace-only text clears the slot.
	if (certBase64 == null || certBase64.trim().isEmpty()) {
	    defaultCertificate = null;
	    return;
	}

	try {
	    // The basic Base64 decoder rejects line breaks, so wrapped input, such as text broken into
	    // 64-character lines, must be joined first.
	    certBase64 = certBase64.replaceAll("[\r\n]", "");
	    // A parse failure inside the loader already resets the button and yields null, so
	    // defaultCertificate becomes null in that case too.
	    defaultCertificate = loadCertificateAsBase64DERFormat(showDefaultCertificateButton, 
		    new ByteArrayInputStream(Base64.getDecoder().decode(certBase64)));
	} catch (ParseException e) {
	    LOG.error(e, e);
	    return;
	}

    }

    /**
     * Mirrors setDefaultCertificate for the alternative slot and its show button.
     */
    public void setAlternativeCertificate(String certBase64) {

	LOG.trace("CVS-View <- alternatives Zertifikat");

	if (certBase64 == null || certBase64.trim().isEmpty()) {
	    alternativeCertificate = null;
	    return;
	}

	try {
	    certBase64 = certBase64.replaceAll("[\r\n]", "");
	    alternativeCertificate = loadCertificateAsBase64DERFormat(showCertificateButton, 
		    new ByteArrayInputStream(Base64.getDecoder().decode(certBase64)));
	} catch (ParseException e) {
	    LOG.error(e, e);
	    return;
	}

    }

    /**
     * Parses the stream directly as an encoded certificate. On success the button shows the
     * subject common name and is enabled. On any exception it shows NO_CERTIFICATE_LOADED, is
     * disabled, and null is returned. A null stream returns null without touching the button.
     */
    private Certificate loadCertificateAsBase64DERFormat(IconButton iconButton, InputStream inS)
	    throws ParseException {

	try {
	    if(inS == null) {
		return null;
	    }
	    Certificate certificate = new Certificate(inS);
	    iconButton.setText(certificate.getSubjectCommonName());
	    iconButton.setEnabled(true);
	    return certificate;
	} catch (Exception e) {
	    iconButton.setText(NO_CERTIFICATE_LOADED);
	    iconButton.setEnabled(false);
	}

	return null;
    }

    /**
     * Uses the JDK X.509 CertificateFactory, which accepts both binary DER and PEM text with
     * BEGIN/END lines, then re-encodes the result and parses that into a Certificate. The finally
     * block resets the button whenever no certificate was produced, including when an unchecked
     * exception escapes.
     */
    private Certificate loadCertificateBASE64FormatAsBase64(IconButton iconButton, InputStream inS)
	    throws ParseException {

	Certificate certificate = null;
	try {
	    if(inS == null) {
		return null;
	    }
	    CertificateFactory cf = CertificateFactory.getInstance("X509");
	    X509Certificate generateCertificate = (X509Certificate) cf.generateCertificate(inS);
	    certificate = new Certificate(new BSource(generateCertificate.getEncoded()));
	    iconButton.setText(certificate.getSubjectCommonName());
	    iconButton.setEnabled(true);
	    return certificate;
	} catch (CertificateException e) {
	    LOG.error(e, e);
	} finally {
	    if(certificate == null) {
		iconButton.setText(NO_CERTIFICATE_LOADED);
		iconButton.setEnabled(false);
	    }
	}

	return null;
    }

    /**
     * Tries the direct parse first; if that yields null, the file is opened again, since the first
     * stream is already consumed, and the factory route is tried, which also covers PEM text
     * files.
     */
    private Certificate loadCertificateAsBase64(IconButton iconButton, File inCertificateFile) {

	if (inCertificateFile == null) {
	    return null;
	}

	try (InputStream inS = new FileInputStream(inCertificateFile)) {
	    Certificate cert = loadCertificateAsBase64DERFormat(iconButton, inS);
	    if(cert != null) {
		return cert;
	    }
	} catch (ParseException | IOException ex) {
	    LOG.error(ex.getMessage());
	}

	try (InputStream inS = new FileInputStream(inCertificateFile)) {
	    return loadCertificateBASE64FormatAsBase64(iconButton, inS);
	} catch (ParseException | IOException ex) {
	    LOG.error(ex.getMessage());
	}
	
	return null;
    }

    /**
     * Load handler for the alternative slot; a null file clears alternativeCertificate, batch
     * loading is ignored, and no last folder is suggested.
     */
    class SelectedFile implements SelectedFileHandler {

	@Override
	public void setFileToLoad(File fileToLoad) {
	    alternativeCertificate = loadCertificateAsBase64(showCertificateButton, fileToLoad);
	}

	@Override
	public void setFilesToLoad(File[] filesToLoad) {
	}

	@Override
	public File getLastFolder() {
	    return null;
	}
    }

    /**
     * Same as SelectedFile, but fills the default slot and its show button.
     */
    class DefaultSelectedFile implements SelectedFileHandler {

	@Override
	public void setFileToLoad(File fileToLoad) {
	    defaultCertificate = loadCertificateAsBase64(showDefaultCertificateButton, fileToLoad);
	}

	@Override
	public void setFilesToLoad(File[] filesToLoad) {
	}

	@Override
	public File getLastFolder() {
	    return null;
	}
    }

    /**
     * Gives the show action the current defaultCertificate with VERIFY key usage and no key
     * provider.
     */
    class DefaultSelectedCertificate implements SelectedCertificateHandler {

	@Override
	public KeyProvider getSelectedKeyProvider() {
	    return null;
	}

	@Override
	public FlatCertificate getSelectedCertificate() {
	    return defaultCertificate;
	}

	@Override
	public KeyUsage getKeyUsage() {
	    return KeyUsage.VERIFY;
	}
    }

    /**
     * Same as DefaultSelectedCertificate, but for alternativeCertificate.
     */
    class SelectedCertificate implements SelectedCertificateHandler {

	@Override
	public KeyProvider getSelectedKeyProvider() {
	    return null;
	}

	@Override
	public FlatCertificate getSelectedCertificate() {
	    return alternativeCertificate;
	}

	@Override
	public KeyUsage getKeyUsage() {
	    return KeyUsage.VERIFY;
	}
    }
}
