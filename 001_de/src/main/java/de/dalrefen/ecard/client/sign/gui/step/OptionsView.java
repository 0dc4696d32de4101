/*
 * Builds the Swing panel for the signing options step and keeps it in two-way sync with the
 * Options step object. Construction reads licence entries from the product functions, creates and
 * groups the radio buttons, text fields, template combo box and configure links, then lays them
 * out in titled sections whose presence depends on those licences. Changes in the step arrive
 * through stateChanged, which pushes the step values into the widgets. User actions arrive through
 * actionPerformed, which writes the widget state back to the step. propertyChange discards and
 * recreates every component, and the template listener callbacks add or remove combo box entries.
 */
package de.dalrefen.ecard.client.sign.gui.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.control.step.SkippableStep;
import de.dalrefen.ecard.client.control.step.StepChangedListener;
import de.dalrefen.ecard.client.gui.SignerTheme;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.DescriptionPanel;
import de.dalrefen.ecard.client.gui.view.component.GridBagPanel;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.gui.view.component.SkipStepHandler;
import de.dalrefen.ecard.client.gui.view.component.SkipStepPanel;
import de.dalrefen.ecard.client.gui.view.component.buttons.AccessibleRadioButton;
import de.dalrefen.ecard.client.gui.view.component.buttons.LinkButton;
import de.dalrefen.ecard.client.gui.view.component.label.AccessibleJLabel;
import de.dalrefen.ecard.client.gui.view.component.textfields.MaximumLengthTextField;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.PDFSignatureType;
import de.dalrefen.ecard.client.model.SignatureType;
import de.dalrefen.ecard.client.model.XMLSignatureType;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.model.licence.ProductFunctions;
import de.dalrefen.ecard.client.sign.control.process.impl.SignConfig;
import de.dalrefen.ecard.client.sign.control.step.Options;
import de.dalrefen.ecard.client.sign.template.SignatureFieldTemplate;
import de.dalrefen.ecard.client.sign.template.SignatureFieldTemplateList;
import de.dalrefen.ecard.client.sign.template.SignatureFieldTemplateListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Configuration Step: Options
 */
public class OptionsView extends JPanel implements
		StepChangedListener, ActionListener, PropertyChangeListener,
		SkipStepHandler, SignatureFieldTemplateListener {
	private static final long serialVersionUID = 7714148398331454936L;

	private static final Logger LOG = LogManager.getLogger(OptionsView.class);

	/**
	 * Configuration step managed by this view
	 */
	private final transient Options signOptionsStep;

	/**
	 * Radio button for selecting the non PDF Signature
	 */
	private AccessibleRadioButton nonePDFInline;
	/**
	 * Radio button that selects PDF inline signing; it joins the PDF button group only when
	 * pdfInlineLicenceTyp is visible.
	 */
	private AccessibleRadioButton enablePDFInline;
	/**
	 * Link that opens the visual PDF signature configuration, reachable by click and by an Alt
	 * plus mnemonic binding that works anywhere in the focused window.
	 */
	private LinkButton visualPDFSignatureOptions;


	/**
	 * Radio button for selecting the non XML Signature
	 */
	private AccessibleRadioButton noneXMLInline;
	/**
	 * Radio button for selecting the enabled XML Signature
	 */
	private AccessibleRadioButton enableXMLInline;


	/**
	 * Radio button for selecting the enveloped CMS Signature
	 */
	private AccessibleRadioButton pkcs7enveloped;
	/**
	 * Radio button for selecting the detached CMS Signature
	 */
	private AccessibleRadioButton pkcs7detached;


	/**
	 * Created in initGUI after the content panel, and refreshed at the end of every stateChanged
	 * call.
	 */
	private SkipStepPanel skipStepPanel;

	/**
	 * Link to the timestamp provider configuration; stateChanged enables it and makes it opaque
	 * only while a timestamp is requested.
	 */
	private LinkButton timestampProvider;
	/**
	 * Its selection mirrors signOptionsStep.createTimestamp() and is written back only when this
	 * box itself is the action source.
	 */
	private JCheckBox timestampCheckBox;

	/**
	 * Location field and its label; the text is stored in the step on Enter or focus loss and
	 * reloaded from the step by enableVisualPDF.
	 */
	private JLabel locationLabel;
	private JTextField pdfLocation;

	/**
	 * Reason field and its label, handled the same way as the location pair.
	 */
	private JLabel reasonLabel;
	private JTextField pdfReason;

	/**
	 * Template chooser; the first entry is a none template built with a null first argument,
	 * followed by the templates from SignatureFieldTemplateList.
	 */
	private JLabel templateLabel;
	private JComboBox<SignatureFieldTemplate> templateList;

	/**
	 * Shows either the ok or the error timestamp server message; see setTimestampServerErrorText.
	 */
	private JLabel timestampServerError;
	/**
	 * Font read from the look and feel key TitledBorder.font, reapplied whenever the error message
	 * is shown.
	 */
	private Font errorFont;

	/**
	 * Licence entries filled by readLicenceTyp on every build; they decide which buttons join
	 * button groups and which rows and sections are laid out.
	 */
	private LicenceTyp pkcs7envelopedLicenceType;
	private LicenceTyp pkcs7detachLicenceTyp;

	private LicenceTyp osciLicenceTyp;

	private LicenceTyp pdfInlineLicenceTyp;
	private LicenceTyp xmlInlineLicenceTyp;

	/**
	 * These gate the visual PDF link (extendedPDFLicenceTyp) and the template, reason and location
	 * rows (extendedResonPDFLicenceTyp); enableVisualPDF acts only when both are visible and
	 * editable.
	 */
	private LicenceTyp extendedPDFLicenceTyp;
	private LicenceTyp extendedResonPDFLicenceTyp;

	/**
	 * Common prefix of the licence paths; for example, the prefix plus /signformat/pdfinline
	 * yields process/sign/options/signformat/pdfinline.
	 */
	private static final String PROCESS_SIGN_OPTIONS = "process/sign/options"; //$NON-NLS-1$

	/**
	 * Creates new View for given configuration step
	 * @param signOptions
	 */
	public OptionsView(Options signOptions) {
		// Order matters: the step is stored first because initGUI calls stateChanged, which reads
		// it. Listeners are registered last, so no callback reaches the view before every field
		// exists.
		this.signOptionsStep = signOptions;
		createComponents();
		initGUI();
		this.signOptionsStep.addStateChangeListener(this);
		// Registers the view with the LocaleChanger singleton; a call to propertyChange rebuilds
		// all components, so each one reads its message text again.
		LocaleChanger.getInstance().addObserver(this);
	}

	/**
	 * Create GUI Components
	 */
	private void createComponents() {
		// Must run before createButtonGroups and the layout methods, which read the licence fields
		// it fills.
		readLicenceTyp();
		pkcs7enveloped = new AccessibleRadioButton(
				Messages.getString("step.options.signaturetyp.cades.enveloped")); //$NON-NLS-1$

		pkcs7detached = new AccessibleRadioButton(
				Messages.getString("step.options.signaturetyp.cades.detached")); //$NON-NLS-1$

		nonePDFInline = new AccessibleRadioButton(Messages.getString("step.options.signaturetyp.pades.none")); //$NON-NLS-1$
		enablePDFInline = new AccessibleRadioButton(
				Messages.getString("step.options.signaturetyp.pades.enabled")); //$NON-NLS-1$

		noneXMLInline = new AccessibleRadioButton(Messages.getString("step.options.signaturetyp.xades.none")); //$NON-NLS-1$

		enableXMLInline = new AccessibleRadioButton(
				Messages.getString("step.options.signaturetyp.xades.enabled")); //$NON-NLS-1$
		// Two separate VisualPdfConfigureAction instances are used, one for the key binding below
		// and one as the click listener; both forward to the same configure action.
		visualPDFSignatureOptions = new LinkButton(
				Messages.getString("step.options.signaturetyp.pades.advanced.optionlink")); //$NON-NLS-1$
		// The mnemonic is the first character of the localized message, so that message must not
		// be empty or charAt throws StringIndexOutOfBoundsException.
		visualPDFSignatureOptions.setMnemonic(Messages
				.getString("step.options.signaturetyp.pades.advanced.optionlink.mnemonic") //$NON-NLS-1$
				.charAt(0));
		// A binding in the WHEN_IN_FOCUSED_WINDOW map lets Alt plus the mnemonic trigger the
		// action even when the link itself has no focus.
		InputMap inputMap = visualPDFSignatureOptions
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStroke.getKeyStroke(visualPDFSignatureOptions
				.getMnemonic(), java.awt.event.InputEvent.ALT_DOWN_MASK), "visualPdfConfigure"); //$NON-NLS-1$
		ActionMap actionMap = visualPDFSignatureOptions.getActionMap();
		actionMap.put("visualPdfConfigure", new VisualPdfConfigureAction()); //$NON-NLS-1$

		visualPDFSignatureOptions.setToolTipText(Messages
				.getString("step.options.signaturetyp.pades.advanced.optionlink.tooltip")); //$NON-NLS-1$
		// Right-aligned wrapper with no gaps; createPDFSignaturePanel later places this wrapper,
		// reached through getParent(), rather than the link itself.
		JPanel visualPdfPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0,
				0));
		visualPdfPanel.add(visualPDFSignatureOptions);

		visualPDFSignatureOptions.setFocusPainted(false);
		visualPDFSignatureOptions.setBackground(Color.WHITE);
		visualPDFSignatureOptions.addFocusListener(ComponentUtils
				.createFocusListenerFor(visualPdfPanel));
		visualPDFSignatureOptions.addMouseListener(ComponentUtils
				.createMouseAdapterForLink(visualPDFSignatureOptions));

		visualPDFSignatureOptions.addActionListener(new VisualPdfConfigureAction());

		// Runs only after every radio button exists and after readLicenceTyp, since group
		// membership depends on licence visibility.
		createButtonGroups();

		// All six radio buttons report to actionPerformed, which resynchronises every radio-based
		// value in the step on each click.
		pkcs7enveloped.addActionListener(this);
		pkcs7detached.addActionListener(this);

		nonePDFInline.addActionListener(this);
		enablePDFInline.addActionListener(this);

		noneXMLInline.addActionListener(this);
		enableXMLInline.addActionListener(this);

		timestampCheckBox = new JCheckBox(
				Messages.getString("step.options.inserttimestamp.label")); //$NON-NLS-1$
		timestampCheckBox.addActionListener(this);
		// createInsertTimestampPanel lays out timestampCheckBox.getParent() rather than the box,
		// so the wrapper that parent refers to is expected to be set up by this call.
		ComponentUtils.layoutCheckbox(timestampCheckBox);

		timestampProvider = new LinkButton(
				Messages.getString("step.options.inserttimestamp.timestampprovider")); //$NON-NLS-1$
		// The mnemonic comes from the first character of the verificationprovider mnemonic message
		// and is bound the same way as the visual PDF link.
		timestampProvider.setMnemonic(Messages
				.getString("step.options.methods.verificationprovider.mnemonic") //$NON-NLS-1$
				.charAt(0));
		inputMap = timestampProvider.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStroke.getKeyStroke(timestampProvider
				.getMnemonic(), java.awt.event.InputEvent.ALT_DOWN_MASK), "timestampConfigure"); //$NON-NLS-1$
		actionMap = timestampProvider.getActionMap();
		actionMap.put("timestampConfigure", new TimestampProviderConfigureAction()); //$NON-NLS-1$

		timestampProvider.setToolTipText(Messages
				.getString("step.options.inserttimestamp.timestampprovider.tooltip")); //$NON-NLS-1$
		timestampProvider.setHorizontalAlignment(SwingConstants.RIGHT);

		timestampProvider.addActionListener(new TimestampProviderConfigureAction());

		JPanel timestampProviderPanel = new JPanel(new FlowLayout(
				FlowLayout.RIGHT, 0, 0));
		timestampProviderPanel.add(timestampProvider);

		timestampProvider.setFocusPainted(false);
		timestampProvider.setBackground(Color.WHITE);
		timestampProvider.addFocusListener(ComponentUtils
				.createFocusListenerFor(timestampProviderPanel));
		timestampProvider.addMouseListener(ComponentUtils
				.createMouseAdapterForLink(timestampProvider));

		// Constructed with 50; pressing Enter fires actionPerformed with this field as source.
		pdfReason = new MaximumLengthTextField(50);
		pdfReason.addActionListener(this);
		pdfReason.addFocusListener(new FocusListener() {

			// Losing focus also saves the text: a synthetic ActionEvent with id ACTION_LAST and
			// this field as source makes actionPerformed store the reason, so a value typed and
			// then tabbed away from still reaches the step.
			@Override
			public void focusLost(FocusEvent e) {
				pdfReason.setBorder(SignerTheme.TEXTFIELD_FOCUSLESS);
				actionPerformed(new ActionEvent(pdfReason,
						ActionEvent.ACTION_LAST, "")); //$NON-NLS-1$
			}

			@Override
			public void focusGained(FocusEvent e) {
				pdfReason.setBorder(SignerTheme.TEXTFIELD_FOCUSED);
			}
		});
		reasonLabel = new JLabel(
				Messages.getString("step.options.signaturetyp.pades.advanced.reason")); //$NON-NLS-1$
		reasonLabel.setLabelFor(pdfReason);

		pdfLocation = new MaximumLengthTextField(50);
		pdfLocation.addActionListener(this);
		pdfLocation.addFocusListener(new FocusListener() {

			// Same save-on-focus-loss pattern as the reason field, storing the location instead.
			@Override
			public void focusLost(FocusEvent e) {
				pdfLocation.setBorder(SignerTheme.TEXTFIELD_FOCUSLESS);
				actionPerformed(new ActionEvent(pdfLocation,
						ActionEvent.ACTION_LAST, "")); //$NON-NLS-1$
			}

			@Override
			public void focusGained(FocusEvent e) {
				pdfLocation.setBorder(SignerTheme.TEXTFIELD_FOCUSED);
			}
		});
		locationLabel = new JLabel(
				Messages.getString("step.options.signaturetyp.pades.advanced.location")); //$NON-NLS-1$
		locationLabel.setLabelFor(pdfLocation);

		// Starts with the ok message in the error font and red colour; setTimestampServerErrorText
		// swaps the text later.
		timestampServerError = new AccessibleJLabel();
		errorFont = (Font) UIManager.get("TitledBorder.font"); //$NON-NLS-1$
		timestampServerError.setFont(errorFont);
		timestampServerError.setForeground(SignerTheme.COLOR_RED);
		timestampServerError
				.setText(Messages.getString("step.options.timestampserver.ok")); //$NON-NLS-1$

		templateLabel = new JLabel(
				Messages.getString("step.options.signaturetyp.pades.advanced.template")); //$NON-NLS-1$
		templateList = new JComboBox<SignatureFieldTemplate>();
		templateLabel.setLabelFor(templateList);
		// Added first, so the empty combo box selects this none entry by default.
		templateList.addItem(new SignatureFieldTemplate(null, Messages.getString("config.dialog.visualpdf.visualisation.template.none")));
		List<SignatureFieldTemplate> templates = SignatureFieldTemplateList.getInstance().getTemplates(this);
		for (SignatureFieldTemplate template : templates) {
			templateList.addItem(template);
		}

		// Attached after the initial fill, so populating the combo box never calls
		// setSelectedPdfTemplate; only later selection changes, including a return to the none
		// entry, reach the step.
		templateList.addActionListener(e -> {
			@SuppressWarnings("unchecked")
			JComboBox<SignatureFieldTemplate> cb = (JComboBox<SignatureFieldTemplate>)e.getSource();
			SignatureFieldTemplate t = (SignatureFieldTemplate)cb.getSelectedItem();
			signOptionsStep.setSelectedPdfTemplate(t);
		});
	}

	/**
	 * Builds three mutually exclusive groups; a button left out because its licence is not visible
	 * can be toggled on its own. The none buttons always join, so the PDF and XML groups each hold
	 * at least one choice.
	 */
	private void createButtonGroups() {
		ButtonGroup signaturButtonGroup = new ButtonGroup();
		if (pkcs7envelopedLicenceType.isVisible()) {
			signaturButtonGroup.add(pkcs7enveloped);
		}
		if (pkcs7detachLicenceTyp.isVisible()) {
			signaturButtonGroup.add(pkcs7detached);
		}

		ButtonGroup pdfButtonGroup = new ButtonGroup();
		pdfButtonGroup.add(nonePDFInline);
		if (pdfInlineLicenceTyp.isVisible()) {
			pdfButtonGroup.add(enablePDFInline);
		}

		ButtonGroup xmlButtonGroup = new ButtonGroup();
		xmlButtonGroup.add(noneXMLInline);
		if (xmlInlineLicenceTyp.isVisible()) {
			xmlButtonGroup.add(enableXMLInline);
		}
	}

	/**
	 * Fills six licence fields from Document's ProductFunctions and fixes the seventh,
	 * xmlInlineLicenceTyp, to LicenceTyp.enable.
	 */
	private void readLicenceTyp() {
		/**
		 * SWES XAdES Signatur immer auf enabled.
		 */
		this.xmlInlineLicenceTyp = LicenceTyp.enable;

		ProductFunctions productFunctions = Document.getInstance()
				.getProductFunctions();

		this.pdfInlineLicenceTyp = productFunctions
				.getLicence(PROCESS_SIGN_OPTIONS + '/' + "signformat" + "/" + "pdfinline"); //$NON-NLS-1$ //$NON-NLS-2$
		this.extendedPDFLicenceTyp = productFunctions
				.getLicence(PROCESS_SIGN_OPTIONS + '/'
						+ "extended_pdfsignature"); //$NON-NLS-1$
		// Segments are joined with slashes, e.g. process/sign/options/extended_pdfsignature/reason
		// for the reason licence.
		this.extendedResonPDFLicenceTyp = productFunctions
				.getLicence(PROCESS_SIGN_OPTIONS
						+ '/' + "extended_pdfsignature" + "/" + "reason"); //$NON-NLS-1$ //$NON-NLS-2$

		this.pkcs7envelopedLicenceType = productFunctions
				.getLicence(PROCESS_SIGN_OPTIONS
						+ '/' + "signformat" + "/" + "pkcs7enveloped"); //$NON-NLS-1$ //$NON-NLS-2$
		this.pkcs7detachLicenceTyp = productFunctions
				.getLicence(PROCESS_SIGN_OPTIONS
						+ '/' + "signformat" + "/" + "pkcs7detached"); //$NON-NLS-1$ //$NON-NLS-2$

		this.osciLicenceTyp = productFunctions.getLicence(PROCESS_SIGN_OPTIONS
				+ '/' + "signformat" + "/" + "osci"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Initialise GUI.
	 */
	protected void initGUI() {
		// Builds the whole panel: the description at the top, the licence-dependent content in the
		// centre and the skip-step controls at the bottom.
		setLayout(new BorderLayout());

		DescriptionPanel descPanel = new DescriptionPanel("sign.step.options"); //$NON-NLS-1$
		JPanel content = createContentPanel();
		// skipStepPanel must exist before stateChanged runs, because stateChanged ends by
		// refreshing it.
		skipStepPanel = new SkipStepPanel(this);
		add(descPanel, BorderLayout.NORTH);
		add(content, BorderLayout.CENTER);
		add(skipStepPanel, BorderLayout.SOUTH);
		// Initial sync from the step to the widgets; the null event is never read.
		stateChanged(null);
		// Applied last, to the whole view, with the step's own licence.
		JComponentUtils.setLookByLicence(this, signOptionsStep.getLicenceTyp());
	}

	/**
	 * Content uses a GridBagLayout with the sections in fixed rows: signature type at row 0, PDF
	 * at 1, XML at 2, timestamp at 3; a skipped section leaves its row empty.
	 */
	private JPanel createContentPanel() {
		JPanel content = new JPanel();
		content.setLayout(new GridBagLayout());

		GridBagPanel signatureTypPanel = new GridBagPanel(new double[] { 1.0 });
		signatureTypPanel.setBorder(ComponentUtils
				.createTitledCurvedBorder("step.options.signaturetyp")); //$NON-NLS-1$
		signatureTypPanel.setFocusable(true);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 4;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.1;

		gbc.gridy = 0;
		JComponentUtils.setLookByLicence(createSignatureTypRadioButtonPanel(),
				LicenceTyp.enable, signatureTypPanel, gbc);

		// The CMS signature type section is laid out only if at least one of the enveloped,
		// detached or OSCI licences is visible; the section itself uses the
		// process/sign/options/signformat licence.
		if (pkcs7envelopedLicenceType.isVisible()
				|| pkcs7detachLicenceTyp.isVisible()
				|| osciLicenceTyp.isVisible()) {

			gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0);
			JComponentUtils.setLookByLicence(signatureTypPanel, Document.getInstance().getProductFunctions().getLicence(PROCESS_SIGN_OPTIONS + '/' + "signformat"), content, gbc); //$NON-NLS-1$
		}
		createPDFSignaturePanel(content);
		createXMLSignaturePanel(content);
		createInsertTimestampPanel(content);
		return content;
	}

	/**
	 * Places the check box and provider link on row 0 and the server message across both columns
	 * on row 1, then hands the section to content at row 3 with the timestamp licence.
	 */
	private void createInsertTimestampPanel(JPanel content) {
		Insets insets0 = new Insets(0, 0, 0, 0);
		Insets insetsLeft = new Insets(0, 10, 0, 0);

		GridBagPanel insertTimestampPanel = new GridBagPanel();
		insertTimestampPanel.setBorder(ComponentUtils
				.createTitledCurvedBorder("step.options.inserttimestamp")); //$NON-NLS-1$
		insertTimestampPanel.setFocusable(true);

		// Both controls go in through their wrapper parents, which keeps the wrappers' flow layout
		// around them.
		insertTimestampPanel.add(timestampCheckBox.getParent(),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE,
						insetsLeft, 0, 0));
		insertTimestampPanel.add(timestampProvider.getParent(),
				new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.LAST_LINE_END,
						GridBagConstraints.HORIZONTAL, insets0, 0, 0));
		insertTimestampPanel.add(timestampServerError,
				new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
						GridBagConstraints.FIRST_LINE_START,
						GridBagConstraints.HORIZONTAL, insetsLeft, 0, 0));

		GridBagConstraints gbc = new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				insets0, 0, 0);
		JComponentUtils.setLookByLicence(insertTimestampPanel,
				Document.getInstance().getProductFunctions().getLicence(PROCESS_SIGN_OPTIONS + '/' + "timestamp"), content, //$NON-NLS-1$
				gbc);
	}

	/**
	 * Stacks the enveloped and detached buttons on rows 0 and 1, each passed with its own licence.
	 */
	private JPanel createSignatureTypRadioButtonPanel() {
		GridBagPanel signatureTypRadioButtonPanel = new GridBagPanel(
				new double[] { 0.0, 0.0, 1.0, 0.0 });

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 4;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 10, 0, 0);

		JComponentUtils.setLookByLicence(pkcs7enveloped,
				pkcs7envelopedLicenceType, signatureTypRadioButtonPanel, gbc);
		gbc.gridy++;

		JComponentUtils.setLookByLicence(pkcs7detached,
				pkcs7detachLicenceTyp, signatureTypRadioButtonPanel, gbc);

		signatureTypRadioButtonPanel.setFocusable(false);
		return signatureTypRadioButtonPanel;
	}

	/**
	 * PDF section grid: row 0 holds the none button, row 1 the enable button with the visual PDF
	 * link at column 3, row 2 a spacer and the template chooser, row 3 reason and row 4 location;
	 * rows 2 to 4 all use extendedResonPDFLicenceTyp.
	 */
	private void createPDFSignaturePanel(JPanel content) {

		GridBagPanel pdfSignaturePanel = new GridBagPanel(new double[] { 1.0 });
		pdfSignaturePanel.setBorder(ComponentUtils
				.createTitledCurvedBorderForTitle(Messages
						.getString("step.options.signaturetyp.pades.title"))); //$NON-NLS-1$
		pdfSignaturePanel.setFocusable(true);

		GridBagPanel pdfSignatureTypRadioButtonPanel = new GridBagPanel(
				new double[] { 0.0, 0.0, 0.0, 1.0 });

		Insets insets = new Insets(0, 0, 0, 0);
		Insets insetsBottom = new Insets(0, 0, 3, 0);
		Insets insetsLeft = new Insets(0, 10, 0, 0);

		int y = 0;

		JComponentUtils.setLookByLicence(nonePDFInline, LicenceTyp.enable,
				pdfSignatureTypRadioButtonPanel, new GridBagConstraints(0, y,
						3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, insetsLeft, 0, 0));

		y++;
		JComponentUtils.setLookByLicence(enablePDFInline, pdfInlineLicenceTyp,
				pdfSignatureTypRadioButtonPanel, new GridBagConstraints(0, y,
						3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, insetsLeft, 0, 0));
		JComponentUtils.setLookByLicence(
				(JPanel) visualPDFSignatureOptions.getParent(),
				extendedPDFLicenceTyp, pdfSignatureTypRadioButtonPanel,
				new GridBagConstraints(3, y, 3, 1, 1.0, 1.0,
						GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
						insets, 0, 0));

		y++;
		// The three-space label fills column 0, so the template, reason and location rows start in
		// column 1, indented beneath the radio buttons.
		JComponentUtils.setLookByLicence(new JLabel("   "), extendedResonPDFLicenceTyp, //$NON-NLS-1$
				pdfSignatureTypRadioButtonPanel,
				new GridBagConstraints(0, y, 1, 1, 0.0, 0.0,
						GridBagConstraints.LINE_START, GridBagConstraints.NONE,
						insets, 0, 0));
		JComponentUtils.setLookByLicence(templateLabel, extendedResonPDFLicenceTyp,
				pdfSignatureTypRadioButtonPanel,
				new GridBagConstraints(1, y, 1, 1, 0.0, 0.0,
						GridBagConstraints.LINE_START, GridBagConstraints.NONE,
						new Insets(0, 15, 5, 10), 0, 0));
		JComponentUtils.setLookByLicence(templateList, extendedResonPDFLicenceTyp,
				pdfSignatureTypRadioButtonPanel,
				new GridBagConstraints(2, y, 2, 1, 0.0, 0.0,
						GridBagConstraints.LINE_START,
						GridBagConstraints.HORIZONTAL, insetsBottom, 0, 0));
		y++;
		JComponentUtils.setLookByLicence(reasonLabel, extendedResonPDFLicenceTyp,
				pdfSignatureTypRadioButtonPanel,
				new GridBagConstraints(1, y, 1, 1, 0.0, 0.0,
						GridBagConstraints.LINE_START, GridBagConstraints.NONE,
						new Insets(0, 15, 0, 10), 0, 0));
		JComponentUtils.setLookByLicence(pdfReason, extendedResonPDFLicenceTyp,
				pdfSignatureTypRadioButtonPanel,
				new GridBagConstraints(2, y, 2, 1, 1.0, 1.0,
						GridBagConstraints.LINE_START,
						GridBagConstraints.HORIZONTAL, insetsBottom, 0, 0));
		y++;
		JComponentUtils.setLookByLicence(locationLabel, extendedResonPDFLicenceTyp,
				pdfSignatureTypRadioButtonPanel,
				new GridBagConstraints(1, y, 1, 1, 0.0, 0.0,
						GridBagConstraints.LINE_START,
						GridBagConstraints.NONE, new Insets(0, 15, 0, 10), 0,
						0));
		JComponentUtils.setLookByLicence(pdfLocation, extendedResonPDFLicenceTyp,
				pdfSignatureTypRadioButtonPanel,
				new GridBagConstraints(2, y, 2, 1, 1.0, 1.0,
						GridBagConstraints.LINE_START,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));

		// add pdfSignatureTypRadioButtonPanel to main pdfSignaturePanel
		JComponentUtils.setLookByLicence(pdfSignatureTypRadioButtonPanel,
				LicenceTyp.enable, pdfSignaturePanel, new GridBagConstraints(0,
						0, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));

		// add pdfSignaturePanel to content
		if (extendedResonPDFLicenceTyp.isVisible()
				|| extendedPDFLicenceTyp.isVisible()
				|| pdfInlineLicenceTyp.isVisible()) {
			// Reached only when any of the three PDF licences is visible; otherwise row 1 of
			// content stays empty.
			JComponentUtils.setLookByLicence(pdfSignaturePanel,
					LicenceTyp.enable, content, new GridBagConstraints(0, 1, 1,
							1, 1.0, 1.0, GridBagConstraints.WEST,
							GridBagConstraints.BOTH, new Insets(0, 0, 0,
									0), 0, 0));
		}
	}

	/**
	 * XML section: the none and enable buttons sit at rows 0 and 1 of an inner panel, which is
	 * then placed at row 0 of the section.
	 */
	private void createXMLSignaturePanel(JPanel content) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 4;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 0, 0, 0);

		GridBagPanel xmlSignaturePanel = new GridBagPanel(new double[] { 0.0,
				0.0, 1.0, 0.0 });
		xmlSignaturePanel
				.setBorder(ComponentUtils
						.createTitledCurvedBorderForTitle(Messages
								.getString("step.options.signaturetyp.xades.title"))); //$NON-NLS-1$
		xmlSignaturePanel.setFocusable(true);

		GridBagPanel xmlSignatureTypRadioButtonPanel = new GridBagPanel(
				new double[] { 0.0, 0.0, 1.0, 0.0 });

		JComponentUtils.setLookByLicence(noneXMLInline, LicenceTyp.enable,
				xmlSignatureTypRadioButtonPanel, gbc);
		gbc.gridy++;
		JComponentUtils.setLookByLicence(enableXMLInline, xmlInlineLicenceTyp,
				xmlSignatureTypRadioButtonPanel, gbc);

		// gbc.gridy is reset only to place the inner panel at row 0, because the button rows have
		// already been added.
		gbc.gridy = 0;
		JComponentUtils.setLookByLicence(xmlSignatureTypRadioButtonPanel,
				LicenceTyp.enable, xmlSignaturePanel,
				new GridBagConstraints(0, gbc.gridy, 3, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 10, 0, 0), 0, 0));

		// The section goes to content row 2 only if the XML inline licence, fixed by
		// readLicenceTyp, is visible.
		if (xmlInlineLicenceTyp.isVisible()) {
			gbc = new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0);
			JComponentUtils.setLookByLicence(xmlSignaturePanel, LicenceTyp.enable, content, gbc);
		}
	}

	/**
	 * Updates this view if Step changes its state.
	 *
	 * @param event
	 *            Databinding.
	 */
	@Override
	public void stateChanged(ChangeEvent event) {
		// Inline XML shows as selected only when the step asks for it and the licence allows use
		// in the process; any other combination selects none. setSelected fires no action events,
		// so this sync does not loop back into actionPerformed.
		XMLSignatureType xmlSignatureType = signOptionsStep.getXMLSignatureType();
		if (XMLSignatureType.xmlInline.equals(xmlSignatureType)) {
			if (this.xmlInlineLicenceTyp.useInProcess()) {
				enableXMLInline.setSelected(true);
			} else {
				noneXMLInline.setSelected(true);
			}
		} else {
			noneXMLInline.setSelected(true);
		}

		PDFSignatureType pdfSignatureType = signOptionsStep.getPDFSignatureType();
		// Example: the step reports pdfInline but pdfInlineLicenceTyp.useInProcess() is false, so
		// nonePDFInline is selected while the step keeps pdfInline until the next user action.
		if (PDFSignatureType.pdfInline.equals(pdfSignatureType)) {
			if (this.pdfInlineLicenceTyp.useInProcess()) {
				enablePDFInline.setSelected(true);
			} else {
				nonePDFInline.setSelected(true);
			}
		} else {
			nonePDFInline.setSelected(true);
		}
		// Called after the PDF radio choice is set, since it reads enablePDFInline to decide
		// whether the dependent fields are enabled.
		this.enableVisualPDF();
		boolean isCreateTimeStamp = signOptionsStep.createTimestamp();
		timestampCheckBox.setSelected(isCreateTimeStamp);
		// The provider link is usable only while a timestamp is requested; otherwise it is
		// disabled and drawn transparent.
		timestampProvider.setEnabled(isCreateTimeStamp);
		timestampProvider.setTransparent(!isCreateTimeStamp);
		// Only detachedPKCS7 selects the detached button; envelopedPKCS7, any other type and null
		// all select enveloped.
		if (signOptionsStep.getSignatureType() != null) {
			switch (signOptionsStep.getSignatureType()) {
				case detachedPKCS7:
					pkcs7detached.setSelected(true);
					break;
				case envelopedPKCS7:
					pkcs7enveloped.setSelected(true);
					break;
				default:
					pkcs7enveloped.setSelected(true);
					break;
			}
		} else {
			pkcs7enveloped.setSelected(true);
		}

		setTimestampServerErrorText(isCreateTimeStamp);

		skipStepPanel.stateChanged(null);

	}

	/**
	 * When a timestamp is requested but the SignConfig reports no timestamp service set, shows the
	 * error message in red and errorFont and makes it focusable. Otherwise it shows the ok message
	 * and removes it from focus. The cast to SignConfig is only evaluated when isCreateTimeStamp
	 * is true, because && short-circuits.
	 */
	private void setTimestampServerErrorText(boolean isCreateTimeStamp) {
		boolean isTimeStampServiceReadyToUse = (isCreateTimeStamp && ! ((SignConfig) signOptionsStep.getParent().getConfig())
				.isTimestampServiceSet());
		if (isTimeStampServiceReadyToUse) {
			timestampServerError.setFont(errorFont);
			timestampServerError.setForeground(SignerTheme.COLOR_RED);
			timestampServerError.setText(Messages
					.getString("step.options.timestampserver.error")); //$NON-NLS-1$
			timestampServerError.setFocusable(true);
		} else {
			timestampServerError.setText(Messages
					.getString("step.options.timestampserver.ok")); //$NON-NLS-1$
			timestampServerError.setFocusable(false);
		}
	}

	/**
	 * Updates Step if View changes.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Every event rewrites the signature, XML and PDF types from the current radio state,
		// while reason, location and timestamp are written only when their own control is the
		// source.
		signOptionsStep.setLastSelectedJComponent((JComponent)e.getSource());
		Object source = e.getSource();
		if (source == null) {
			return;
		}
		LOG.debug("sign options source: {}", source.getClass()); //$NON-NLS-1$
		// Detached is stored only when its button is selected; otherwise enveloped is stored.
		signOptionsStep.setSignatureType(pkcs7detached.isSelected() ? SignatureType.detachedPKCS7
				: SignatureType.envelopedPKCS7);
		signOptionsStep.setXMLSignatureType(noneXMLInline.isSelected() ? XMLSignatureType.noXmlInline
				: XMLSignatureType.xmlInline);
		// If neither PDF button is selected, the step's PDF type is left unchanged.
		if (nonePDFInline.isSelected()) {
			signOptionsStep.setPDFSignatureType(PDFSignatureType.noPdfInline);
		} else if (enablePDFInline.isSelected()) {
			signOptionsStep.setPDFSignatureType(PDFSignatureType.pdfInline);
		}
		// Toggling a PDF radio refreshes the dependent reason, location, template and link
		// controls; enableVisualPDF also reloads the text fields from the step.
		if (source.equals(nonePDFInline) || source.equals(enablePDFInline)) {
			enableVisualPDF();
		}
		// Reached both from Enter in the field and from the synthetic event fired on focus loss.
		if (source.equals(pdfReason)) {
			signOptionsStep.setPDFSignatureReason(pdfReason.getText());
		}
		if (source.equals(pdfLocation)) {
			signOptionsStep.setPDFSignatureLocation(pdfLocation.getText());
		}

		if (source.equals(this.timestampCheckBox)) {
			signOptionsStep.createTimestamp(this.timestampCheckBox.isSelected());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Full rebuild: every widget field points to a fresh instance built from current licences
		// and messages, and the stateChanged call inside initGUI restores the selections from the
		// step.
		removeAll();
		createComponents();
		initGUI();
		revalidate();
	}

	// methods of interface SkipStepHandler
	@Override
	public SkippableStep getSkippableStep() {
		// Skip handling is delegated entirely to the step; the view keeps no skip state of its
		// own.
		return signOptionsStep;
	}

	@Override
	public boolean getSkipStep() {
		return signOptionsStep.skipStep();
	}

	@Override
	public void setSkipStep(boolean skip) {
		signOptionsStep.skipStep(skip);
	}

	@Override
	public boolean isStepComplete() {
		return signOptionsStep.isStateComplete();
	}

	@Override
	public void setActive(boolean newIsActive) {
		// Deactivation clears the step's last selected component, which actionPerformed sets on
		// every event.
		if (newIsActive) {
			LOG.debug("set active sign : options"); //$NON-NLS-1$
		} else {
			signOptionsStep.setLastSelectedJComponent((JComponent) null);
		}
	}

	/**
	 * Empty override, so focus requests on this view do nothing.
	 */
	@Override
	public void requestFocus() {
	}

	/**
	 * Returns without changes unless both extended PDF licences are visible and editable.
	 * Otherwise it copies reason and location from the step into the fields and enables the
	 * reason, location, template and visual PDF controls only while PDF inline is selected;
	 * choosing none, for example, disables them all and draws the link transparent.
	 */
	private void enableVisualPDF() {
		if (!extendedPDFLicenceTyp.isVisible()
				|| !extendedPDFLicenceTyp.isEditable()) {
			return;
		} else if (!extendedResonPDFLicenceTyp.isVisible()
				|| !extendedResonPDFLicenceTyp.isEditable()) {
			return;
		}
		pdfReason.setText(signOptionsStep.getPDFSignatureReason());
		pdfLocation.setText(signOptionsStep.getPDFSignatureLocation());
		boolean enabled = enablePDFInline.isSelected();
		reasonLabel.setEnabled(enabled);
		pdfReason.setEditable(enabled);
		pdfReason.setEnabled(enabled);
		locationLabel.setEnabled(enabled);
		pdfLocation.setEditable(enabled);
		pdfLocation.setEnabled(enabled);
		visualPDFSignatureOptions.setEnabled(enabled);
		visualPDFSignatureOptions.setTransparent(!enabled);
		templateLabel.setEnabled(enabled);
		templateList.setEnabled(enabled);
	}

	/**
	 * Handles both the key binding and clicks on the visual PDF link: it sets sub-process name
	 * visualPDF on the ProcessName from the step's parent, makes that the event source and
	 * forwards the event to the configure action from Document's action factory.
	 */
	private class VisualPdfConfigureAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			ProcessName pname = signOptionsStep.getParent().getProcessName();
			pname.setSubProcessName("visualPDF"); //$NON-NLS-1$
			// setSource changes the incoming event object itself, so the forwarded event carries
			// the ProcessName as its source.
			actionEvent.setSource(pname);
			Document.getInstance().getActionFactory().getConfigureAction()
					.actionPerformed(actionEvent);
		}
	}

	/**
	 * Same forwarding as VisualPdfConfigureAction, with sub-process name timestampProvider.
	 */
	private class TimestampProviderConfigureAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			ProcessName pname = signOptionsStep.getParent().getProcessName();
			pname.setSubProcessName("timestampProvider"); //$NON-NLS-1$
			actionEvent.setSource(pname);
			Document.getInstance().getActionFactory().getConfigureAction()
					.actionPerformed(actionEvent);
		}
	}

	/**
	 * Adds a loaded template unless an equal one is already listed. The cast holds because the
	 * no-argument JComboBox constructor creates a DefaultComboBoxModel, and adding to a non-empty
	 * model leaves the current selection alone.
	 */
	@Override
	public void loaded(SignatureFieldTemplate template) {
		LOG.info("loading...");
		@SuppressWarnings("unchecked")
		DefaultComboBoxModel<SignatureFieldTemplate> model = (DefaultComboBoxModel<SignatureFieldTemplate>)templateList.getModel();
		if (model.getIndexOf(template) == -1) {
			templateList.addItem(template);
		}
	}

	/**
	 * Same duplicate check as loaded, so storing a template already listed adds no second entry.
	 */
	@Override
	public void stored(SignatureFieldTemplate template) {
		LOG.info("storing...");
		@SuppressWarnings("unchecked")
		DefaultComboBoxModel<SignatureFieldTemplate> model = (DefaultComboBoxModel<SignatureFieldTemplate>)templateList.getModel();
		if (model.getIndexOf(template) == -1) {
			templateList.addItem(template);
		}
	}

	/**
	 * Removing the currently selected template makes the combo box select another entry and fire
	 * an action event, which passes that entry to the step.
	 */
	@Override
	public void deleted(SignatureFieldTemplate template) {
		LOG.info("");
		templateList.removeItem(template);
	}
}
