/*
 * Shows a modal dialog with a certificate's parsed details and a row of buttons that depends on
 * the key usage. The constructor first narrows the key usage to one of five supported values,
 * because every title, message, icon and button text is looked up under "dialog.certificate." plus
 * that usage in lower case. initComponents then builds the scrollable certificate view, the icon
 * and message header, and the button row. SSL gets OK and Cancel buttons; every other usage gets
 * Verify, Save and OK. Verify runs a validation, writes an HTML inspection sheet to a temp file
 * and opens it in an external application; the caller reads the chosen button from getReturnCode
 * once the dialog is hidden.
 */
package de.dalrefen.ecard.client.gui.dialog;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.ci_view.CIViewSwing;
import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.drariren.csl.SignerValidationProcessor;
import de.drariren.csl.inspect.html.InspectionSheetHTMLAccordeon;
import de.drariren.csl.server.CertificateValidationServer;
import de.drariren.csl.uom.validate.ResultInterpreter;
import de.drariren.csl.uom.validate.ValidateResponse;
import de.drariren.csl.uom.validate.commons.CumulatedValidationResult;
import de.drariren.gcf.csl.report.AllSignaturesCheck;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.xml.datatype.DatatypeFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CertificateDialog extends JDialog {
	// I18N-prefix for messages
	private static final String DIALOG_CERTIFICATE = "dialog.certificate."; //$NON-NLS-1$

	// Action "keys"
	private static final String SAVE_ACTION = "saveAction";

	/**
	 * Keys that join each button's input map entries to its action map entry; each button has its
	 * own maps, so a key only has to be unique per button.
	 */
	private static final String OK_ACTION = "okAction";
	private static final String CANCEL_ACTION = "cancelAction";
	private static final String VERIFY_ACTION = "verifyAction";

	private static final Logger LOG = LogManager.getLogger(CertificateDialog.class);

	/** Serial UUID */
	private static final long serialVersionUID = 1L;
	/**
	 * Created once when the class loads; if creation fails the error is logged and df stays null.
	 */
	static DatatypeFactory df;
	static {
		try {
			df = DatatypeFactory.newInstance();
		} catch (Exception e) {
			LOG.error("", e);
		}
	}

	// Attributes
	private KeyUsage keyUsage;
	/**
	 * Transient, so it is not written when the dialog is serialized and is null after
	 * deserialization.
	 */
	private transient FlatCertificate cert;
	/**
	 * Stays -1 unless OK is pressed; OK sets 0 and Cancel sets it back to -1.
	 */
	private int returnCode = -1;

	enum ConfigIcon {
		INFO, WARN, ERROR, QUESTION
	}

	// Actions
	private class OkAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// Hiding the modal dialog returns control to the code that showed it, which then reads
			// returnCode.
			returnCode = 0;
			setVisible(false);
		}

	}

	private class CancelAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			returnCode = -1;
			setVisible(false);
		}

	}

	/**
	 * Handles the Verify button: shows a wait window, validates the certificate, and either opens
	 * the resulting protocol file or reports an error.
	 */
	private class VerifyCardAction extends AbstractAction {

		private static final long serialVersionUID = 3343332269363083599L;

		@Override
		public void actionPerformed(ActionEvent arg0) {
			File protocolFile;
			boolean showError = false;
			ConnectServerWaitWindow waitWindow = new ConnectServerWaitWindow(null);
			waitWindow.showWindow();
			// A null result covers three cases: the response was null (logged as a user
			// cancellation), there was no overall result, or an exception was thrown.
			protocolFile = verifyCertificate(cert, waitWindow);
			waitWindow.closeWindow();
			if (protocolFile != null) {
				showProtocol(protocolFile);
			} else {
				showError = true;
			}
			if (showError) {
				showErrorMessage();
			}
		}

		private void showErrorMessage() {
			Document.getInstance().reportError(ErrorCode.VERIFY_CERTIFICATE_ERROR, false);
		}

		/**
		 * tries to open the protocol file in an external application
		 * 
		 * @param protocolFile
		 */
		private void showProtocol(File protocolFile) {
			try {
				Utils.openFile(protocolFile);
			} catch (IOException e) {
				// The message is filled with the absolute path of the generated file, so the user
				// can still find it when it cannot be opened.
				Document.getInstance().displayErrorMessages(CertificateDialog.this, "error.inspectionsheet.changed", //$NON-NLS-1$
						MessageFormat.format(Messages.getString("dialog.error.inspectionsheet.changed.message"), //$NON-NLS-1$
								protocolFile.getAbsolutePath()),
						null);
			}
		}

		/**
		 * verifies given certificate
		 * 
		 * @param cert
		 */
		private File verifyCertificate(FlatCertificate cert, ConnectServerWaitWindow waitWindow) {
			try {
				ValidateResponse response = null;
				// The wait window is passed to the processor; a null response is logged as a user
				// cancellation.
				response = SignerValidationProcessor.getInstance().verifyCertificate(cert, null, waitWindow);

				if (response == null) {
					LOG.info("cancelled by user"); //$NON-NLS-1$
					return null;
				}
				CumulatedValidationResult overallResult = response.getOverallResult(true);
				if (overallResult == null) {
					LOG.error("overallResult is null -> return null"); //$NON-NLS-1$
					return null;
				}
				// AllSignaturesCheck is the only interpreter given to the HTML sheet.
				List<ResultInterpreter> resultInterpreters = new ArrayList<>();

				resultInterpreters.add(new AllSignaturesCheck());
				InspectionSheetHTMLAccordeon output = new InspectionSheetHTMLAccordeon(
						LocaleChanger.getInstance().getActualLocale());
				output.setResultInterpreter(resultInterpreters);
				// The file is created in the step temp folder with a "tmpSignerCert" prefix and an
				// ".html" suffix.
				File protocolFile = File.createTempFile("tmpSignerCert", ".html", Step.getTempFolder()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// try-with-resources closes the stream before the file is returned and handed to
				// the external viewer.
				try (OutputStream out = new FileOutputStream(protocolFile)) {
					output.layout(response, out);
				}

				return protocolFile;
			} catch (Exception e) {
				LOG.error(e, e);
				return null;
			}
		}

	}

	/**
	 * Converts the X509 certificate first, so encoding or parse errors are thrown before any
	 * dialog is built.
	 */
	public CertificateDialog(JFrame parent, X509Certificate cert, KeyUsage keyUsage)
			throws CertificateEncodingException, ParseException {
		this(parent, Certificate.forX509(cert), keyUsage);
	}

	public CertificateDialog(JFrame parent, FlatCertificate cert, KeyUsage keyUsage) {
		// true makes the dialog modal.
		super(parent, true);

		this.cert = cert;
		// set first, otherwise the layouting will go wrong
		this.keyUsage = keyUsage;
		// Any usage other than these five is shown as SIGN, so every key looked up later exists
		// for one of the five. A null keyUsage throws NullPointerException here.
		if (!this.keyUsage.equals(KeyUsage.SIGN) && !this.keyUsage.equals(KeyUsage.ENCRYPT)
				&& !this.keyUsage.equals(KeyUsage.DECRYPT) && !this.keyUsage.equals(KeyUsage.VERIFY)
				&& !this.keyUsage.equals(KeyUsage.SSL)) {
			this.keyUsage = KeyUsage.SIGN;
		}

		initComponents(cert);
		// Runs after initComponents, because centering uses the size that initComponents sets.
		setLocationRelativeTo(parent);
	}

	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * displays the buttons
	 * 
	 * @return the panel holding the buttons
	 */
	protected JComponent buildButtonPanel() {
		JPanel southFlowLayoutParent = new JPanel();
		southFlowLayoutParent.setLayout(new BorderLayout());

		JPanel panel = new JPanel();
		southFlowLayoutParent.add(panel, BorderLayout.CENTER);
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));

		// For SIGN this gives "dialog.certificate.sign.option0"; its tooltip key adds ".tooltip".
		String key = DIALOG_CERTIFICATE + keyUsage.toString().toLowerCase() + ".option0";
		IconButton okButton = new IconButton(key);
		OkAction okAction = new OkAction();
		okButton.addActionListener(okAction);
		okButton.setToolTipText(Messages.getString(key + ".tooltip"));
		InputMap inputs = okButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Escape is bound window-wide to OK, so Escape closes with returnCode 0, not -1.
		inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), OK_ACTION);
		inputs.put(KeyStroke.getKeyStroke("alt O"), OK_ACTION);
		okButton.getActionMap().put(OK_ACTION, okAction);
		// Space and Enter trigger the button only while it has focus.
		inputs = okButton.getInputMap(JComponent.WHEN_FOCUSED);
		inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), OK_ACTION);
		inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), OK_ACTION);

		if (!keyUsage.equals(KeyUsage.SSL)) {
			// save button
			Action saveAction = Document.getInstance().getActionFactory().createCertificateSaveAction(cert);
			IconButton saveButton = new IconButton();
			saveButton.setAction(saveAction);
			saveButton.setToolTipText(Messages.getString(DIALOG_CERTIFICATE + keyUsage.toString().toLowerCase()
					+ ".save.tooltip"));
			inputs = saveButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			// clear removes any window-wide bindings already on the button, so only Ctrl+S stays.
			inputs.clear();
			inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), SAVE_ACTION);
			saveButton.getActionMap().put(SAVE_ACTION, saveAction);
			inputs = saveButton.getInputMap(JComponent.WHEN_FOCUSED);
			inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), SAVE_ACTION);
			inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), SAVE_ACTION);

			// verify button
			IconButton verifyButton = new IconButton("dialog.certificate.verify.card");
			String tooltip = Messages.getString("dialog.certificate.verify.card.tooltip");
			VerifyCardAction verifyAction = new VerifyCardAction();
			verifyButton.addActionListener(verifyAction);

			// activate the verify button only if a validation server is available
			CertificateValidationServer certificateValidationServer = SignerValidationProcessor.getInstance()
					.getServer();
			verifyButton.setEnabled(certificateValidationServer != null);
			if (verifyButton.isEnabled()) {
				verifyButton.setToolTipText(tooltip);
			} else {
				verifyButton.setToolTipText(Messages.getString("dialog.certificate.verify.card.disabled.tooltip"));
			}
			inputs = verifyButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			inputs.clear();
			inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), VERIFY_ACTION);
			// The mnemonic keystroke text comes from the message bundle and is parsed by
			// KeyStroke.getKeyStroke.
			inputs.put(KeyStroke.getKeyStroke(Messages.getString(DIALOG_CERTIFICATE + keyUsage.toString().toLowerCase()
					+ ".card.mnemonic")), VERIFY_ACTION);
			verifyButton.getActionMap().put(VERIFY_ACTION, verifyAction);
			inputs = verifyButton.getInputMap(JComponent.WHEN_FOCUSED);
			inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), VERIFY_ACTION);
			inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), VERIFY_ACTION);

			// FlowLayout puts them left to right: Verify, Save, OK.
			panel.add(verifyButton);
			panel.add(saveButton);
			panel.add(okButton);
		} else {
			// SSL branch: OK comes first, then Cancel, whose text key ends in ".option1".
			panel.add(okButton);
			IconButton cancelButton = new IconButton(
					"dialog.certificate." + keyUsage.toString().toLowerCase() + ".option1");
			CancelAction cAction = new CancelAction();
			cancelButton.addActionListener(cAction);
			inputs = cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			inputs.clear();
			inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CANCEL_ACTION);
			cancelButton.getActionMap().put(CANCEL_ACTION, cAction);
			inputs = cancelButton.getInputMap(JComponent.WHEN_FOCUSED);
			inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), CANCEL_ACTION);
			inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CANCEL_ACTION);
			panel.add(cancelButton);
		}

		return southFlowLayoutParent;
	}

	/**
	 * Builds the three regions of a BorderLayout. buildCenterPanel also sets the window title, and
	 * the header label uses the icon label's name as its accessible description.
	 */
	private void initComponents(FlatCertificate cert) {
		JPanel mainpanel = new JPanel();

		getContentPane().add(mainpanel);

		mainpanel.setLayout(new BorderLayout());

		// Build "mitte"
		JComponent mitte = buildCenterPanel(cert);

		// eigentliches Layout in beiden Panels vornehmen

		mainpanel.add(mitte, BorderLayout.CENTER);
		JPanel nordPanel = new JPanel();
		nordPanel.setLayout(new BorderLayout());
		JLabel iconLabel = getIconLabel();
		nordPanel.add(iconLabel, BorderLayout.WEST);
		JLabel label = new JLabel(Messages.getString(DIALOG_CERTIFICATE + keyUsage.toString().toLowerCase() + ".message"));
		// The label is made focusable so keyboard and assistive-technology users can reach the
		// message.
		label.setFocusable(true);
		label.getAccessibleContext().setAccessibleDescription(iconLabel.getName());
		label.addFocusListener(ComponentUtils.createFocusListenerFor(label));
		nordPanel.add(label, BorderLayout.CENTER);
		mainpanel.add(nordPanel, BorderLayout.NORTH);

		// Build "buttongo"
		JComponent buttongo = buildButtonPanel();

		mainpanel.add(buttongo, BorderLayout.SOUTH);

		// pack lays out the components, then the fixed dialog size replaces the packed size.
		pack();

		Dimension size = GUIUtils.createCertificateDialogDimension();
		setPreferredSize(size);
		setSize(size);
	}

	private JLabel getIconLabel() {
		// The ".icon" message is upper-cased and matched to an enum constant; for example "warn"
		// becomes WARN. Text that matches none of the four names makes valueOf throw
		// IllegalArgumentException, which propagates out of the constructor.
		ConfigIcon icon = ConfigIcon.valueOf(
				Messages.getString(DIALOG_CERTIFICATE + keyUsage.name().toLowerCase() + ".icon").toUpperCase()); //$NON-NLS-1$

		JLabel iconLabel;

		switch (icon) {
		case WARN:
			iconLabel = new JLabel(UIManager.getIcon("OptionPane.warningIcon")); //$NON-NLS-1$
			iconLabel.setName(Messages.getString("dialog.optionPane.warning")); //$NON-NLS-1$
			break;

		case ERROR:
			iconLabel = new JLabel(UIManager.getIcon("OptionPane.errorIcon")); //$NON-NLS-1$
			iconLabel.setName(Messages.getString("dialog.optionPane.error")); //$NON-NLS-1$
			break;

		case QUESTION:
			iconLabel = new JLabel(UIManager.getIcon("OptionPane.questionIcon")); //$NON-NLS-1$
			iconLabel.setName(Messages.getString("dialog.optionPane.question")); //$NON-NLS-1$
			break;

		// INFO falls through to here and gets the information icon.
		default:
			iconLabel = new JLabel(UIManager.getIcon("OptionPane.informationIcon")); //$NON-NLS-1$
			iconLabel.setName(Messages.getString("dialog.optionPane.information")); //$NON-NLS-1$

		}

		// Fixed at 50 by 50 pixels whatever the icon's own size.
		iconLabel.setPreferredSize(new Dimension(50, 50));

		return iconLabel;
	}

	/**
	 * in the center panel the details of the certificate will be shown
	 * 
	 * @param cert
	 * @return the scroll pane showing the certificate
	 */
	private JComponent buildCenterPanel(FlatCertificate cert) {
		// Fetched before the try so the fallback label text is available inside the catch.
		String errorInvalidCertificate = Messages.getString("error.invalid.certificate");

		JComponent mainpanel;

		setTitle(Messages.getString(DIALOG_CERTIFICATE + keyUsage.toString().toLowerCase() + ".title"));

		// Anlegen eines ScrollPane
		JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getViewport().removeAll();

		// A null certificate leaves the viewport empty, with no error text.
		if (cert != null) {
			try {
				// run() parses the certificate and builds the view; any exception replaces the
				// view with the invalid-certificate label and is logged.
				@SuppressWarnings("deprecation")
				CIViewSwing cvprocessor = new CIViewSwing(cert, true, true, null, null);
				// Ausführung Parser für Clientzertifikat
				cvprocessor.run();
				scrollPane.setViewportView(cvprocessor.getView());
			} catch (Exception e) {
				scrollPane.setViewportView(new JLabel(errorInvalidCertificate));
				LOG.error(e, e);
			}
		}

		mainpanel = scrollPane;
		// Queued on the event thread so the scroll reset runs after the events already waiting,
		// which leaves the view scrolled to the top.
		SwingUtilities.invokeLater(() -> {
			scrollPane.getVerticalScrollBar().getModel().setValue(0);
		});

		return mainpanel;
	}
}
