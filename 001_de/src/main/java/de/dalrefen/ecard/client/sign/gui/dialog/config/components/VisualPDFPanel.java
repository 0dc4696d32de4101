/*
 * Builds and drives a Swing settings page for how a PDF signature is shown: whether it is visible,
 * which issuer and date text it carries, its page, size, position, font and image. The constructor
 * assembles every widget through initGUI; load copies values from the process's SignConfig into
 * them, save writes them back, and getProperties exports the same values as string properties. One
 * rule, enableComponents, decides which widgets are usable from the chosen visualisation type, the
 * licence and a few checkboxes, and most listeners call it again after a change. propertyChange
 * rebuilds every widget and carries the current values across in the temp fields.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.SelectedFileHandler;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.SignerTheme;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.dialog.config.ProcessConfigComponent;
import de.dalrefen.ecard.client.gui.view.component.GridBagPanel;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.gui.view.component.buttons.AccessibleRadioButton;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.gui.view.component.buttons.TitledCurvedBorder;
import de.dalrefen.ecard.client.gui.view.component.textfields.MaximumLengthTextField;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.sign.control.process.impl.SignConfig;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.imagedisplay.ImageComponent;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.CentimeterTextField;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.FontColorComboBox;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.FontFamilyComboBox;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.FontFormatComboBox;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.FontSizeComboBox;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.PDFDateFormatComboBox;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.PDFImageLayoutComboBox;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.PDFOnPageComboBox;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.PDFStdImage;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.PDFStdImageComboBox;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.PDFUserImage;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.PDFVisualisationTyp;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.PDFVisualisationTypComboBox;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.PDFVisualisationTypEnum;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.TextImageRelationComboBox;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.positionselector.PositionSelector;
import de.dalrefen.ecard.client.sign.template.SignatureFieldTemplatePopupMenu;
import de.drariren.csl.pdf.sign.TextColor;
import de.drariren.csl.pdf.sign.TextFormatting;
import de.drariren.csl.pdf.sign.VisibleSignatureLayout;
import de.drariren.csl.pdf.sign.impl.visual.FontEnum;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Panel to define extended informations of the PDF signatures.
 */
public class VisualPDFPanel extends ProcessConfigComponent
		implements SelectedFileHandler, ItemListener
{

	private static final Logger LOG = LogManager.getLogger(VisualPDFPanel.class);

	/**
	 * Matched as substrings, not as whole URIs: setImageURI treats any image URI containing the
	 * certificate path as standard image index 0 of stdImageComboBox and any containing the
	 * ballpen path as index 1.
	 */
	private static final String PDF_IMAGEFILE_CERT = "/resources/certificate_128.png"; //$NON-NLS-1$
	private static final String PDF_IMAGEFILE_BALLPEN = "/resources/ballpen_128.png"; //$NON-NLS-1$

	/**
	 * Source of the SignConfig read by load, save and getTemplatePanel; each of them casts
	 * getConfig's result to SignConfig, so the process must hold one.
	 */
	private final ProcessI process;

	/**
	 * Root view returned by getView. It is created once and kept, while its children are thrown
	 * away and rebuilt on every propertyChange.
	 */
	private JPanel content;
	/**
	 * The widget fields from here on are assigned by the builders that initGUI calls and are
	 * reassigned on each rebuild, so a reference kept elsewhere from before a rebuild points at a
	 * discarded widget.
	 */
	private AccessibleRadioButton useIssuerFromCertificate;
	private AccessibleRadioButton useIssuerName;
	private MaximumLengthTextField issuerTextField;
	private JCheckBox buttonUseDate;
	private PDFDateFormatComboBox dateFormatComboBox;
	private FontFamilyComboBox fontFamilyComboBox;
	private FontColorComboBox fontColorComboBox;

	private FontSizeComboBox fontSizeComboBox;

	private FontFormatComboBox fontFormatComboBox;
	private PDFVisualisationTypComboBox visualisationTypComboBox;
	private PDFImageLayoutComboBox imageLayoutComboBox;

	/**
	 * Gates the page combo and the position and size widgets in enableComponents; it is forced off
	 * and disabled whenever the type is NONE.
	 */
	private JCheckBox createSignaturefield;
	
	private PDFOnPageComboBox onPageComboBox;
	private IconButton chooseImageButton;

	private PDFStdImageComboBox stdImageComboBox;
	private ImageComponent imageDisplay;
	/**
	 * Grouped radio pair choosing between the built-in images and ownImage; getImageURI,
	 * enableImageComponents and WhichImageActionListener all branch on which one is selected.
	 */
	private AccessibleRadioButton stdImage;
	private AccessibleRadioButton userImage;

	private PositionSelector positionSelector;
	/**
	 * Holds the user's own image, as a file or an http URI. It is made once in the constructor and
	 * is not replaced by initGUI, so a chosen image is kept across rebuilds.
	 */
	private PDFUserImage ownImage;
	private JCheckBox useAutoFontSize;

	/**
	 * While ticked, enableFontComponents keeps the font family and colour combos disabled even
	 * when fonts are otherwise enabled.
	 */
	private JCheckBox pdfACompatibility;
	private CentimeterTextField visualisationHeight;
	private CentimeterTextField visualisationWidth;

	private TextImageRelationComboBox textImageRelation;

	/**
	 * A null or non-editable licence makes enableComponents hand the whole look over to
	 * JComponentUtils.setLookByLicence instead of the per-type rules.
	 */
	private LicenceTyp licenceTyp = null;

	/**
	 * Snapshot written by storeValues, and partly by getProperties, and read back by restoreValues
	 * to carry the user's edits across a rebuild; outside that pair these fields are not read.
	 */
	private boolean tempUseIssuerFromCertificate;
	private String tempIssuerText;
	private boolean tempUseDate;
	private String tempDateFormat;
	private PDFVisualisationTypEnum tempVisualisationTyp;
	private VisibleSignatureLayout tempVisibleSignatureLayout;
	private int tempOnPageIndex;
	private double tempVisualisationHeight;
	private double tempVisualisationWidth;
	private Double tempPositionX;
	private Double tempPositionY;
	private double tempImageRatio;
	private FontEnum tempFontFamily;
	private int tempFontSize;
	private boolean tempUseAutoFont;
	private TextColor tempTextColor;
	private TextFormatting tempTextFormatting;
	private String tempImageURI;
	private boolean tempVisibleSignatureField;
	private boolean tempInvisibleSignatureField;
	private boolean tempCreateSignatureField;


	/**
	 * Folder returned by getLastFolder. It starts at the user's home directory and becomes the
	 * parent folder of each file handed to setFileToLoad.
	 */
	private String lastFolderName = System.getProperty("user.home");

	private AccessibleRadioButton visibleSignatureField;
	private AccessibleRadioButton invisibleSignatureField;

	/**
	 * Shared GridBag insets: most rows get 5 pixels above and at both sides, and insetsBottom adds
	 * 5 below for the last font row.
	 */
	private final Insets insets = new Insets(5, 5, 0, 5);
	private final Insets insetsBottom = new Insets(5, 5, 5, 5);

	/**
	 * Konstruktor zum Erzeugen des Panels
	 * 
	 * @param process
	 *            Gibt die Konfigurationseinstellungen vor
	 */
	public VisualPDFPanel(ProcessI process, LicenceTyp licenceTyp)
	{
		super();
		this.process = process;
		this.licenceTyp = licenceTyp;
		// ownImage is created before the widgets, because WhichImageActionListener,
		// enableImageComponents and getImageURI read it as soon as the GUI reacts.
		this.ownImage = new PDFUserImage();
		// content must exist before initGUI runs, since initGUI adds its scroll pane to it.
		initContent();
		initGUI();
		// Registered only after the GUI exists, so any later notification finds widgets to work
		// on.
		LocaleChanger.getInstance().addObserver(this);
	}

	/**
	 * Legt das Panel mit seinen Elemente an
	 */
	private void initContent()
	{
		content = new JPanel(new BorderLayout());
	}

	/**
	 * Erzeugt alle GUI-Elemente
	 */
	private void initGUI()
	{
		JPanel contentPanel = new JPanel(new BorderLayout());
		// Order matters: getSignatureFieldDecisionPanel creates the type combo and both
		// signature-field radios, which the later builders and every listener assume are already
		// set.
		contentPanel.add(getSignatureFieldDecisionPanel(), BorderLayout.NORTH);
		contentPanel.add(initVisualisation(), BorderLayout.CENTER);

		// The whole form goes into one scroll pane so it can still be scrolled when the dialog is
		// smaller than the form.
		final JScrollPane scrollPane = GUIUtils.createScrollPaneFor(contentPanel);
		content.add(scrollPane, BorderLayout.CENTER);

	}

	/**
	 * Diese Panel wird für die Bezeichnung des Inhabers der Signatur verwendet. Es kann der Inhaber aus dem Zertifikat angezeiegt werden oder er kann als String eingegeben werden.
	 * 
	 * @return
	 */
	private JPanel getExtensionsPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		// The panel returned by setTitledFocusableBorder replaces the local one, so the bordered
		// component it hands back is what gets filled and returned.
		panel = ComponentUtils.setTitledFocusableBorder(panel,
				Messages.getString("config.dialog.visualpdf.informations.title"));

		final JLabel issuerLabel = new JLabel(
				Messages.getString("config.dialog.visualpdf.informations.issuer"));
		issuerLabel.setHorizontalAlignment(SwingConstants.TRAILING);

		this.useIssuerFromCertificate = new AccessibleRadioButton(
				Messages.getString("config.dialog.visualpdf.informations.issuer.fromcertificate"));
		this.useIssuerFromCertificate.getAccessibleContext().setAccessibleName(
				Messages.getString("config.dialog.visualpdf.informations.issuer.fromcertificate.accessname"));

		this.useIssuerName = new AccessibleRadioButton(
				Messages.getString("config.dialog.visualpdf.informations.issuer.name"));
		final String accessname = Messages.getString("config.dialog.visualpdf.informations.issuer.name.accessname");
		this.useIssuerName.getAccessibleContext().setAccessibleName(accessname);
		this.useIssuerName.setToolTipText(
				Messages.getString("config.dialog.visualpdf.informations.issuer.name.tooltip"));

		this.issuerTextField = new MaximumLengthTextField(50);
		this.issuerTextField.addFocusListener(ComponentUtils.createFocusListenerFor(this.issuerTextField));
		this.issuerTextField.setToolTipText(accessname);

		// Both issuer radios recompute the text field from useIssuerName, so a name can only be
		// typed while the name option is chosen; enableAdditionalInfos applies the same rule when
		// states are reset from code.
		this.useIssuerFromCertificate.addActionListener(e -> this.issuerTextField.setEnabled(this.useIssuerName.isSelected()));
		this.useIssuerName.addActionListener(e -> this.issuerTextField.setEnabled(this.useIssuerName.isSelected()));

		final ButtonGroup whichIssuer = new ButtonGroup();
		whichIssuer.add(this.useIssuerFromCertificate);
		whichIssuer.add(this.useIssuerName);

		this.buttonUseDate = new JCheckBox(
				Messages.getString("config.dialog.visualpdf.informations.date") + " "); //$NON-NLS-1$ //$NON-NLS-2$
		this.buttonUseDate.setHorizontalTextPosition(SwingConstants.LEFT);
		// The date format combo follows the date checkbox on each click.
		this.buttonUseDate.addActionListener(e -> this.dateFormatComboBox.setEnabled(this.buttonUseDate.isSelected()));
		final JPanel buttonUseDatePanel = ComponentUtils.layoutCheckbox(this.buttonUseDate);

		final JLabel dateFormatLabel = new JLabel(
				Messages.getString("config.dialog.visualpdf.informations.dateformat")); //$NON-NLS-1$
		dateFormatLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		this.dateFormatComboBox = new PDFDateFormatComboBox();
		dateFormatLabel.setLabelFor(this.dateFormatComboBox);
		// Sets the starting state, since the listener above only reacts to clicks.
		this.dateFormatComboBox.setEnabled(this.buttonUseDate.isSelected());

		JPanel dateRow = new JPanel();
		GridBagLayout dateRowLayout = new GridBagLayout();
		dateRow.setLayout(dateRowLayout);

		// The date row is its own GridBag so its checkbox, label and combo sit next to each other
		// instead of lining up with the issuer columns above.
		dateRow.add(buttonUseDatePanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 15), 0, 0));
		dateRow.add(dateFormatLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		dateRow.add(this.dateFormatComboBox, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));


		// Grid: row 0 has the issuer label in column 0 and the certificate option across columns 1
		// and 2; row 1 has the name option in column 1 and the text field across columns 2 and 3;
		// row 2 has the date row across four columns.
		int row = 0;
		int column = 0;
		panel.add(issuerLabel, new GridBagConstraints(column, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(3, 5, 0, 5), 0, 0));
		column++;
		panel.add(this.useIssuerFromCertificate, new GridBagConstraints(column, row, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, this.insets, 0, 0));
		row++;
		column = 1;
		panel.add(this.useIssuerName, new GridBagConstraints(column, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, this.insets, 0, 0));
		column++;
		panel.add(this.issuerTextField, new GridBagConstraints(column, row, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, this.insets, 0, 0));
		row++;
		column = 0;
		panel.add(dateRow, new GridBagConstraints(column, row, 4, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, this.insets, 0, 0));

		return panel;
	}

	/**
	 * Erzeugt das Panel zur Annzeige der Signatur
	 */
	private GridBagPanel initVisualisation()
	{
		final GridBagPanel panel = new GridBagPanel();
		final Border border = ComponentUtils.createTitledCurvedBorder(
				"visualpdf.visualisation"); //$NON-NLS-1$
		panel.setBorder(border);
		panel.setFocusable(true);

		panel.addComponentWholeNextRow(
				panel, getVisualisationPanel());

		return panel;
	}

	/**
	 * diese Panel umfasst nur die Einstellungen der Grapherstellungen der Signatur.
	 * 
	 * @return
	 */
	private JPanel getVisualisationPanel()
	{
		// Stacks the issuer and date group, the signature-field geometry group and the font and
		// image pair from top to bottom, each indented 20 pixels from the left.
		GridBagPanel panel = new GridBagPanel();
		panel.addComponentWholeNextRow(panel, getExtensionsPanel(), new Insets(2, 20, 0, 5));
		panel.addComponentWholeNextRow(panel, getSignatureFieldPanel(), new Insets(2, 20, 0, 5));
		panel.addComponentWholeNextRow(panel, createVisualisationFontGraphic(), new Insets(2, 20, 0, 5));
		return panel;
	}

	private JPanel getSignatureFieldDecisionPanel()
	{
		JPanel panel = new JPanel(new BorderLayout(0, 0));
		panel = ComponentUtils.setTitledFocusableBorder(panel, Messages.getString("config.dialog.visualpdf.visualisation.signaturefield.decision"));
		// Placed in WEST so BorderLayout gives the radio and combo block its preferred width
		// instead of stretching it across the bordered panel.
		panel.add(createSignatureFieldDecisionPanel(), BorderLayout.WEST);
		return panel;
	}

	/**
	 * Das Template-Panel stellt einen Button für einen ContextMenu zur Verfügung. Der ContextMenu dient der Auswahl von Templates mit Standardwerten für Signaturbilderstellung.
	 * 
	 * @return das Panel mit dem Button
	 */
	private JPanel getTemplatePanel()
	{
		// One key gives the icon, the button text and, with ".tooltip" appended, the tooltip.
		String key = "config.dialog.visualpdf.visualisation.template";
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 90, 0));
		Icon icon = ComponentUtils.getIcon(key);
		IconButton button = new IconButton();
		button.setIcon(icon);
		button.setText(Messages.getString(key));
		button.setToolTipText(MultiLineTooltips.wrapToolTip(Messages.getString(key + ".tooltip")));
		SignConfig signConfig = (SignConfig) this.process.getConfig();
		// The popup menu receives this panel, the button and the live SignConfig, and is
		// registered as the button's own ActionListener, so clicks reach it directly. The cast
		// needs the process to hold a SignConfig.
		SignatureFieldTemplatePopupMenu popup = new SignatureFieldTemplatePopupMenu(this, button, signConfig);
		button.addActionListener(popup);
		panel.add(button);
		return panel;
	}

	/**
	 * Creates Panel for top part of settings
	 * 
	 * @return Panel with new elements
	 */
	private JPanel createSignatureFieldDecisionPanel()
	{
		GridBagPanel panel = new GridBagPanel();

		// 1. row

		this.visibleSignatureField = new AccessibleRadioButton(Messages.getString("config.dialog.visualpdf.pdfsignature.signaturefield.visible"));
		// Choosing visible always resets the type to TEXT and unlocks the combo, even if IMAGE or
		// BOTH was picked before; enableComponents then runs with whatever type the combo now
		// shows.
		this.visibleSignatureField.addActionListener(e -> {
			if (this.visibleSignatureField.isSelected())
			{
				this.visualisationTypComboBox.setTyp(PDFVisualisationTypEnum.TEXT);
				this.visualisationTypComboBox.setEnabled(true);
			}
			enableComponents(((PDFVisualisationTyp) VisualPDFPanel.this.visualisationTypComboBox.getSelectedItem()).getTyp());
		});

		this.invisibleSignatureField = new AccessibleRadioButton(Messages.getString("config.dialog.visualpdf.pdfsignature.signaturefield.invisible"));
		// Choosing invisible forces type NONE and locks the combo, so no visual type can be picked
		// without switching back to visible first.
		this.invisibleSignatureField.addActionListener(e -> {
			if (this.invisibleSignatureField.isSelected())
			{
				this.visualisationTypComboBox.setTyp(PDFVisualisationTypEnum.NONE);
				this.visualisationTypComboBox.setEnabled(false);
			}
			enableComponents(((PDFVisualisationTyp) VisualPDFPanel.this.visualisationTypComboBox.getSelectedItem()).getTyp());
		});

		ButtonGroup group = new ButtonGroup();
		group.add(this.invisibleSignatureField);
		group.add(this.visibleSignatureField);
		final Insets insetsLeftRight = new Insets(5, 20, 0, 40);
		panel.addComponent(panel, this.invisibleSignatureField,
				new GridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.WEST,
						GridBagConstraints.NONE, insetsLeftRight, 0, 0));

		panel.addComponent(panel, this.visibleSignatureField,
				new GridBagConstraints(0, 1, 1, 1, 0d, 0d, GridBagConstraints.WEST,
						GridBagConstraints.NONE, insetsLeftRight, 0, 0));

		this.visualisationTypComboBox = new PDFVisualisationTypComboBox();
		// The panel itself listens to the type combo; itemStateChanged filters for this combo's
		// SELECTED events and ignores the rest.
		this.visualisationTypComboBox.addItemListener(this);

		this.imageLayoutComboBox = new PDFImageLayoutComboBox();

		final JLabel typLabel = new JLabel(
				Messages.getString("config.dialog.visualpdf.visualisation.typ")); //$NON-NLS-1$
		typLabel.setLabelFor(this.visualisationTypComboBox);
		typLabel.setHorizontalAlignment(SwingConstants.TRAILING);

		final JLabel layoutLabel = new JLabel(
				Messages.getString("config.dialog.visualpdf.visualisation.imagelayout")); //$NON-NLS-1$
		layoutLabel.setLabelFor(this.imageLayoutComboBox);
		layoutLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		final int colWidth = (int) layoutLabel.getPreferredSize().getWidth();
		// Pins the layout label's preferred and minimum width to its natural width through
		// setColDimension.
		setColDimension(layoutLabel, colWidth);


		this.textImageRelation = new TextImageRelationComboBox();
		this.textImageRelation.setToolTipText(MultiLineTooltips.wrapToolTip(Messages.getString("config.dialog.visualpdf.visualisation.position.relation.tooltip")));
		final JLabel relationLabel = new JLabel(Messages.getString("config.dialog.visualpdf.visualisation.position.relation"));
		relationLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		relationLabel.setLabelFor(this.textImageRelation);


		final Insets insetsLeft = new Insets(5, 20, 0, 5);
		panel.addComponent(panel, typLabel,
				new GridBagConstraints(2, 0, 1, 1, 0d, 0d, GridBagConstraints.EAST,
						GridBagConstraints.HORIZONTAL, insetsLeft, 0, 0));
		panel.addComponent(panel, layoutLabel,
				new GridBagConstraints(2, 1, 1, 1, 0d, 0d, GridBagConstraints.EAST,
						GridBagConstraints.HORIZONTAL, insetsLeft, 0, 0));
		panel.addComponent(panel, relationLabel,
				new GridBagConstraints(2, 2, 1, 1, 0d, 0d, GridBagConstraints.EAST,
						GridBagConstraints.HORIZONTAL, insetsLeft, 0, 0));

		panel.addComponent(panel, this.visualisationTypComboBox,
				new GridBagConstraints(3, 0, 1, 1, 0d, 0d, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, this.insets, 0, 0));
		
		panel.addComponent(panel, this.imageLayoutComboBox,
				new GridBagConstraints(3, 1, 1, 1, 0d, 0d, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, this.insets, 0, 0));

		panel.addComponent(panel, this.textImageRelation,
				new GridBagConstraints(3, 2, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						this.insets, 0, 0));

		// The template button spans rows 0 to 2 in column 4 and is the only cell with weight 1, so
		// it takes the spare space; a 35-pixel top inset pushes it down.
		panel.addComponent(panel, getTemplatePanel(),
				new GridBagConstraints(4, 0, 1, 3, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(35, 0, 0, 0), 0, 0));

		return panel;
	}

	/**
	 * Erzeugt das Panel in dem die geometrischen Angaben für die Signatur durchgeführt werden
	 * 
	 * @return
	 */
	private JPanel getSignatureFieldPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel = ComponentUtils.setTitledFocusableBorder(panel,
				Messages.getString("config.dialog.visualpdf.visualisation.signaturefield.title"));

		// row 0
		this.createSignaturefield = new JCheckBox(" "
				+ Messages.getString("config.dialog.visualpdf.visualisation.signaturefield.create"));
		// Toggling field creation re-runs enableComponents, because the page, position and size
		// widgets are enabled only when this box is ticked and the type is not NONE.
		this.createSignaturefield.addActionListener(e -> enableComponents(((PDFVisualisationTyp) VisualPDFPanel.this.visualisationTypComboBox.getSelectedItem()).getTyp()));
		final JPanel createSignaturefieldPanel = ComponentUtils.layoutCheckbox(this.createSignaturefield);

		int row = 0;
		int column = 0;
		panel.add(createSignaturefieldPanel, new GridBagConstraints(column, row, 2, 1, 1d, 1d,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// row 1
		row++;
		panel.add(createVisualisationPage(), new GridBagConstraints(column, row, 1, 1, 1d, 1d, GridBagConstraints.NORTH,
				GridBagConstraints.NONE, new Insets(0, 40, 0, 0), 0, 0));

		column++;
		panel.add(createVisualisationHeightWidth(), new GridBagConstraints(column, row, 1, 1, 1d, 1d,
				GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

		column++;
		final JLabel positionLabel = new JLabel(
				Messages.getString("config.dialog.visualpdf.visualisation.position")); //$NON-NLS-1$
		panel.add(positionLabel, new GridBagConstraints(column, row, 1, 1, 1d, 1d, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));

		column++;
		// The position selector sits in the last column but starts at row 0 with height 2, so it
		// stands beside both the checkbox row and the page and size row.
		panel.add(createPositionSelector(), new GridBagConstraints(column, 0, 1, 2, 1d, 1d, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

		return panel;
	}

	/**
	 * Select signature page panel
	 * 
	 * @return
	 */
	private JPanel createVisualisationPage()
	{
		final GridBagPanel panel = new GridBagPanel();

		this.onPageComboBox = new PDFOnPageComboBox();
		final JLabel onpageLabel = new JLabel(Messages.getString("config.dialog.visualpdf.visualisation.onpage")); //$NON-NLS-1$
		onpageLabel.setLabelFor(this.onPageComboBox);
		onpageLabel.setHorizontalAlignment(SwingConstants.TRAILING);


		panel.addComponent(panel, onpageLabel,
				new GridBagConstraints(0, 0, 1, 1, 1d, 1d, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));

		panel.addComponent(panel, this.onPageComboBox,
				new GridBagConstraints(1, 0, 1, 1, 1d, 1d, GridBagConstraints.NORTHEAST,
						GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		return panel;
	}

	/**
	 * Panel for height and width preferences
	 * 
	 * @return
	 */
	private JPanel createVisualisationHeightWidth()
	{
		final GridBagPanel panel = new GridBagPanel();
		// Both size fields use the look-and-feel's Label.font so their text matches the labels
		// around them.
		final Font font = (Font) UIManager.get("Label.font"); //$NON-NLS-1$
		this.visualisationHeight = new CentimeterTextField(1d, 99.9d);
		// Each size field gets two focus listeners: the shared highlight one from ComponentUtils
		// and a VisualisationFrameChangeListener that pushes the new size to the position cursor
		// when focus leaves.
		this.visualisationHeight.addFocusListener(ComponentUtils.createFocusListenerFor(this.visualisationHeight));

		this.visualisationHeight.setFont(font);
		this.visualisationHeight.setColumns(4);


		this.visualisationHeight.addFocusListener(new VisualisationFrameChangeListener());
		final JLabel heightLabel = new JLabel(
				Messages.getString("config.dialog.visualpdf.visualisation.position.height")); //$NON-NLS-1$
		heightLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		heightLabel.setLabelFor(this.visualisationHeight);

		this.visualisationWidth = new CentimeterTextField(1d, 99.9d);
		this.visualisationWidth.setFont(font);
		this.visualisationWidth.setColumns(4);
		this.visualisationWidth.addFocusListener(ComponentUtils.createFocusListenerFor(this.visualisationWidth));
		this.visualisationWidth.addFocusListener(new VisualisationFrameChangeListener());
		final JLabel widthLabel = new JLabel(Messages.getString("config.dialog.visualpdf.visualisation.position.width")); //$NON-NLS-1$
		widthLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		widthLabel.setLabelFor(this.visualisationWidth);

		// Laid out width first: the width label and field take columns 0 and 1 and the height pair
		// columns 2 and 3, although height is built first.
		panel.addComponent(panel, heightLabel,
				new GridBagConstraints(2, 0, 1, 1, 0d, 0d, GridBagConstraints.NORTHEAST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 5), 0, 0));

		panel.addComponent(panel, this.visualisationHeight,
				new GridBagConstraints(3, 0, 1, 1, 1d, 1d, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

		panel.addComponent(panel, widthLabel,
				new GridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.NORTHEAST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));

		panel.addComponent(panel, this.visualisationWidth,
				new GridBagConstraints(1, 0, 1, 1, 1d, 1d, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 10), 0, 0));

		return panel;
	}

	private GridBagPanel createPositionSelector()
	{

		final double[] colWeights =
		{ 1d };

		GridBagPanel panel = new GridBagPanel(colWeights);
		this.positionSelector = new PositionSelector(102, 142);
		this.positionSelector.setGridColumns(10);
		// The selector is given a 10 by 14 grid; load and restoreValues later size its cursor from
		// the centimetre fields.
		this.positionSelector.setGridRows(14);
		this.positionSelector.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

		// Swaps the border between light grey and the theme's focused textfield border, so
		// keyboard focus on the selector can be seen.
		this.positionSelector.addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				VisualPDFPanel.this.positionSelector
						.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
			}

			@Override
			public void focusGained(FocusEvent e)
			{
				VisualPDFPanel.this.positionSelector
						.setBorder(SignerTheme.TEXTFIELD_FOCUSED);
			}
		});

		final JLabel positionLabel = new JLabel(
				Messages.getString("config.dialog.visualpdf.visualisation.position")); //$NON-NLS-1$
		positionLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		positionLabel.setLabelFor(this.positionSelector);
		positionLabel.setToolTipText(
				Messages.getResource("config.dialog.visualpdf.visualisation.position.tooltip")); //$NON-NLS-1$
		positionLabel.setDisplayedMnemonic("P".charAt(0)); //$NON-NLS-1$

		panel.addComponent(panel, this.positionSelector,
				new GridBagConstraints(0, 0, 1, 1, 1d, 1d, GridBagConstraints.NORTH, GridBagConstraints.NONE,
						new Insets(0, 5, 0, 0), 0, 0));
		return panel;
	}

	/**
	 * Panel with new font informations
	 * 
	 * @return Panel
	 */
	private JPanel createVisualisationFontGraphic()
	{
		final JPanel panel = new JPanel();
		// GridLayout(1, 2) gives the font group and the image group equal halves of the row.
		panel.setLayout(new GridLayout(1, 2));
		panel.add(createVisualisationFont());
		panel.add(createVisualisationGraphic());

		return panel;
	}

	/**
	 * Label for the visualisation font values displayed within the signature area
	 * 
	 * @return Label
	 */
	private JPanel createVisualisationFont()
	{
		final GridBagPanel panel;
		final double[] colWeights =
		{ 0.1, 0.1 };

		panel = new GridBagPanel(colWeights);
		final Border border = new TitledCurvedBorder(Messages.getString("config.dialog.visualpdf.visualisation.font.title")); //$NON-NLS-1$
		panel.setBorder(border);
		panel.setFocusable(true);

		final String useAutoFontSizeLabel = Messages.getString("config.dialog.visualpdf.visualisation.fontsize.autoresize");
		this.useAutoFontSize = new JCheckBox(useAutoFontSizeLabel);
		// The auto-size checkbox's natural width becomes the column width for the four font
		// combos, so all of them line up at that width.
		final int colWidth = (int) this.useAutoFontSize.getPreferredSize().getWidth();

		setColDimension(this.useAutoFontSize, colWidth);
		final JPanel useAutoFontSizePanel = ComponentUtils.layoutCheckbox(this.useAutoFontSize);

		// The checkbox has empty text; the separate pdfACompatibilityLabel shows the wording, and
		// the same message is set as accessible name so assistive tools still read it.
		this.pdfACompatibility = new JCheckBox("");
		this.pdfACompatibility.getAccessibleContext().setAccessibleName(Messages.getString("config.dialog.visualpdf.visualisation.pdfacompatibility.label"));
		// Ticking PDF/A re-runs enableComponents so the family and colour combos lock or unlock;
		// the instanceof check skips the call when the combo has no PDFVisualisationTyp selected,
		// such as a null selection.
		this.pdfACompatibility.addActionListener(e -> {
			if (VisualPDFPanel.this.visualisationTypComboBox.getSelectedItem() instanceof PDFVisualisationTyp)
			{
				enableComponents(((PDFVisualisationTyp) VisualPDFPanel.this.visualisationTypComboBox.getSelectedItem()).getTyp());
			}
		});
		final JPanel pdfACompatibilityPanel = ComponentUtils.layoutCheckbox(this.pdfACompatibility);


		this.fontColorComboBox = new FontColorComboBox();
		setColDimension(this.fontColorComboBox, colWidth);
		this.fontFamilyComboBox = new FontFamilyComboBox();
		setColDimension(this.fontFamilyComboBox, colWidth);
		this.fontFormatComboBox = new FontFormatComboBox();
		setColDimension(this.fontFormatComboBox, colWidth);
		this.fontSizeComboBox = new FontSizeComboBox();
		setColDimension(this.fontSizeComboBox, colWidth);

		final JLabel pdfACompatibilityLabel = new JLabel(Messages.getString("config.dialog.visualpdf.visualisation.pdfacompatibility.label"));
		pdfACompatibilityLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		setColDimension(pdfACompatibilityLabel, pdfACompatibilityLabel.getPreferredSize().width);


		final JLabel fontFamilyLabel = new JLabel(
				Messages.getString("config.dialog.visualpdf.visualisation.fontfamily")); //$NON-NLS-1$
		fontFamilyLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		fontFamilyLabel.setLabelFor(this.fontFamilyComboBox);

		final JLabel fontColorLabel = new JLabel(
				Messages.getString("config.dialog.visualpdf.visualisation.fontcolor")); //$NON-NLS-1$
		fontColorLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		fontColorLabel.setLabelFor(this.fontColorComboBox);

		final JLabel fontSizeLabel = new JLabel(
				Messages.getString("config.dialog.visualpdf.visualisation.fontsize")); //$NON-NLS-1$
		fontSizeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		fontSizeLabel.setLabelFor(this.fontSizeComboBox);
		// The accessible name joins the font-size label and the checkbox text, so it is read as
		// one phrase about the font size.
		this.useAutoFontSize.getAccessibleContext()
				.setAccessibleName(fontSizeLabel.getText() + " " + useAutoFontSizeLabel);

		this.useAutoFontSize.setToolTipText(MultiLineTooltips.wrapToolTip(Messages.getString(
				"config.dialog.visualpdf.visualisation.fontsize.autoresize.tooltip")));

		final JLabel fontFormatLabel = new JLabel(
				Messages.getString("config.dialog.visualpdf.visualisation.fontformat")); //$NON-NLS-1$
		fontFormatLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		fontFormatLabel.setLabelFor(this.fontFormatComboBox);

		// Rows: 0 PDF/A, 1 family, 2 colour, 3 size, 4 the auto-size checkbox under the size
		// combo, 5 format with the bottom inset.
		int gridy = 0;

		// pdf compatibility preference
		panel.addComponent(panel, pdfACompatibilityLabel,
				new GridBagConstraints(0, gridy, 1, 1, 0d, 0d, GridBagConstraints.EAST,
						GridBagConstraints.NONE, this.insets, 0, 0));

		panel.addComponent(panel, pdfACompatibilityPanel,
				new GridBagConstraints(1, gridy, 1, 1, 0d, 0d, GridBagConstraints.WEST,
						GridBagConstraints.NONE, this.insets, 0, 0));

		gridy++;
		panel.addComponent(panel, fontFamilyLabel,
				new GridBagConstraints(0, gridy, 1, 1, 0d, 0d, GridBagConstraints.EAST,
						GridBagConstraints.NONE, this.insets, 0, 0));

		panel.addComponent(panel, this.fontFamilyComboBox,
				new GridBagConstraints(1, gridy, 1, 1, 0d, 0d, GridBagConstraints.WEST,
						GridBagConstraints.NONE, this.insets, 0, 0));

		// colors for signature text
		gridy++;
		panel.addComponent(panel, fontColorLabel,
				new GridBagConstraints(0, gridy, 1, 1, 0d, 0d, GridBagConstraints.EAST,
						GridBagConstraints.NONE, this.insets, 0, 0));

		panel.addComponent(panel, this.fontColorComboBox,
				new GridBagConstraints(1, gridy, 1, 1, 0d, 0d, GridBagConstraints.WEST,
						GridBagConstraints.NONE, this.insets, 0, 0));

		// font size

		gridy++;
		panel.addComponent(panel, fontSizeLabel,
				new GridBagConstraints(0, gridy, 1, 1, 0d, 0d, GridBagConstraints.EAST,
						GridBagConstraints.NONE, this.insets, 0, 0));

		panel.addComponent(panel, this.fontSizeComboBox,
				new GridBagConstraints(1, gridy, 1, 1, 0d, 0d, GridBagConstraints.WEST,
						GridBagConstraints.NONE, this.insets, 0, 0));

		gridy++;
		panel.addComponent(panel, useAutoFontSizePanel,
				new GridBagConstraints(1, gridy, 1, 1, 0d, 0d, GridBagConstraints.WEST,
						GridBagConstraints.NONE, this.insets, 0, 0));

		// font style

		gridy++;
		panel.addComponent(panel, fontFormatLabel,
				new GridBagConstraints(0, gridy, 1, 1, 0d, 0d, GridBagConstraints.EAST,
						GridBagConstraints.NONE, this.insetsBottom, 0, 0));

		panel.addComponent(panel, this.fontFormatComboBox,
				new GridBagConstraints(1, gridy, 1, 1, 0d, 0d, GridBagConstraints.WEST,
						GridBagConstraints.NONE, this.insetsBottom, 0, 0));

		return panel;
	}

	/**
	 * The Panel including the graphic placed in signature area
	 * 
	 * @return Panel
	 */
	private JPanel createVisualisationGraphic()
	{
		final GridBagPanel panel = new GridBagPanel();
		final TitledCurvedBorder border = new TitledCurvedBorder(
				Messages.getString("config.dialog.visualpdf.visualisation.image.title")); //$NON-NLS-1$
		panel.setBorder(border);
		panel.setFocusable(true);
		panel.setToolTipText(MultiLineTooltips.wrapToolTip(Messages.getString("config.dialog.visualpdf.visualisation.image.tooltip"))); //$NON-NLS-1$

		final JLabel previewLabel = new JLabel(
				Messages.getString("config.dialog.visualpdf.visualisation.preview")); //$NON-NLS-1$
		previewLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		previewLabel.setFocusable(true);
		// The preview label is made focusable and given the highlight listener, so keyboard focus
		// can stop on the preview's caption.
		previewLabel.addFocusListener(ComponentUtils.createFocusListenerFor(previewLabel));
		// Reads the type combo, so createSignatureFieldDecisionPanel must already have run. initGUI builds
		// the decision panel first to ensure this.
		this.imageDisplay = new ImageComponent(
				(PDFVisualisationTyp) this.visualisationTypComboBox.getSelectedItem());
		this.imageDisplay.setBgColor(panel.getBackground());
		previewLabel.setLabelFor(this.imageDisplay);

		panel.addComponent(panel, createWhichImageButtonGroup(),
				new GridBagConstraints(0, 0, 2, 1, 0d, 0d, GridBagConstraints.NORTH,
						GridBagConstraints.NONE, this.insets, 0, 0));

		// row 1
		panel.addComponent(panel, previewLabel,
				new GridBagConstraints(0, 1, 1, 1, 0d, 0d, GridBagConstraints.EAST,
						GridBagConstraints.NONE, this.insets, 0, 0));

		panel.addComponent(panel, this.imageDisplay,
				new GridBagConstraints(1, 1, 1, 1, 0d, 0d, GridBagConstraints.EAST,
						GridBagConstraints.NONE, this.insets, 0, 0));

		return panel;
	}

	private class WhichImageActionListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			PDFStdImage psi;
			// Standard option: preview the combo's current image, unlock the combo and lock the
			// file button; the combo must have a PDFStdImage selected.
			if (stdImage.isSelected())
			{
				psi = (PDFStdImage) stdImageComboBox.getSelectedItem();
				imageDisplay.setStdImage(psi.getImage(), psi.getDisplayText());
				stdImageComboBox.setEnabled(true);
				chooseImageButton.setEnabled(false);
			}
			// User option: show ownImage if it exists, otherwise clear the preview, then swap
			// which of combo and button is usable. Both ifs are tested, but the ButtonGroup lets
			// at most one radio be selected.
			if (userImage.isSelected())
			{
				if (ownImage.exists())
				{
					imageDisplay.setImage(ownImage.getImage(), ownImage.getUri().toString());
				}
				else
				{
					imageDisplay.clear();
				}
				stdImageComboBox.setEnabled(false);
				chooseImageButton.setEnabled(true);
			}
		}
	}

	private class StdImageSelectorActionListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Refreshes the preview on any action from the standard-image combo, so it also
			// follows selections made from code when the combo fires actions for them.
			PDFStdImage psi = (PDFStdImage) stdImageComboBox.getSelectedItem();
			imageDisplay.setStdImage(psi.getImage(), psi.getDisplayText());
		}
	}

	private JPanel createWhichImageButtonGroup()
	{
		final WhichImageActionListener whichImageActionListener = new WhichImageActionListener();
		// Both radios get empty text; the combo and the file button beside them act as their
		// visible labels, and the accessible names carry the wording.
		this.stdImage = new AccessibleRadioButton(""); //$NON-NLS-1$
		this.stdImage.addActionListener(whichImageActionListener);
		this.stdImage.getAccessibleContext().setAccessibleName(
				Messages.getString("config.dialog.visualpdf.visualisation.stdimage.accessname")); //$NON-NLS-1$
		this.stdImageComboBox = new PDFStdImageComboBox();
		this.stdImageComboBox.setToolTipText(
				Messages.getString("config.dialog.visualpdf.visualisation.stdimage.tooltip")); //$NON-NLS-1$
		this.stdImageComboBox.addActionListener(new StdImageSelectorActionListener());

		this.userImage = new AccessibleRadioButton(""); //$NON-NLS-1$
		this.userImage.addActionListener(whichImageActionListener);
		this.userImage.getAccessibleContext().setAccessibleName(
				Messages.getString("config.dialog.visualpdf.visualisation.userimage.accessname")); //$NON-NLS-1$

		this.userImage.setToolTipText(MultiLineTooltips.wrapToolTip(Messages
				.getString("config.dialog.visualpdf.visualisation.userimage.tooltip"))); //$NON-NLS-1$

		this.chooseImageButton = new IconButton();

		// The file button's Action comes from the document's action factory and is given this
		// panel, which implements SelectedFileHandler and so offers setFileToLoad and
		// getLastFolder.
		this.chooseImageButton.setAction(
				Document.getInstance().getActionFactory().createLoadPDFSignatureImageAction(this));

		final double[] colWeights =
		{ 0d, 0.1 };
		final GridBagPanel panel = new GridBagPanel(colWeights);
		panel.addComponent(panel, this.stdImage,
				new GridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.EAST,
						GridBagConstraints.NONE, this.insets, 0, 0));

		panel.addComponent(panel, this.stdImageComboBox,
				new GridBagConstraints(1, 0, 1, 1, 0d, 0d, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, this.insets, 0, 0));

		panel.addComponent(panel, this.userImage,
				new GridBagConstraints(0, 1, 1, 1, 0d, 0d, GridBagConstraints.EAST,
						GridBagConstraints.NONE, this.insets, 0, 0));

		panel.addComponent(panel, this.chooseImageButton,
				new GridBagConstraints(1, 1, 1, 1, 0d, 0d, GridBagConstraints.WEST, GridBagConstraints.NONE,
						this.insets, 0, 0));

		final ButtonGroup whichImageButtonGroup = new ButtonGroup();
		whichImageButtonGroup.add(this.stdImage);
		whichImageButtonGroup.add(this.userImage);
		// The standard image starts selected, both on the button and in the group.
		this.stdImage.setSelected(true);
		whichImageButtonGroup.setSelected(this.stdImage.getModel(), true);

		return panel;
	}

	/** {@inheritDoc} */
	@Override
	public String getHelpContext()
	{
		return Messages.getResource("config.dialog.visualpdf.helpcontext");
	}

	/** {@inheritDoc} */
	@Override
	public Icon getIcon()
	{
		return ComponentUtils.getIcon("config.dialog.visualpdf");
	}

	/** {@inheritDoc} */
	@Override
	public String getTitle()
	{
		return Messages.getString("config.dialog.visualpdf");
	}

	/** {@inheritDoc} */
	@Override
	public void load()
	{
		final SignConfig signConfig = (SignConfig) this.process.getConfig();

		// The radios start from the stored visibility flag; a stored type of NONE below overrides
		// them to invisible.
		this.visibleSignatureField.setSelected(signConfig.visibleSignatureField());
		this.invisibleSignatureField.setSelected(!signConfig.visibleSignatureField());

		this.useIssuerFromCertificate.setSelected(signConfig.useSignatureIssuer());
		this.useIssuerName.setSelected(!signConfig.useSignatureIssuer());
		this.issuerTextField.setText(signConfig.getPdfSignatureExtentionSignatureIssuer());

		this.buttonUseDate.setSelected(signConfig.useDate());
		this.dateFormatComboBox.setDateFormat(signConfig.getPdfSignatureExtentionDateFormat());

		this.visualisationTypComboBox.setTyp(signConfig.getPdfSignatureExtentionVisualisationTyp());
		// A stored type of NONE ends with the invisible radio selected and the type combo locked,
		// the same state the invisible radio's listener produces.
		if (signConfig.getPdfSignatureExtentionVisualisationTyp().equals(PDFVisualisationTypEnum.NONE))
		{
			this.invisibleSignatureField.setSelected(true);
			this.visualisationTypComboBox.setEnabled(false);
		}

		this.imageLayoutComboBox
				.setVisibleSignatureLayout(signConfig.getPdfSignatureExtentionVisibleSignatureLayout());


		this.onPageComboBox.setOnPageIndex(signConfig.getPdfSignatureExtentionPage());
		this.visualisationHeight.setCM(signConfig.getPdfSignatureExtentionVisualHeight());
		this.visualisationWidth.setCM(signConfig.getPdfSignatureExtentionVisualWidth());
		this.positionSelector.setPositionX(signConfig.getPdfSignatureExtentionPositionX());
		this.positionSelector.setPositionY(signConfig.getPdfSignatureExtentionPositionY());
		this.textImageRelation.setImageRatio(signConfig.getPdfSignatureExtentionImageRatio());
		// The cursor size is read back from the size fields after setCM, not from the config, so
		// the cursor matches what the fields now hold.
		this.positionSelector.setCursorHeightInCentimeter(this.visualisationHeight.getCM());
		this.positionSelector.setCursorWidthInCentimeter(this.visualisationWidth.getCM());
		this.fontFamilyComboBox.setFontEnum(signConfig.getPdfSignatureExtentionFont());
		this.fontSizeComboBox.setFontSize(signConfig.getPdfSignatureExtentionFontSize());
		this.useAutoFontSize.setSelected(signConfig.useDynamicTextSize());
		this.pdfACompatibility.setSelected(signConfig.getPdfSignatureExtentionPdfACompatibility());
		this.fontColorComboBox.setTextColor(signConfig.getPdfSignatureExtentionTextColor());
		this.fontFormatComboBox
				.setTextFormatting(signConfig.getPdfSignatureExtentionTextFormatting());
		this.createSignaturefield.setSelected(signConfig.createSignatureField());

		final String imageFilePath = signConfig.getPdfSignatureExtentionImageFile();
		// A null or empty path leaves the image choice as it is; an unparsable path is logged and
		// skipped, so loading still finishes.
		if (imageFilePath != null && !imageFilePath.isEmpty())
		{
			try
			{
				setImageURI(new URI(imageFilePath));
			}
			catch (URISyntaxException e)
			{
				LOG.error(
						"Angabe fuer <imagefile> in Einstellungen ist nicht gueltig: {}", imageFilePath, e);
			}
		}

		// Runs last so enabled states, forced deselections and the image preview reflect every
		// value set above; for example a stored NONE type unticks createSignaturefield even if the
		// config had it ticked.
		enableComponents(signConfig.getPdfSignatureExtentionVisualisationTyp());
	}

	/** {@inheritDoc} */
	@Override
	public void save()
	{
		final SignConfig signConfig = (SignConfig) this.process.getConfig();
		// Visibility is saved from the visible radio alone; the invisible radio has no setting of
		// its own.
		signConfig.setUseDynamicPdfSignatureExtention(this.visibleSignatureField.isSelected());

		signConfig.useSignatureIssuer(this.useIssuerFromCertificate.isSelected());
		signConfig.setPdfSignatureExtentionSignatureIssuer(this.issuerTextField.getText());

		signConfig.useDate(this.buttonUseDate.isSelected());
		signConfig.setPdfSignatureExtentionDateFormat(this.dateFormatComboBox.getDateFormat());
		signConfig
				.setPdfSignatureExtentionVisualisationTyp(this.visualisationTypComboBox.getTyp());
		signConfig.setPdfSignatureExtentionVisibleSignatureLayout(
				this.imageLayoutComboBox.getVisibleSignatureLayout());
		signConfig.setPdfSignatureExtentionPage(this.onPageComboBox.getOnPageIndex());
		signConfig.setPdfSignatureExtentionVisualHeight(this.visualisationHeight.getCM());
		signConfig.setPdfSignatureExtentionVisualWidth(this.visualisationWidth.getCM());
		signConfig.setPdfSignatureExtentionPositionX(this.positionSelector.getPositionX());
		signConfig.setPdfSignatureExtentionPositionY(this.positionSelector.getPositionY());
		signConfig.setPdfSignatureExtentionImageRatio(this.textImageRelation.getImageRatio());
		signConfig.setPdfSignatureExtentionFont(this.fontFamilyComboBox.getFontEnum());
		signConfig.setPdfSignatureExtentionFontSize(this.fontSizeComboBox.getFontSize());
		signConfig.useDynamicTextSize(this.useAutoFontSize.isSelected());
		signConfig.setPdfSignatureExtentionPdfACompatibility(this.pdfACompatibility.isSelected());
		signConfig.setPdfSignatureExtentionTextColor(this.fontColorComboBox.getTextColor());
		signConfig
				.setPdfSignatureExtentionTextFormatting(this.fontFormatComboBox.getTextFormatting());

		final URI uri = getImageURI();
		// A null URI is stored as an empty string, which load treats as no image and skips.
		signConfig.setPdfSignatureExtentionImageFile(uri != null ? uri.toString() : "");

		signConfig.setCreateSignatureField(this.createSignaturefield.isSelected());
	}

	@Override
	public JComponent getView()
	{
		return this.content;
	}

	public JFrame getJFrame()
	{
		return null;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Order is required: storeValues reads the old widgets, initGUI replaces every widget
		// field with new instances, and restoreValues writes into the new ones; swapping steps
		// would read or write the wrong widgets.
		storeValues();
		// Drops the old scroll pane so the one initGUI adds is the only child of content.
		this.content.removeAll();		
		initGUI();
		restoreValues();
		// Makes Swing lay out the replaced children again.
		this.content.revalidate();
	}

	public Properties getProperties()
	{
		final Properties properties = new Properties();
		// Besides building the result, this refreshes part of the temp snapshot used by
		// restoreValues.
		this.tempVisibleSignatureField = this.visibleSignatureField.isSelected();
		this.tempInvisibleSignatureField = this.invisibleSignatureField.isSelected();
		this.tempUseIssuerFromCertificate = this.useIssuerFromCertificate.isSelected();
		this.tempVisualisationTyp = this.visualisationTypComboBox.getTyp();
		this.tempVisibleSignatureLayout = this.imageLayoutComboBox.getVisibleSignatureLayout();
		this.tempUseAutoFont = this.useAutoFontSize.isSelected();
		
		// Enums are stored by name() and numbers and flags by string concatenation, so a height of
		// 3.5 cm becomes "3.5" and a ticked box "true".
		properties.setProperty("visualisationTyp",
				this.visualisationTypComboBox.getTyp().name());
		properties.setProperty("visibleSignatureLayout",
				this.imageLayoutComboBox.getVisibleSignatureLayout().name());

		// The key useDynamicPdfSignature carries the visible-radio state, the same value save
		// passes to setUseDynamicPdfSignatureExtention.
		properties.setProperty("useDynamicPdfSignature",
				"" + this.visibleSignatureField.isSelected());
		properties.setProperty("useSignatureIssuer",
				"" + this.useIssuerFromCertificate.isSelected());
		properties.setProperty("imageRatio", "" + this.textImageRelation.getImageRatio());
		properties.setProperty("page", "" + this.onPageComboBox.getOnPageIndex());

		properties.setProperty("textFormatting",
				this.fontFormatComboBox.getTextFormatting().name());
		properties.setProperty("signatureIssuer", this.issuerTextField.getText());

		properties.setProperty("textFont", this.fontFamilyComboBox.getFontEnum().name());
		properties.setProperty("visualHeight", "" + this.visualisationHeight.getCM());
		properties.setProperty("visualWidth", "" + this.visualisationWidth.getCM());

		properties.setProperty("useDynamicTextSize", "" + this.useAutoFontSize.isSelected());
		properties.setProperty("positionY", "" + this.positionSelector.getPositionY());
		properties.setProperty("positionX", "" + this.positionSelector.getPositionX());
		properties.setProperty("useDate", "" + this.buttonUseDate.isSelected());
		properties.setProperty("dateFormat", this.dateFormatComboBox.getDateFormat());
		properties.setProperty("pdfACompatibility", "" + this.pdfACompatibility.isSelected());
		properties.setProperty("textSize", "" + this.fontSizeComboBox.getFontSize());
		properties.setProperty("textColor", this.fontColorComboBox.getTextColor().name());
		final URI uri = getImageURI();
		// No image is written as an empty string, as in save.
		properties.setProperty("imagefile", uri != null ? uri.toString() : "");
		properties.setProperty("createSignatureField", "" + this.createSignaturefield.isSelected());
		return properties;
	}
	
	private void storeValues()
	{
		// Must run before the widgets are replaced; it reads each widget field once and keeps the
		// image only as URI text.
		this.tempVisibleSignatureField = this.visibleSignatureField.isSelected();
		this.tempInvisibleSignatureField = this.invisibleSignatureField.isSelected();
		this.tempUseIssuerFromCertificate = this.useIssuerFromCertificate.isSelected();
		this.tempIssuerText= this.issuerTextField.getText();
		this.tempUseDate  = this.buttonUseDate.isSelected();
		this.tempDateFormat =  this.dateFormatComboBox.getDateFormat();
		this.tempVisualisationTyp = this.visualisationTypComboBox.getTyp();
		this.tempVisibleSignatureLayout = this.imageLayoutComboBox.getVisibleSignatureLayout();
		this.tempOnPageIndex =  this.onPageComboBox.getOnPageIndex();
		this.tempVisualisationHeight = this.visualisationHeight.getCM();
		this.tempVisualisationWidth = this.visualisationWidth.getCM();
		this.tempPositionX = this.positionSelector.getPositionX();
		this.tempPositionY = this.positionSelector.getPositionY();
		this.tempImageRatio = this.textImageRelation.getImageRatio();
		this.tempFontFamily = this.fontFamilyComboBox.getFontEnum();
		this.tempFontSize = this.fontSizeComboBox.getFontSize();
		this.tempUseAutoFont = this.useAutoFontSize.isSelected();
		this.tempTextColor = this.fontColorComboBox.getTextColor();
		this.tempTextFormatting =  this.fontFormatComboBox.getTextFormatting();
		
		final URI uri = getImageURI();
		// An empty string stands for no image, and restoreValues then leaves the image choice
		// alone.
		this.tempImageURI = uri != null ? uri.toString() : "";
		this.tempCreateSignatureField = this.createSignaturefield.isSelected();
	}
	
	private void restoreValues()
	{
		this.visibleSignatureField.setSelected(this.tempVisibleSignatureField);
		this.invisibleSignatureField.setSelected(this.tempInvisibleSignatureField);
		this.useIssuerFromCertificate.setSelected(this.tempUseIssuerFromCertificate);
		// One flag decides both issuer radios, so the restored choice cannot differ between them.
		this.useIssuerName.setSelected(!this.tempUseIssuerFromCertificate);
		this.issuerTextField.setText(this.tempIssuerText);
		this.buttonUseDate.setSelected(this.tempUseDate);
		this.dateFormatComboBox.setDateFormat(this.tempDateFormat);
		this.visualisationTypComboBox.setTyp(this.tempVisualisationTyp);
		this.imageLayoutComboBox.setVisibleSignatureLayout(this.tempVisibleSignatureLayout);
		this.onPageComboBox.setOnPageIndex(this.tempOnPageIndex);
		this.visualisationHeight.setCM(this.tempVisualisationHeight);
		this.visualisationWidth.setCM(this.tempVisualisationWidth);
		this.positionSelector.setPositionX(this.tempPositionX);
		this.positionSelector.setPositionY(this.tempPositionY);
		this.textImageRelation.setImageRatio(this.tempImageRatio);
		// The cursor size is refreshed only after both size fields are restored, the same order
		// load uses.
		this.positionSelector.setCursorHeightInCentimeter(this.visualisationHeight.getCM());
		this.positionSelector.setCursorWidthInCentimeter(this.visualisationWidth.getCM());
		this.fontFamilyComboBox.setFontEnum(this.tempFontFamily);
		this.fontSizeComboBox.setFontSize(this.tempFontSize);
		this.useAutoFontSize.setSelected(this.tempUseAutoFont);
		this.fontColorComboBox.setTextColor(this.tempTextColor);
		this.fontFormatComboBox.setTextFormatting(this.tempTextFormatting);
		this.createSignaturefield.setSelected(this.tempCreateSignatureField);

		final String imageFilePath = this.tempImageURI;
		// The image choice is restored through setImageURI, which also picks the standard or user
		// radio from the URI text.
		if (imageFilePath != null && !imageFilePath.isEmpty())
		{
			try
			{
				setImageURI(new URI(this.tempImageURI));
			}
			catch (URISyntaxException e)
			{
				LOG.error(
						"<imagefile> in Einstellungen ist nicht gueltig: {}", imageFilePath, e);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public File getLastFolder()
	{
		return new File(this.lastFolderName);
	}

	/** {@inheritDoc} */
	@Override
	public void setFileToLoad(File selectedFile)
	{
		// A null file is logged and ignored; nothing else changes.
		if (selectedFile == null)
		{
			LOG.error("File wird erwartet: {}", selectedFile);
			return;
		}
		// Remembers the chosen file's folder for the next getLastFolder call.
		this.lastFolderName = selectedFile.getParent();

		if (selectedFile.toString().contains("http") //$NON-NLS-1$
				&& !selectedFile.toString().startsWith("jar:")) //$NON-NLS-1$
		{
			String uriString = selectedFile.toString()
					.substring(selectedFile.toString().indexOf("http")); //$NON-NLS-1$

			uriString = uriString.replace(new StringBuilder("http:/"), //$NON-NLS-1$
					new StringBuilder("http://")); //$NON-NLS-1$
			try
			{
				final URI fileURL = new URI(uriString);
				this.ownImage.setUri(fileURL);
			}
			catch (URISyntaxException e)
			{
				// A malformed URI is only logged; ownImage keeps its earlier content and the
				// preview below is still set from it.
				LOG.error("", e);
			}
		}
		else
		{
			// A local file is handed to ownImage directly.
			this.ownImage.setImageFile(selectedFile);
		}
		// The preview is updated from ownImage after either branch.
		this.imageDisplay.setImage(this.ownImage.getImage(),
				this.ownImage.getUri().toString());
	}

	/** {@inheritDoc} */
	@Override
	public void setFilesToLoad(File[] files)
	{
		// intentionally not implemented
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Ignores null events, events from other sources and deselections; a combo change fires
		// DESELECTED for the old item and SELECTED for the new one, so only the second gets
		// through.
		if (e == null)
		{
			return;
		}
		if (!(e.getSource() instanceof PDFVisualisationTypComboBox))
		{
			return;
		}
		if (e.getStateChange() != ItemEvent.SELECTED)
		{
			return;
		}
		final Object source = e.getSource();
		PDFVisualisationTypComboBox cb = (PDFVisualisationTypComboBox) source;

		PDFVisualisationTyp vTyp = (PDFVisualisationTyp) cb.getSelectedItem();

		// Acts only with an editable licence; otherwise a type change leaves the enabled states
		// untouched.
		if (this.licenceTyp.isEditable())
		{
			enableComponents(vTyp.getTyp());
			if (vTyp.getTyp().equals(PDFVisualisationTypEnum.NONE))
			{
				// Choosing NONE in the combo mirrors the invisible radio: select it, lock the
				// combo and move focus there. invokeLater defers this until the combo has finished
				// handling the current selection event.
				SwingUtilities.invokeLater(() -> {
					VisualPDFPanel.this.invisibleSignatureField.setSelected(true);
					VisualPDFPanel.this.visualisationTypComboBox.setEnabled(false);
					VisualPDFPanel.this.invisibleSignatureField.requestFocus();
					VisualPDFPanel.this.invisibleSignatureField.requestFocusInWindow();
				});
			}

		}
	}

	private void enableComponents(PDFVisualisationTypEnum typ)
	{
		// With an editable licence each type sets its own widget states; with a null or
		// non-editable licence setLookByLicence decides the look of the whole content instead.
		if (this.licenceTyp != null && this.licenceTyp.isEditable())
		{
			// Any type but NONE enables field creation; NONE disables and unticks it.
			final boolean enabled = !typ.equals(PDFVisualisationTypEnum.NONE);
			this.createSignaturefield.setEnabled(enabled);
			if (!this.createSignaturefield.isEnabled())
			{
				this.createSignaturefield.setSelected(false);
			}
			// Page, position and size need both a visible type and a ticked create box; for
			// example IMAGE with the box unticked leaves all of them disabled.
			this.onPageComboBox.setEnabled(enabled && this.createSignaturefield.isSelected());

			enablePositionComponents(enabled && this.createSignaturefield.isSelected());
			
			// Runs before the type branches, which then set the final enabled states of the issuer
			// and date widgets through enableAdditionalInfos.
			setIssuerFieldsEnable(enabled);

			// Type table: NONE turns off fonts, layout, ratio, issuer and date, and image; TEXT
			// turns on fonts and issuer and date but off layout and image; BOTH turns everything
			// on; IMAGE turns on only the image group.
			if (typ.equals(PDFVisualisationTypEnum.NONE))
			{
				enableFontComponents(false);
				this.imageLayoutComboBox.setEnabled(false);
				this.textImageRelation.setEnabled(false);
				enableAdditionalInfos(false);
				enableImageComponents(false);
			}
			if (typ.equals(PDFVisualisationTypEnum.TEXT))
			{
				enableFontComponents(true);
				this.imageLayoutComboBox.setEnabled(false);
				enableAdditionalInfos(true);
				enableImageComponents(false);
			}

			if (typ.equals(PDFVisualisationTypEnum.BOTH))
			{
				enableFontComponents(true);
				this.imageLayoutComboBox.setEnabled(true);
				this.textImageRelation.setEnabled(true);
				enableAdditionalInfos(true);
				enableImageComponents(true);
			}

			if (typ.equals(PDFVisualisationTypEnum.IMAGE))
			{
				enableFontComponents(false);
				this.imageLayoutComboBox.setEnabled(false);
				this.textImageRelation.setEnabled(false);
				enableAdditionalInfos(false);
				enableImageComponents(true);
			}

			// Repaints so greyed-out widgets show their new state at once.
			this.content.repaint();
		}
		else
		{
			JComponentUtils.setLookByLicence(this.content, this.licenceTyp);
		}
	}

	private void setIssuerFieldsEnable(boolean enable)
	{
		// Disabling selects the certificate option and unticks the date, so a type of NONE falls
		// back to those choices; enabling leaves the date box's tick as it was.
		this.useIssuerFromCertificate.setSelected(!enable);
		this.useIssuerName.setEnabled(enable);
		this.issuerTextField.setEnabled(enable);
		this.buttonUseDate.setEnabled(enable);
		if (!enable)
		{
			this.buttonUseDate.setSelected(enable);
		}
	}

	private void enablePositionComponents(boolean b)
	{
		// The position selector and both size fields always share one enabled state.
		this.positionSelector.setEnabled(b);
		this.visualisationHeight.setEnabled(b);
		this.visualisationWidth.setEnabled(b);
	}

	/**
	 * enable or disable graphical components for an selected options
	 * 
	 * @param b
	 */
	private void enableFontComponents(boolean b)
	{
		// Family and colour stay locked while PDF/A is ticked; size, format and auto-size follow b
		// only. Example: b true with PDF/A ticked enables size and format but not family or
		// colour.
		this.pdfACompatibility.setEnabled(b);
		this.fontFamilyComboBox.setEnabled(b && !this.pdfACompatibility.isSelected());
		this.fontColorComboBox.setEnabled(b && !this.pdfACompatibility.isSelected());
		this.fontSizeComboBox.setEnabled(b);
		this.fontFormatComboBox.setEnabled(b);
		this.useAutoFontSize.setEnabled(b);
	}

	/**
	 * enable or disable components for user informations
	 * 
	 * @param enable
	 */
	private void enableAdditionalInfos(boolean enable)
	{
		// The name field and the date format also depend on their controlling choice, so enable
		// true with the certificate option selected still leaves the name field disabled.
		this.useIssuerFromCertificate.setEnabled(enable);
		this.useIssuerName.setEnabled(enable);
		this.issuerTextField.setEnabled(enable && this.useIssuerName.isSelected());

		this.buttonUseDate.setEnabled(enable);
		this.dateFormatComboBox.setEnabled(enable && this.buttonUseDate.isSelected());

	}

	private void enableImageComponents(boolean b)
	{
		// Disabling clears the preview first; enabling redraws it from whichever radio is
		// selected, with the same steps WhichImageActionListener uses.
		if (!b)
		{
			this.imageDisplay.clear();
		}

		this.stdImage.setEnabled(b);
		this.stdImageComboBox.setEnabled(b && this.stdImage.isSelected());
		this.userImage.setEnabled(b);
		this.chooseImageButton.setEnabled(b && this.userImage.isSelected());

		this.imageDisplay.setEnabled(b);

		if (b)
		{
			if (this.stdImage.isSelected())
			{
				final PDFStdImage stdimage = (PDFStdImage) this.stdImageComboBox.getSelectedItem();
				this.imageDisplay.setStdImage(stdimage.getImage(), stdimage.getDisplayText());
			}
			if (this.userImage.isSelected())
			{
				if (this.ownImage.exists())
				{
					this.imageDisplay.setImage(this.ownImage.getImage(),
							this.ownImage.getUri().toString());
				}
				else
				{
					this.imageDisplay.clear();
				}
			}
		}

	}

	/**
	 * to bring elements into single columns
	 * 
	 * @param comp
	 * @param colWidth
	 */
	private void setColDimension(final JComponent comp, final int colWidth)
	{
		// Only the width is overridden; preferred and minimum heights keep the component's own
		// values. Setting the minimum too stops GridBagLayout from shrinking the component below
		// the column width when space is short.
		final Dimension pd = comp.getPreferredSize();
		pd.width = colWidth;
		final Dimension mind = comp.getMinimumSize();
		mind.width = colWidth;
		comp.setPreferredSize(pd);
		comp.setMinimumSize(mind);
	}

	/**
	 * Returns the URI of the currently selected standard or user image.
	 * 
	 * @return the image URI or null
	 */
	private URI getImageURI()
	{
		// Returns null when neither radio is selected. The user check runs second, but the
		// ButtonGroup lets only one radio be selected, so there is no real precedence.
		URI uri = null;
		if (this.stdImage.isSelected())
		{
			uri = ((PDFStdImage) this.stdImageComboBox.getSelectedItem()).getUri();
		}
		if (this.userImage.isSelected() && this.ownImage != null)
		{
			uri = this.ownImage.getUri();
		}
		return uri;
	}

	/**
	 * Erkennung bestimmter URIs und Vorbelegung des Dialogs mit den erkannten Images
	 * 
	 * @param uri
	 *            URI fuer die Bilddatei
	 */
	private void setImageURI(URI uri)
	{
		LOG.trace(uri);
		// Null and scheme-less URIs, such as a bare relative path, are logged and ignored, leaving
		// the current image choice unchanged.
		if (uri == null)
		{
			LOG.warn("URI wird erwartet: {}", uri);
			return;
		}
		if (uri.getScheme() == null)
		{
			LOG.warn("URI wird erwartet: {}", uri);
			return;
		}

		// Built-in images are recognised by path substring, so any scheme or prefix matches; the
		// certificate image maps to combo index 0, the ballpen image to index 1, and the method
		// stops there.
		if (uri.toString()
				.contains(PDF_IMAGEFILE_CERT)
				|| uri.toString().contains(PDF_IMAGEFILE_BALLPEN))
		{
			this.stdImage.setSelected(true);
			if (uri.toString().contains(PDF_IMAGEFILE_CERT))
			{
				this.stdImageComboBox.setSelectedIndex(0);
				return;
			}
			else if (uri.toString().contains(PDF_IMAGEFILE_BALLPEN))
			{
				this.stdImageComboBox.setSelectedIndex(1);
				return;
			}
		}

		// Everything else counts as a user image; the radio is selected even when nothing below
		// loads.
		this.userImage.setSelected(true);

		// File URIs load only if the file exists, otherwise a warning is logged; http URIs are
		// handed to ownImage as they are. Other schemes only change the radio.
		if (uri.getScheme().equals("file")) //$NON-NLS-1$
		{
			final File f = new File(uri);
			if (f.exists())
			{
				this.ownImage.setImageFile(f);
				this.imageDisplay.setImage(this.ownImage.getImage(), uri.toString());
			}
			else
			{
				LOG.warn("<imagefile> nicht gefunden: {}", uri);
			}
		}
		else if (uri.getScheme().equals("http")) //$NON-NLS-1$
		{
			this.ownImage.setUri(uri);
			this.imageDisplay.setImage(this.ownImage.getImage(), uri.toString());
		}

	}

	private class VisualisationFrameChangeListener implements FocusListener
	{
		@Override
		public void focusGained(FocusEvent e)
		{

		}

		@Override
		public void focusLost(FocusEvent e)
		{
			// Updates the cursor only when both size fields hold valid edits, so a half-typed
			// value is not passed on. The null check covers focus changes before
			// createPositionSelector has run, since getSignatureFieldPanel builds the size fields
			// first.
			if (VisualPDFPanel.this.visualisationHeight.isEditValid()
					&& VisualPDFPanel.this.visualisationWidth.isEditValid()
					&& VisualPDFPanel.this.positionSelector != null)
			{
				VisualPDFPanel.this.positionSelector
						.setCursorHeightInCentimeter(VisualPDFPanel.this.visualisationHeight.getCM());
				VisualPDFPanel.this.positionSelector
						.setCursorWidthInCentimeter(VisualPDFPanel.this.visualisationWidth.getCM());
			}
		}
	}

	public LicenceTyp getLicenceTyp()
	{
		return this.licenceTyp;
	}

	public void setLicenceTyp(LicenceTyp licenceTyp)
	{
		this.licenceTyp = licenceTyp;
		// Re-applies the enabled states at once, so a licence change takes effect without waiting
		// for another event.
		enableComponents(this.visualisationTypComboBox.getTyp());
	}
}
