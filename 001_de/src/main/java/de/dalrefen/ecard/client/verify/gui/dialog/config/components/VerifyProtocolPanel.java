/*
 * Presents one exclusive choice among the HTML, PDF and XML protocol types as grouped radio
 * buttons and converts between that choice and VerifyProtocolType. Each button's look follows its
 * own licence, looked up from the product functions. HTML is preselected and also serves as the
 * value whenever no other type applies.
 */
package de.dalrefen.ecard.client.verify.gui.dialog.config.components;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.buttons.AccessibleRadioButton;
import de.dalrefen.ecard.client.gui.view.component.label.AccessibleJLabel;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.model.licence.ProductFunctions;
import de.drariren.csl.VerifyProtocolType;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyProtocolPanel extends JPanel {

    private static final Logger log = LoggerFactory.getLogger(VerifyProtocolPanel.class);

    private AccessibleRadioButton htmlProtocolTypeCheckBox;
    private AccessibleRadioButton pdfProtocolTypeCheckBox;
    private AccessibleRadioButton xmlProtocolTypeCheckBox;

    private Component protocolTypeLabel;

    private static final long serialVersionUID = -8423098621254713057L;


    public VerifyProtocolPanel() {
	super();
	log.trace("");
	initComponents();
	initGUI();
    }

    private void initComponents() {
	log.trace("");

	protocolTypeLabel = new AccessibleJLabel(Messages.getString("config.dialog.verificationserver.protocol.message") + ":");

	htmlProtocolTypeCheckBox = new AccessibleRadioButton("HTML");
	// HTML starts selected, and the ButtonGroup added later keeps it as the one selected button.
	htmlProtocolTypeCheckBox.setSelected(true);

	pdfProtocolTypeCheckBox = new AccessibleRadioButton("PDF");

	xmlProtocolTypeCheckBox = new AccessibleRadioButton("XML");

	// The per-button keys are built from this prefix; for example, the PDF button uses
	// "process/verify/options/protocoltype/pdf".
	String licenceTypKey = "process/verify/options/protocoltype";
	final ProductFunctions productFunctions = Document.getInstance().getProductFunctions();
	final LicenceTyp pdfLicenceType = productFunctions.getLicence(licenceTypKey + "/pdf");
	final LicenceTyp htmlLicenceType = productFunctions.getLicence(licenceTypKey + "/html");
	final LicenceTyp xmlLicenceType = productFunctions.getLicence(licenceTypKey + "/xml");
	JComponentUtils.setLookByLicence(htmlProtocolTypeCheckBox, htmlLicenceType);
	JComponentUtils.setLookByLicence(pdfProtocolTypeCheckBox, pdfLicenceType);
	JComponentUtils.setLookByLicence(xmlProtocolTypeCheckBox, xmlLicenceType);

    }

    private void initGUI() {
	log.trace("");

	ComponentUtils.setTitledFocusableBorder(this, Messages.getString("config.dialog.verificationserver.protocol.title"));
	setLayout(new GridBagLayout());

	int row = 0;
	int column = 0;
	// Row 0 holds the label, indented by 20px; row++ makes row 1 the next slot.
	add(protocolTypeLabel, new GridBagConstraints(column, row++, 1, 1, 1.0, 0.0,
		GridBagConstraints.LINE_START, GridBagConstraints.NONE,
		new Insets(5, 20, 10, 5), 0, 0));

	// The buttons sit side by side, left-aligned, with 25px between them and no vertical gap.
	JPanel protocolTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 25, 0));
	protocolTypePanel.add(htmlProtocolTypeCheckBox);
	protocolTypePanel.add(pdfProtocolTypeCheckBox);
	protocolTypePanel.add(xmlProtocolTypeCheckBox);

	add(protocolTypePanel, new GridBagConstraints(column, row++, 1, 1, 1.0, 0.0,
		GridBagConstraints.LINE_START, GridBagConstraints.NONE,
		new Insets(0, 0, 5, 5), 0, 0));

	// Grouping makes the selection exclusive: selecting one button deselects the other two, which
	// the getter and setter below depend on.
	ButtonGroup bg = new ButtonGroup();
	bg.add(htmlProtocolTypeCheckBox);
	bg.add(pdfProtocolTypeCheckBox);
	bg.add(xmlProtocolTypeCheckBox);

    }

    /**
     * PDF is checked before XML, and if neither is selected the result is HTML, so this never
     * returns null.
     */
    public VerifyProtocolType getVerifyProtocolType() {
	log.trace("CVS-View -> Protokolltype ...");
	if (pdfProtocolTypeCheckBox.isSelected()) {
	    return VerifyProtocolType.pdf;
	}

	if (xmlProtocolTypeCheckBox.isSelected()) {
	    return VerifyProtocolType.xml;
	}

	return VerifyProtocolType.html;
    }

    public void setVerifyProtocolType(VerifyProtocolType verifyProtocolType) {
	log.trace("CVS-View <- Protokolltype : {}", verifyProtocolType);
	// Null means no stored choice and maps to the HTML default, the same as the html case below.
	if (verifyProtocolType == null) {
	    htmlProtocolTypeCheckBox.setSelected(true);
	    return;
	}
	switch (verifyProtocolType) {
	    case pdf:
		pdfProtocolTypeCheckBox.setSelected(true);
		break;
	    case xml:
		xmlProtocolTypeCheckBox.setSelected(true);
		break;
	    case html:
	    default:
		htmlProtocolTypeCheckBox.setSelected(true);
	}
    }
}
