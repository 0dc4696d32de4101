/*
 * Shows a working step's content panel in the centre and, below it, a summary of the chosen
 * signing options: certificate signature level, signature format, PDF and XML inline modes, and
 * timestamp. The shown values come from lastStep's form, cast to SignProcessFormular. Whether each
 * option row is visible comes from licence entries in the Document singleton's product functions.
 * The summary is refreshed after initGUI, on activation and on stateChanged, while propertyChange
 * rebuilds the whole view. setSummarySelectedSignOptions does nothing until the summary labels
 * exist.
 */
package de.dalrefen.ecard.client.sign.gui.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.gui.step.WorkingStepView;
import de.dalrefen.ecard.client.gui.view.component.ValueWithLabelPanel;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.PDFSignatureType;
import de.dalrefen.ecard.client.model.SignatureType;
import de.dalrefen.ecard.client.model.XMLSignatureType;
import de.dalrefen.ecard.client.model.keyprovider.CertificateQuality;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.model.licence.ProductFunctions;
import de.dalrefen.ecard.client.sign.model.formular.process.SignProcessFormular;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignView extends WorkingStepView {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LogManager.getLogger(SignView.class);

    /**
     * Static, so every SignView passes this same panel instance to the superclass constructor.
     */
    private static final JPanel centerPanel = new JPanel();

    private ValueWithLabelPanel signatureLevel;
    private ValueWithLabelPanel pdfInlineLabel;
    private ValueWithLabelPanel xmlInlineLabel;
    private ValueWithLabelPanel defaultSignFormatLabel;
    private ValueWithLabelPanel timestampLabel;
    private JPanel summarySignOptionsPanel;

    private LicenceTyp pdfInlineLicenceTyp;
    private LicenceTyp xmlInlineLicenceTyp;
    private LicenceTyp signFormatLicenceTyp;
    private LicenceTyp timestampLicenceTyp;

    public SignView(WorkingStep workingstep) {
	// The superclass builds the view here, which is before the summary label fields are assigned.
	super(workingstep, centerPanel);
    }

    /**
     * Baut die Oberfläche mit dem Inhalt und der Zusammenfassung der Signaturoptionen auf.
     * 
     * @param contentPanel Die Komponente, die als Inhalt prominent dargestellt werden kann.
     */
    @Override
    protected void initGUI(JPanel contentPanel) {
	// Runs first so that the BorderLayout set next is the layout that holds the content and the
	// summary.
	super.initGUI(contentPanel);

	setLayout(new BorderLayout());
	add(contentPanel, BorderLayout.CENTER);

	summarySignOptionsPanel = new JPanel(new GridBagLayout());
	// summary sign options
	signatureLevel = new ValueWithLabelPanel("view.step.workingstep.sign.level");
	pdfInlineLabel = new ValueWithLabelPanel("view.step.workingstep.sign.pades");
	xmlInlineLabel = new ValueWithLabelPanel("view.step.workingstep.sign.xades");
	defaultSignFormatLabel = new ValueWithLabelPanel("view.step.workingstep.sign.signatureFormat");
	timestampLabel = new ValueWithLabelPanel("view.step.workingstep.sign.timestamp");

	layoutSummarySignOptionsPanel();
	add(summarySignOptionsPanel, BorderLayout.SOUTH);

	setSummarySelectedSignOptions();

    }

    /**
     * Each label goes in column 0 and spans two columns, with weightx 1.0 so it takes the full
     * width. The rows run from 0 to 4 in the order level, format, PDF inline, XML inline,
     * timestamp, which is not the order in which the labels are created.
     */
    private void layoutSummarySignOptionsPanel() {
	Insets insets = new Insets(3, 3, 3, 3);
	int anchor = GridBagConstraints.NORTHWEST;

	summarySignOptionsPanel.add(signatureLevel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0, anchor, GridBagConstraints.BOTH, insets, 0, 0));
	summarySignOptionsPanel.add(defaultSignFormatLabel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0, anchor, GridBagConstraints.BOTH, insets, 0, 0));
	summarySignOptionsPanel.add(pdfInlineLabel, new GridBagConstraints(0, 2, 2, 1, 1.0, 0, anchor, GridBagConstraints.BOTH, insets, 0, 0));
	summarySignOptionsPanel.add(xmlInlineLabel, new GridBagConstraints(0, 3, 2, 1, 1.0, 0, anchor, GridBagConstraints.BOTH, insets, 0, 0));
	summarySignOptionsPanel.add(timestampLabel, new GridBagConstraints(0, 4, 2, 1, 1.0, 0, anchor, GridBagConstraints.BOTH, insets, 0, 0));
    }

    /**
     * Read again on every refresh, so a change in the product functions shows up on the next
     * summary update.
     */
    private void readLicenceTypForSignOptions() {
	ProductFunctions productFunctions = Document.getInstance().getProductFunctions();
	pdfInlineLicenceTyp = productFunctions.getLicence("process/sign/options/signformat/pdfinline");
	xmlInlineLicenceTyp = productFunctions.getLicence("process/sign/options/signformat/xmlinline");
	signFormatLicenceTyp = productFunctions.getLicence("process/sign/options/signformat");
	timestampLicenceTyp = productFunctions.getLicence("process/sign/options/timestamp");
    }

    /**
     * Only the four option rows depend on a licence; the signature level row keeps its visibility.
     */
    private void setVisibilitySignOptionsLabels() {
	pdfInlineLabel.setVisible(pdfInlineLicenceTyp.isVisible());
	xmlInlineLabel.setVisible(xmlInlineLicenceTyp.isVisible());
	defaultSignFormatLabel.setVisible(signFormatLicenceTyp.isVisible());
	timestampLabel.setVisible(timestampLicenceTyp.isVisible());
    }

    private void setSelectedSignOptionsToSummary() {
	// Must run before the visibility step, which reads the licence fields set here.
	readLicenceTypForSignOptions();
	setVisibilitySignOptionsLabels();

	SignProcessFormular signFormular = (SignProcessFormular) lastStep.getForm();

	PDFSignatureType pdfSignatureType = signFormular.getPDFSignatureType();
	if (pdfSignatureType == null) {
	    LOG.warn("isPDFInlineEnable was not set!");
	    // With a null type the message key becomes view.step.workingstep.sign.pades.noPdfInline.
	    pdfSignatureType = PDFSignatureType.noPdfInline;
	}
	// The message key is built from the enum constant's name().
	pdfInlineLabel.setValue(Messages.getString("view.step.workingstep.sign.pades." + pdfSignatureType.name()));

	XMLSignatureType xmlSignatureType = signFormular.getXMLSignatureType();
	if (xmlSignatureType == null) {
	    LOG.warn("isXMLInlineEnable was not set!");
	    xmlSignatureType = XMLSignatureType.noXmlInline;
	}
	xmlInlineLabel.setValue(Messages.getString("view.step.workingstep.sign.xades." + xmlSignatureType.name()));

	SignatureType sType = signFormular.getSignatureType();
	// Only detachedPKCS7 maps to "detached"; every other value, null included, maps to
	// "enveloped". For example, detachedPKCS7 looks up
	// step.options.signaturetyp.cades.detached.short for the text and the matching .tooltip
	// resource.
	String value = sType == SignatureType.detachedPKCS7 ? "detached" : "enveloped";
	defaultSignFormatLabel.setValue(Messages.getString("step.options.signaturetyp.cades." + value + ".short"),
		Messages.getResource("step.options.signaturetyp.cades." + value + ".tooltip"));

	Boolean createTimestamp = signFormular.createTimestamp();
	if (createTimestamp == null) {
	    LOG.warn("createTimestamp was not set!");
	    // A missing flag is shown as not enabled.
	    createTimestamp = false;
	}
	timestampLabel.setValue(Boolean.TRUE.equals(createTimestamp) ? Messages.getString("view.step.workingstep.sign.isEnabled") : Messages
		.getString("view.step.workingstep.sign.isNotEnabled"));

    }

    @Override
    public void setActive(boolean active) {
	LOG.trace("");
	super.setActive(active);
	// The summary is refreshed only when the step becomes active, not when it is deactivated.
	if (active) {
	    LOG.debug("set active sign last step : {}", lastStep.getStepName());
	    setSummarySelectedSignOptions();
	}

	// without a root pane, toggle the root's visibility to force a repaint
	if (SwingUtilities.getRootPane(this) == null) {
	    Component comp = SwingUtilities.getRoot(this);
	    if (comp != null) {
		comp.setVisible(false);
		comp.setVisible(true);
	    }
	}
    }

    /**
     * Aktualisiert die Zusammenfassung der Signaturoptionen und das Signaturniveau des ausgewählten Zertifikats.
     */
    private void setSummarySelectedSignOptions() {
	LOG.trace("");
	SignProcessFormular signFormular = (SignProcessFormular) lastStep.getForm();
	// The superclass asks for this while it builds the view, before the summary labels exist;
	// initGUI fills the summary once they do.
	if (signFormular == null || pdfInlineLabel == null) {
	    return;
	}
	setSelectedSignOptionsToSummary();

	// With no sign key provider, the level label keeps its previous text and revalidate and
	// repaint are skipped.
	List<KeyProvider> keyProviderList = signFormular.getKeyProvider(KeyUsage.SIGN);
	if (keyProviderList.isEmpty()) {
	    return;
	}
	// only the first sign keyProvider is used
	KeyProvider keyProvider = keyProviderList.get(0);
	// Quality is looked up for the alias currently selected on that provider, and its toString()
	// is then used as a message key.
	CertificateQuality certificateQuality = keyProvider.getCertificateQuality(keyProvider.getSelectedAlias());
	signatureLevel.setValue(Messages.getString(certificateQuality.toString()));
	revalidate();
	repaint();
    }

    @Override
    public void stateChanged(ChangeEvent event) {
	super.stateChanged(event);
	LOG.trace("sign : last step sign");
	setSummarySelectedSignOptions();
    }

    @Override
    public void requestFocus() {
    }

    /**
     * Clears both this view and stepContentPanel, then runs initGUI on the emptied panel, which
     * creates new summary labels and fills them from the current form.
     */
    public void propertyChange(PropertyChangeEvent evt) {
	LOG.trace("sign : last step sign");
	removeAll();
	stepContentPanel.removeAll();
	initGUI(stepContentPanel);
	revalidate();
    }

}
