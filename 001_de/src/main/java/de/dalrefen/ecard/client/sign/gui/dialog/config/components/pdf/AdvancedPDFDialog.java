/*
 * Shows one page of a PDF at a time so the user can pick an existing signable signature field or
 * drag new fields onto the page, then writes any new fields back into the file and stores the
 * chosen field in the process's SignConfig. The constructor reads PDFMetaData from the file and
 * builds per-page field maps in initMetaData. It then builds three areas: shape labels and size
 * spinners in the west panel, the field table with undo, assume and cancel buttons in the east
 * panel, and the page image with navigation in the center. Shared state ties these together.
 * selectedPage (0-based) and selectedPageGUI (1-based) move in step. pdfImagePanel is rebuilt on
 * every page change but keeps the same list of new (temporary) fields. selectedSignatureField, the
 * table's check column and the assume button are kept in sync by the two setFocusForSigField
 * overloads and changeSelectedSignatureField. A drag on a shape label shows a preview on the glass
 * pane, and the mouse release creates the fields.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.action.AbstractSignerAction;
import de.dalrefen.ecard.client.action.ContextSensitiveHelpAction;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.SignerTheme;
import de.dalrefen.ecard.client.gui.dialog.ErrorDialog;
import de.dalrefen.ecard.client.gui.dialog.RedundantErrorDialog;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.sign.control.process.impl.SignConfig;
import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.PDFMetaData;
import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.Page;
import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.SignatureField;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.DefaultFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.rendering.ImageType;

/**
 * A frame whose whole lifecycle starts in the constructor, which builds and shows it; closing only
 * hides it, and CleanUpWindowListener closes the metadata on a user close request.
 */
public class AdvancedPDFDialog extends JFrame implements ImageObserver {
	private static final long serialVersionUID = 1L;

	private static final Logger LOG = LogManager.getLogger(AdvancedPDFDialog.class);

	/**
	 * Name given to the single-field shape label; the drag and release handlers compare the source
	 * label's name with it to choose one field over a grid, the other label being named
	 * "multiSquare".
	 */
	private static final String ONE_SQUARE = "oneSquare";
	/**
	 * The navigation field shows "current page, splitter, page count"; the Enter handler parses
	 * the whole text as an int, so only text typed after focusGained has cleared the field can be
	 * accepted.
	 */
	private final String pageStringSplitter = " "
			+ Messages.getString("dialog.pdf.navigate.page.splitter") + " "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Pixel gap between neighbouring fields in a grid, used both for the drag preview and for the
	 * positions of the created fields; a row of n fields spans n widths plus (n - 1) paddings.
	 */
	private static final Integer HORIZONTAL_SIGFIELD_PADDING = 5;
	private static final Integer VERTICAL_SIGFIELD_PADDING = 5;

	/**
	 * Stays 0 when the metadata could not be read, which makes createPdfPanel reject every page
	 * index and leaves the page area empty.
	 */
	private int numberOfPages = 0;
	private transient List<Page> pdfPages;
	/**
	 * Index into pdfPages; every navigation path sets it together with selectedPageGUI so that
	 * selectedPageGUI == selectedPage + 1.
	 */
	private int selectedPage = 0;
	/**
	 * Page number shown to the user and stored as the page number of newly created fields.
	 */
	private int selectedPageGUI = 1;
	/**
	 * First and last pages are rendered once in initMetaData and reused by createPdfPanel; all
	 * other pages are rendered again on every visit.
	 */
	private transient BufferedImage pdfFirstPageImage;
	private transient BufferedImage pdfLastPageImage;

	private JPanel pdfPanel;

	private JTextField numberOfPagesTextField;
	private PdfImagePanel pdfImagePanel;
	/**
	 * Existing fields usable for signing, mapped to their 1-based page; it is the source for the
	 * table rows whenever the table is rebuilt.
	 */
	private transient HashMap<SignatureField, Integer> signableSignatureFieldMap;
	/**
	 * All existing fields, signable or not, mapped to their page; getFieldName checks it so that
	 * new names do not clash with names already in the PDF.
	 */
	private transient HashMap<SignatureField, Integer> allSignatureFieldMap;

	/**
	 * Draws the drag preview above the window; glassPaneImage is non-null while a drag from a
	 * shape label is in progress and is reset on release.
	 */
	private PDFGlassPane glassPane;
	transient private BufferedImage glassPaneImage;
	private JPanel westPanel;

	/**
	 * Grid size for the multi-field shape; the single-field shape ignores both spinners and always
	 * uses 1 by 1.
	 */
	private JSpinner rowCount;
	private JSpinner columnCount;
	/**
	 * Base name for new fields; getFieldName appends a counter to its text.
	 */
	private JTextField sigField;
	/**
	 * Target file; when the assume button is used and new fields exist, a temporary PDF with the
	 * added fields is moved over this file.
	 */
	private final File selectedPdfFile;
	private transient PDFMetaData pdfMetaData;
	/**
	 * Columns are a check flag (0), field name (1) and 1-based page number (2); rows are matched
	 * to fields by name.
	 */
	private final SignatureFieldDataModel signatureFieldListModel = new SignatureFieldDataModel();

	private JTable signatureFieldTable = null;

	private final IconButton undoButton = new IconButton();
	private final IconButton assumeButton = new IconButton();
	private final IconButton cancelButton = new IconButton();

	/**
	 * Current selection, either an existing field of the shown page or a newly placed one;
	 * AssumeAction hands its SignatureField to the process config.
	 */
	private transient VisibleSignatureField selectedSignatureField;

	/**
	 * Both are set only when a process name is passed to the constructor.
	 */
	private transient ProcessI process = null;
	private transient SignConfig signConfig = null;

	/**
	 * Multiplied with PdfImagePanel.scaled of a spinner value and rounded with Math.round to give
	 * sigFieldWidth and sigFieldHeight.
	 */
	private static final float CORRECTION = 2.8346457f;

	/**
	 * Pixel size of new fields; set first at the end of createDetailPanel and recomputed on every
	 * spinner change, so the drag and release handlers rely on the west panel having been built.
	 */
	private Integer sigFieldWidth;
	private Integer sigFieldHeight;

	/**
	 * Builds, sizes, centers and shows the window; processName may be null, and pdfFile may be
	 * null, in which case no page is shown.
	 */
	public AdvancedPDFDialog(ProcessName processName, File pdfFile) {
		LOG.trace("");
		// Icon and theme are taken over only when the application's main frame exists.
		if (Document.getInstance().getFrame() != null) {
			setIconImage(Document.getInstance().getFrame().getIconImage());
			GUIUtils.setSignerThemeInUIManager();
		}
		addWindowListener(new CleanUpWindowListener());

		if (processName != null) {
			process = Document.getInstance()
					.getProcessFactory()
					.getProcess(processName);
			signConfig = (SignConfig) process.getConfig();
		}

		selectedPdfFile = pdfFile;
		if (selectedPdfFile != null) {
			setTitle(Messages.getString("dialog.pdf.exists.title") + " " //$NON-NLS-1$
					+ selectedPdfFile.getName());
			// try-with-resources closes the input stream once PDFMetaData has read it; a read
			// failure is only logged and leaves pdfMetaData null, which initMetaData treats as "no
			// document".
			try (FileInputStream fileInputStream = new FileInputStream(selectedPdfFile)) {
				pdfMetaData = new PDFMetaData(fileInputStream);
			} catch (IOException e) {
				LOG.error("", e);
			}

		} else {
			setTitle(Messages.getString("dialog.pdf.title")); //$NON-NLS-1$
		}
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		// Must run before initGUI, because the table is filled from the field maps and the page
		// panel uses the page list and cached images.
		initMetaData();

		initGUI();
		pack();

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		LOG.trace("screenSize : {}:{}", screenSize.width, screenSize.height); //$NON-NLS-1$

		LOG.trace("component  : {}:{}", getWidth(), getHeight()); //$NON-NLS-1$

		// Centers the packed window; for example, a 1920 pixel wide screen and a 1200 pixel wide
		// window give x = 360. A window wider than the screen gets a negative x.
		int x = (screenSize.width - this.getWidth()) / 2;
		int y = (screenSize.height - this.getHeight()) / 2;

		setLocation(x, y);

		setResizable(true);
		LOG.trace("prefered size : {}:{}", getPreferredSize() //$NON-NLS-1$
				.getWidth(), getPreferredSize().getHeight());
		// Clamps the preferred size to the screen, so the set size never exceeds the screen in
		// either direction.
		int w = (int) getPreferredSize().getWidth() >= screenSize.width ? screenSize.width
				: (int) getPreferredSize().getWidth();
		int h = (int) getPreferredSize().getHeight() >= screenSize.height ? screenSize.height
				: (int) getPreferredSize().getHeight();

		LOG.trace("size : {}:{}", w, h);
		setMaximumSize(new Dimension(screenSize.width, screenSize.height));
		setSize(new Dimension(w, h));
		// APPLICATION_EXCLUDE keeps this frame usable while application-modal dialogs are open.
		this.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		// Creating the object is enough to show the window; callers do not call setVisible
		// themselves.
		setVisible(true);
	}

	/**
	 * Fills numberOfPages, pdfPages, both cached images and both field maps from pdfMetaData. Runs
	 * from the constructor and again from AssumeAction.reinit, where it replaces the maps with
	 * fresh ones.
	 */
	private void initMetaData() {
		LOG.trace("");
		if (pdfMetaData == null) {
			LOG.trace("pdf metadata ist null."); //$NON-NLS-1$
			return;
		}
		LOG.trace("pdf metadata vorhanden..."); //$NON-NLS-1$

		try {
			numberOfPages = pdfMetaData.getNumberOfPages();
			pdfPages = pdfMetaData.getPages();
			// Returning here skips the map creation, so on the first run signableSignatureFieldMap
			// stays null; createSignatureFieldList checks for that.
			if (pdfPages == null || pdfPages.isEmpty()) {
				LOG.error("pdfPages is null");
				return;
			}

			// All pages are rendered with the same ARGB type and scale factor, here and in
			// createPdfPanel; for a one-page document both images are rendered from page 0.
			pdfFirstPageImage = pdfPages.get(0)
					.generatePage(ImageType.ARGB, 0.7638889f);
			pdfLastPageImage = pdfPages.get(numberOfPages - 1)
					.generatePage(ImageType.ARGB, 0.7638889f);

			signableSignatureFieldMap = new HashMap<>();
			allSignatureFieldMap = new HashMap<>();

			// p counts pages from 1, so the map values are 1-based like selectedPageGUI and table
			// column 2.
			int p = 1;

			for (Page page : pdfPages) {
				if (!pdfPages.isEmpty()) {

					LOG.trace("page {}", p); //$NON-NLS-1$
					for (SignatureField signatureField : page.getSignatureFields()) {
						// HashMap iteration order is unspecified, so table rows filled from these
						// maps are not necessarily in page or document order.
						allSignatureFieldMap.put(signatureField, Integer.valueOf(p));

						if (signatureField.isUsableForSigning()) {
							signableSignatureFieldMap.put(signatureField, Integer.valueOf(p));
						}
					}

				}
				p++;
			}

		} catch (IOException e) {
			LOG.error("", e);
		}
	}

	/**
	 * Installs the glass pane before the shapes that use it, then adds the west, east and center
	 * panels; the west panel comes first because it sets sigFieldWidth and sigFieldHeight.
	 */
	private void initGUI() {
		LOG.trace("");
		getContentPane().setLayout(new BorderLayout());

		glassPane = new PDFGlassPane();
		setGlassPane(glassPane);

		// Kept in a field because the release handler subtracts its width to turn label
		// coordinates into page panel coordinates.
		westPanel = createWestPanel();
		add(westPanel, BorderLayout.WEST);
		add(createEastPanel(), BorderLayout.EAST);
		add(createContentPanel(), BorderLayout.CENTER);

		invalidate();
		repaint();
		LOG.trace("done"); //$NON-NLS-1$
	}

	/**
	 * Builds the titled field table area and a button row of help (optional), undo, assume and
	 * cancel.
	 */
	private JPanel createEastPanel() {
		JPanel pageEastPanel = new JPanel(new BorderLayout());

		pageEastPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 10));

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("dialog.pdf.existing.signaturefields.header"))); //$NON-NLS-1$

		JPanel descPanel = new JPanel(new BorderLayout());
		descPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JLabel descriptionLabel = new JLabel(Messages.getString("dialog.pdf.existing.signaturefields.description")); //$NON-NLS-1$
		descPanel.add(ComponentUtils.makeFocusable(descriptionLabel), BorderLayout.CENTER);

		topPanel.add(descPanel, BorderLayout.NORTH);

		topPanel.add(createSignatureFieldList(), BorderLayout.CENTER);
		pageEastPanel.add(topPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 18, 2));

		// Undo and assume start disabled and are enabled once a field is placed or selected.
		undoButton.setAction(new UndoAction(this));
		undoButton.setEnabled(false);

		cancelButton.setAction(new CancelAction(this));

		assumeButton.setAction(new AssumeAction(this));
		assumeButton.setEnabled(false);

		// Null text leaves only the action's icon visible.
		undoButton.setText(null);
		cancelButton.setText(null);
		assumeButton.setText(null);

		Insets insets = new Insets(0, 0, 0, 0);

		int row = 0;
		int column = 0;

		IconButton helpButton = new IconButton();

		// The help button is added only when the system property signer.helppath is set and not
		// empty; the other buttons occupy columns 1 to 3 either way.
		String signerHelpPath = System.getProperty("signer.helppath");
		if ((signerHelpPath != null) && !signerHelpPath.isEmpty()) {
			ContextSensitiveHelpAction helpAction = new ContextSensitiveHelpAction(this, "dialog.pdf.button");
			helpAction.setHelpId(Messages.getString("dialog.pdf.button.action.contextsinsitivehelp.id"));
			helpButton.setAction(helpAction);
			helpButton.setText(null);
			buttonPanel.add(helpButton,
							new GridBagConstraints(column, row, 1,
												   1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
												   new Insets(0, 0, 0, 150), 0, 0));
		}

		// Each button gets its own GridBagLayout column with weight 1.0, so the spare width is
		// shared among the columns.
		column++;
		buttonPanel.add(undoButton,
						new GridBagConstraints(column, row, 1,
											   1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
											   insets, 0, 0));
		column++;
		buttonPanel.add(assumeButton,
						new GridBagConstraints(column, row, 1,
											   1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
											   insets, 0, 0));
		column++;
		buttonPanel.add(cancelButton,
						new GridBagConstraints(column, row, 1,
											   1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
											   insets, 0, 0));

		pageEastPanel.add(buttonPanel, BorderLayout.SOUTH);
		return pageEastPanel;
	}

	/**
	 * @param sourceFile
	 *        the source
	 * @param destFile
	 *        the destination
	 * @throws IOException
	 *         the io exception if copying fails
	 */
	protected void copyFile(File sourceFile, File destFile) throws IOException {
		// Moves sourceFile's content to destFile: it copies the bytes and then deletes the source.
		// A missing source, or a destination that cannot be created, only logs and returns without
		// throwing.
		LOG.trace("");
		if (!sourceFile.exists()) {
			LOG.error("source file is null");
			return;
		}

		// createNewFile returns false if the file appeared in the meantime; that case also ends
		// the method without copying.
		if (!destFile.exists()) {

			if (!destFile.createNewFile()) {
				LOG.error("could not create folder: {}", destFile);
				return;
			}

		}
		// Opening a FileOutputStream truncates an existing destination, so the destination ends up
		// holding only the bytes transferred from position 0.
		try (FileChannel source = new FileInputStream(sourceFile).getChannel()) {
			LOG.trace("");
			try (FileChannel destination = new FileOutputStream(destFile).getChannel()) {
				LOG.trace("");
				destination.transferFrom(source, 0, source.size());

				try {
					LOG.trace("");
					// The source is deleted only after the transfer call returns; if deletion
					// fails, deleteOnExit schedules it for removal when the JVM exits.
					Files.delete(sourceFile.toPath());
				} catch (IOException ex) {
					sourceFile.deleteOnExit();
				}
			}
		}
	}

	/**
	 * Creates the field table, fills it with existing signable fields and wires the Delete key and
	 * the selection listener.
	 */
	private JScrollPane createSignatureFieldList() {
		LOG.trace("");

		signatureFieldTable = new JTable(signatureFieldListModel);

		// Delete removes the selected field only if it is a newly placed one; existing PDF fields
		// of the page are left untouched by the contains check.
		signatureFieldTable.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {

				if (e == null) {
					return;
				}

				if (e.getKeyCode() != KeyEvent.VK_DELETE) {
					return;
				}
				LOG.trace("");
				if (pdfImagePanel == null) {
					return;
				}
				if (pdfImagePanel.getSelectedSignatureField() == null) {
					return;
				}

				if (pdfImagePanel.getPageSignatureFields().contains(pdfImagePanel.getSelectedSignatureField())) {
					return;
				}
				LOG.trace("");

				pdfImagePanel.getTempSignatureFields()
						.remove(pdfImagePanel.getSelectedSignatureField());
				// The table is cleared and rebuilt in full: first the existing signable fields,
				// then the remaining new fields with their own page numbers.
				signatureFieldListModel.setRowCount(0);

				for (Iterator<Map.Entry<SignatureField, Integer>> iterator = signableSignatureFieldMap
						.entrySet()
						.iterator(); iterator.hasNext();) {
					Map.Entry<SignatureField, Integer> next = iterator.next();

					signatureFieldListModel.addRow(new Object[] { Boolean.FALSE, next.getKey()
																					.getFieldName(),
																	next.getValue() });

				}
				List<VisibleSignatureField> tempSignatureFields = pdfImagePanel.getTempSignatureFields();
				for (VisibleSignatureField visibleSignatureField : tempSignatureFields) {
					SignatureField sf = visibleSignatureField.getSignatureField();
					signatureFieldListModel.addRow(new Object[] { Boolean.FALSE,
																	sf.getFieldName(),
																	Integer.valueOf(sf.getPageNo()) });
				}
				// After a deletion nothing is selected; undo stays enabled as long as at least one
				// new field remains.
				pdfImagePanel.setSelectedSignatureField(null);
				assumeButton.setEnabled(false);
				if (tempSignatureFields.isEmpty()) {
					undoButton.setEnabled(false);
				}
				invalidate();
				repaint();
			}

		});

		signatureFieldTable.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		signatureFieldTable.getTableHeader()
							.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		// Row height follows the application's header font size plus 4 pixels.
		signatureFieldTable.setRowHeight(Document.getInstance()
												.getFontSize()
												.getHeaderSize() + 4);
		// This renderer centers its cells and is used for the name and page columns.
		DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
		rightRenderer.setHorizontalAlignment(JLabel.CENTER);

		signatureFieldTable.getColumnModel()
							.getColumn(1)
							.setCellRenderer(rightRenderer);
		signatureFieldTable.getColumnModel()
							.getColumn(2)
							.setCellRenderer(rightRenderer);

		// Column 0 holds only the check flag, so it gets the smallest preferred width.
		signatureFieldTable.getColumnModel()
							.getColumn(0)
							.setPreferredWidth(5);
		signatureFieldTable.getColumnModel()
							.getColumn(1)
							.setPreferredWidth(100);
		signatureFieldTable.getColumnModel()
							.getColumn(2)
							.setPreferredWidth(10);

		// Single selection keeps one lead row, which changeSelectedSignatureField reads to find
		// the field and its page.
		signatureFieldTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		signatureFieldTable.getSelectionModel()
							.addListSelectionListener(this::changeSelectedSignatureField);

		// Null when initMetaData returned early, in which case the table starts empty.
		if (signableSignatureFieldMap != null) {
		for (Iterator<Map.Entry<SignatureField, Integer>> iterator = signableSignatureFieldMap
				.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<SignatureField, Integer> next = iterator.next();
			signatureFieldListModel.addRow(new Object[] { Boolean.FALSE, next.getKey().getFieldName(),
															next.getValue() });

		}
		}

		JScrollPane signatureFieldScrollPane = new JScrollPane();
		signatureFieldScrollPane.setViewportView(signatureFieldTable);
		signatureFieldScrollPane.setPreferredSize(new Dimension(300, 260));
		signatureFieldScrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		return signatureFieldScrollPane;
	}

	/**
	 * Stacks the description and the two draggable shape labels above the details panel.
	 */
	private JPanel createWestPanel() {
		JPanel pageWestPanel = new JPanel(new BorderLayout());
		pageWestPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 12, 0));

		// Three rows: the description, the single-field label, the multi-field label.
		JPanel shapes = new JPanel(new GridLayout(3, 1));
		shapes.setBorder(BorderFactory.createTitledBorder(Messages.getString("dialog.pdf.shapes.header"))); //$NON-NLS-1$

		JPanel descPanel = new JPanel(new BorderLayout());
		descPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		JLabel description = new JLabel(Messages.getString("dialog.pdf.shapes.description")); //$NON-NLS-1$
		ComponentUtils.makeFocusable(description);
		descPanel.add(description, BorderLayout.NORTH);
		shapes.add(descPanel);

		JLabel squareLabel = createOneSquareLabel();
		shapes.add(squareLabel);

		JLabel multiSquareLabel = createMultiSqaureLabel();
		shapes.add(multiSquareLabel);

		pageWestPanel.add(shapes, BorderLayout.NORTH);

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("dialog.pdf.details.header"))); //$NON-NLS-1$

		topPanel.add(createDetailPanel(), BorderLayout.NORTH);

		pageWestPanel.add(topPanel, BorderLayout.CENTER);

		return pageWestPanel;
	}

	/**
	 * Builds a six-row, two-column grid: name, width, height, count header, columns, rows; it also
	 * computes the initial pixel sizes of new fields.
	 */
	private JPanel createDetailPanel() {

		JPanel detailPanel = new JPanel(new GridLayout(6, 2, 0, 5));
		detailPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		sigField = new JTextField(8);
		sigField.addFocusListener(ComponentUtils.createFocusListenerFor(sigField));

		// Base text for new field names; getFieldName turns it into the base plus a counter
		// starting at 1.
		sigField.setText(Messages.getString("dialog.pdf.details.name.default")); //$NON-NLS-1$

		JLabel labelFor = new JLabel(Messages.getString("dialog.pdf.details.name")); //$NON-NLS-1$

		labelFor.setLabelFor(sigField);

		detailPanel.add(labelFor);
		detailPanel.add(sigField);

		// Spinner units used when no config is present; these are the values fed through scaled
		// and CORRECTION.
		int width = 120;
		int height = 30;

		if (signConfig != null) {
			// The cast applies after the multiplication, so a configured 12.7 gives 127.
			width = (int) (signConfig.getPdfSignatureExtentionVisualWidth() * 10);
			height = (int) (signConfig.getPdfSignatureExtentionVisualHeight() * 10);

		}
		// SpinnerNumberModel throws IllegalArgumentException if the initial value is outside
		// 1..1000. The config value times ten must therefore lie within 1..1000.
		JSpinner fieldWidth = new JSpinner(new SpinnerNumberModel(width, 1, 1000, 1));
		ComponentUtils.addFocusListenerFor(fieldWidth);

		JSpinner.NumberEditor compWidth = (JSpinner.NumberEditor) fieldWidth.getEditor();
		labelFor = new JLabel(Messages.getString("dialog.pdf.details.width")); //$NON-NLS-1$
		labelFor.setLabelFor(compWidth);

		// One fraction digit is shown, while the model holds integers with step 1.
		compWidth.getFormat()
				.setMinimumFractionDigits(1);
		compWidth.getFormat()
				.setMaximumFractionDigits(1);

		JFormattedTextField jTextFieldWidth = (JFormattedTextField) compWidth.getComponent(0);
		DefaultFormatter formatterWidth = (DefaultFormatter) jTextFieldWidth.getFormatter();

		// Committing on each valid edit fires the change listener while the user types, not only
		// when the field loses focus or Enter is pressed.
		formatterWidth.setCommitsOnValidEdit(true);

		// Recomputes the pixel width and applies it at once to the selected field;
		// changeSelectedSignatureFieldSize acts only on newly placed fields.
		fieldWidth.addChangeListener(e -> {

			sigFieldWidth = Math.round(PdfImagePanel.scaled(Float.valueOf((((Number) fieldWidth.getValue())).floatValue()))
										* CORRECTION);

			if (selectedSignatureField != null) {
				changeSelectedSignatureFieldSize(ResizeField.WIDTH);
			}
		});

		detailPanel.add(labelFor);
		detailPanel.add(fieldWidth);

		JSpinner fieldHeight = new JSpinner(new SpinnerNumberModel(height, 1, 1000, 1));
		ComponentUtils.addFocusListenerFor(fieldHeight);

		JSpinner.NumberEditor compHeight = (JSpinner.NumberEditor) fieldHeight.getEditor();

		labelFor = new JLabel(Messages.getString("dialog.pdf.details.height")); //$NON-NLS-1$

		labelFor.setLabelFor(compHeight);

		compHeight.getFormat()
					.setMinimumFractionDigits(1);
		compHeight.getFormat()
					.setMaximumFractionDigits(1);

		JFormattedTextField jTextFieldHeight = (JFormattedTextField) compHeight.getComponent(0);
		DefaultFormatter formatterHeight = (DefaultFormatter) jTextFieldHeight.getFormatter();

		formatterHeight.setCommitsOnValidEdit(true);

		// Same as the width listener, for the height.
		fieldHeight.addChangeListener(e -> {

			sigFieldHeight = Math.round(PdfImagePanel.scaled(Float.valueOf((((Number) fieldHeight.getValue())).floatValue()))
										* CORRECTION);

			if (selectedSignatureField != null) {
				changeSelectedSignatureFieldSize(ResizeField.HEIGHT);
			}
		});

		detailPanel.add(labelFor);
		detailPanel.add(fieldHeight);

		// The listeners fire only on changes, so the initial pixel sizes are computed here once
		// from the start values.
		sigFieldWidth = Math.round(PdfImagePanel.scaled(Float.valueOf((((Number) fieldWidth.getValue())).floatValue()))
									* CORRECTION);
		sigFieldHeight = Math.round(
									PdfImagePanel.scaled(Float.valueOf((((Number) fieldHeight.getValue())).floatValue()))
															* CORRECTION);

		JLabel header = new JLabel(Messages.getString("dialog.pdf.details.count.header")); //$NON-NLS-1$

		detailPanel.add(ComponentUtils.makeFocusable(header));
		// Empty label fills the second cell of the header row so the grid stays aligned.
		detailPanel.add(new JLabel("")); //$NON-NLS-1$

		// Columns and rows start at 2 and are limited to 1..99; they only affect the multi-field
		// shape.
		columnCount = new JSpinner(new SpinnerNumberModel(2, 1, 99, 1));
		ComponentUtils.addFocusListenerFor(columnCount);

		labelFor = new JLabel(Messages.getString("dialog.pdf.details.count.columns")); //$NON-NLS-1$

		labelFor.setLabelFor(columnCount.getEditor());
		detailPanel.add(labelFor);
		detailPanel.add(columnCount);

		rowCount = new JSpinner(new SpinnerNumberModel(2, 1, 99, 1));
		ComponentUtils.addFocusListenerFor(rowCount);

		labelFor = new JLabel(Messages.getString("dialog.pdf.details.count.rows")); //$NON-NLS-1$

		labelFor.setLabelFor(rowCount.getEditor());
		detailPanel.add(labelFor);
		detailPanel.add(rowCount);
		return detailPanel;
	}

	/**
	 * Which dimension changeSelectedSignatureFieldSize copies from sigFieldWidth and
	 * sigFieldHeight.
	 */
	enum ResizeField {
		BOTH, WIDTH, HEIGHT
	}

	/**
	 * Applies the current pixel size to the selected field if it is a newly placed one, updating
	 * both the visible field and its SignatureField with the same value.
	 */
	protected void changeSelectedSignatureFieldSize(ResizeField resizeField) {

		if (selectedSignatureField == null) {
			return;
		}

		// Existing PDF fields cannot be resized; only members of the new-field list pass this
		// check.
		if (!pdfImagePanel.getTempSignatureFields().contains(selectedSignatureField)) {
			return;
		}
		LOG.trace("");

		for (VisibleSignatureField tmpVisibleSignatureField : pdfImagePanel.getTempSignatureFields()) {
			LOG.trace("");

			// The selected field is found in the list by equals, and the loop stops at the first
			// match through the break below.
			if (!tmpVisibleSignatureField.equals(selectedSignatureField)) {
				continue;
			}
			LOG.trace("");

			switch (resizeField) {
			case WIDTH:
				tmpVisibleSignatureField.setWidth(sigFieldWidth);
				tmpVisibleSignatureField.getSignatureField()
										.setWidth(sigFieldWidth.intValue());
				break;
			case HEIGHT:
				tmpVisibleSignatureField.setHeight(sigFieldHeight);
				tmpVisibleSignatureField.getSignatureField()
										.setHeight(sigFieldHeight.intValue());
				break;
			// BOTH and any other value set width and height together.
			case BOTH:
			default:
				tmpVisibleSignatureField.setWidth(sigFieldWidth);
				tmpVisibleSignatureField.getSignatureField()
										.setWidth(sigFieldWidth.intValue());

				tmpVisibleSignatureField.setHeight(sigFieldHeight);
				tmpVisibleSignatureField.getSignatureField()
										.setHeight(sigFieldHeight.intValue());
			}

			// The new size has already been applied at this point; when the field no longer lies
			// on the crop box, only a message is shown and the selection refresh is skipped.
			if (!pdfImagePanel.isOnCropBox(tmpVisibleSignatureField.getX(), tmpVisibleSignatureField.getY(),
											tmpVisibleSignatureField.getWidth(), tmpVisibleSignatureField.getHeight())) {
				Document.getInstance().displayRedundantMessages(this, "pdf.error.notoncropbox",
																JOptionPane.INFORMATION_MESSAGE);
				continue;
			}
			selectedSignatureField = tmpVisibleSignatureField;
			pdfImagePanel.setSelectedSignatureField(selectedSignatureField);
			pdfImagePanel.invalidate();
			pdfImagePanel.repaint();
			invalidate();
			repaint();
			break;
		}
	}

	/**
	 * The start page depends on the config: the first page unless the configured page is -1, then
	 * the last page. Without a signConfig the first page is shown.
	 */
	private JPanel createContentPanel() {
		// createNavigationPanel is called after the start page has been chosen, so the navigation
		// field it builds starts out showing that page.
		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		pdfPanel = new JPanel(new BorderLayout());

		numberOfPagesTextField = new JTextField(selectedPageGUI + pageStringSplitter + numberOfPages);

		numberOfPagesTextField.addFocusListener(ComponentUtils.createFocusListenerFor(numberOfPagesTextField));

		// With -1 configured and no pages loaded, selectedPage becomes -1 and createPdfPanel
		// returns without building a page panel.
		if (signConfig == null || signConfig.getPdfSignatureExtentionPage() != -1) {
			selectedPage = 0;
			selectedPageGUI = 1;
			createPdfPanel(selectedPage);
			numberOfPagesTextField.setText(selectedPageGUI + pageStringSplitter + numberOfPages);
		} else {
			selectedPage = numberOfPages - 1;
			selectedPageGUI = numberOfPages;
			createPdfPanel(selectedPage);
			numberOfPagesTextField.setText(selectedPageGUI + pageStringSplitter + numberOfPages);
		}

		JPanel contentPDF = new JPanel(new BorderLayout());
		contentPDF.add(pdfPanel, BorderLayout.CENTER);
		contentPDF.add(createNavigationPanel(), BorderLayout.SOUTH);

		contentPanel.add(contentPDF, BorderLayout.CENTER);
		return contentPanel;
	}

	/**
	 * Replaces the page image panel with one for the given 0-based index and repacks the window;
	 * an index outside 0..numberOfPages-1 leaves everything unchanged.
	 */
	private void createPdfPanel(int pageNumber) {
		LOG.trace("");
		if ((pageNumber > (numberOfPages - 1)) || pageNumber < 0) {
			return;
		}

		pdfPanel.removeAll();
		Page page = pdfPages.get(pageNumber);

		LOG.trace("page.getCropBox() : {}", page.getCropBox()); //$NON-NLS-1$

		try {
			// Empty list for the first page panel; later panels receive the previous panel's list
			// itself, so new fields placed on other pages are kept across page changes.
			List<VisibleSignatureField> oldTempSignatureFields = new ArrayList<>();

			if (pdfImagePanel != null) {
				oldTempSignatureFields = pdfImagePanel.getTempSignatureFields();
			}

			// Cached images are reused for the first and last page; when the document has one
			// page, the first branch handles it.
			if (pageNumber == 0) {
				pdfImagePanel = new PdfImagePanel(this, pdfFirstPageImage, page);
			} else if (pageNumber == (numberOfPages - 1)) {
				pdfImagePanel = new PdfImagePanel(this, pdfLastPageImage, page);
			} else {
				pdfImagePanel = new PdfImagePanel(this, page.generatePage(ImageType.ARGB, 0.7638889f), page);
			}
			pdfImagePanel.setTempSignatureFields(oldTempSignatureFields);

			invalidate();
			repaint();
			pdfImagePanel.invalidate();
			pdfImagePanel.repaint();
			pdfPanel.add(pdfImagePanel, BorderLayout.CENTER);
		} catch (Exception e) {
			LOG.error("", e);
		}
		// pack resizes the window to the new page image's preferred size.
		pack();
	}

	/**
	 * Click handler for the page panel: hit-tests the page's existing fields, then the new fields,
	 * and selects the match or clears the selection.
	 */
	void setFocusForSigField(MouseEvent e, PdfImagePanel pdfImagePanel) {

		if (e == null) {
			return;
		}
		LOG.trace("");

		VisibleSignatureField newSelectedSignatureField = null;

		// Only fields usable for signing can be chosen; the first hit among existing fields is
		// kept unless a new field is also hit.
		for (VisibleSignatureField visibleSignatureField : pdfImagePanel.getPageSignatureFields()) {
			if (visibleSignatureField.getSignatureField()
										.isUsableForSigning()
					&& visibleSignatureField.isSignatureFieldPosition(e.getX(), e.getY())) {
				LOG.info("select pdf-feld : {}",
						visibleSignatureField.getSignatureField()
										.getFieldName());
				newSelectedSignatureField = visibleSignatureField;
				break;
			}
		}

		// Runs after the existing-field loop, so a new field under the cursor wins over an
		// overlapping existing one.
		for (VisibleSignatureField visibleSignatureField : pdfImagePanel.getTempSignatureFields()) {
			if (visibleSignatureField.getSignatureField()
										.isUsableForSigning()
					&& visibleSignatureField.isSignatureFieldPosition(e.getX(), e.getY())) {

				LOG.trace("select temp-feld : {}",
						visibleSignatureField.getSignatureField()
										.getFieldName());
				newSelectedSignatureField = visibleSignatureField;
				break;
			}
		}

		// A field without a rectangle is treated like no hit and clears the selection.
		if (newSelectedSignatureField != null && newSelectedSignatureField.getRect() != null) {

			selectedSignatureField = newSelectedSignatureField;
			assumeButton.setEnabled(true);
			signatureFieldTable = clearSelection(signatureFieldTable);

			// Marks and selects the first table row whose name equals the field's name; when the
			// selection changes, changeSelection also fires changeSelectedSignatureField.
			for (int i = 0; i < signatureFieldTable.getRowCount(); i++) {
				String fieldName = (String) signatureFieldTable.getValueAt(i, 1);
				if (!fieldName.equals(selectedSignatureField.getSignatureField()
															.getFieldName())) {
					continue;
				}
				signatureFieldTable.setValueAt(Boolean.TRUE, i, 0);
				signatureFieldTable.changeSelection(i, 0, false, false);
				signatureFieldTable.requestFocus();

				assumeButton.setEnabled(true);
				break;
			}
			pdfImagePanel.setSelectedSignatureField(selectedSignatureField);
		} else {
			signatureFieldTable = clearSelection(signatureFieldTable);

			selectedSignatureField = null;

			assumeButton.setEnabled(false);
			pdfImagePanel.setSelectedSignatureField(null);
		}

		invalidate();
		repaint();
	}

	/**
	 * Selects a known field without hit testing, used after new fields are created; in a grid drop
	 * it runs for each created field, so the last one ends up selected.
	 */
	void setFocusForSigField(VisibleSignatureField newSelectedSignatureField, PdfImagePanel pdfImagePanel) {
		LOG.trace("");

		if (newSelectedSignatureField != null && newSelectedSignatureField.getRect() != null) {

			selectedSignatureField = newSelectedSignatureField;
			assumeButton.setEnabled(true);
			signatureFieldTable = clearSelection(signatureFieldTable);

			for (int i = 0; i < signatureFieldTable.getRowCount(); i++) {
				String fieldName = (String) signatureFieldTable.getValueAt(i, 1);
				if (!fieldName.equals(selectedSignatureField.getSignatureField()
															.getFieldName())) {
					continue;
				}
				signatureFieldTable.setValueAt(Boolean.TRUE, i, 0);
				signatureFieldTable.changeSelection(i, 0, false, false);
				signatureFieldTable.requestFocus();

				assumeButton.setEnabled(true);
				break;
			}
			pdfImagePanel.setSelectedSignatureField(selectedSignatureField);
		} else {
			signatureFieldTable = clearSelection(signatureFieldTable);

			selectedSignatureField = null;

			assumeButton.setEnabled(false);
			pdfImagePanel.setSelectedSignatureField(null);
		}

	}

	/**
	 * Builds the first, back, page field, forward and last controls, centered with 30 pixel gaps.
	 */
	private JPanel createNavigationPanel() {
		LOG.trace("");

		JPanel navPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 30, 5));

		IconButton firstPageButton = new IconButton();
		firstPageButton.setAction(new BeginningAction(this));

		IconButton pageBackButton = new IconButton();
		pageBackButton.setAction(new LeftAction(this));

		IconButton lastPageButton = new IconButton();
		lastPageButton.setAction(new EndAction(this));

		IconButton pageForwardButton = new IconButton();
		pageForwardButton.setAction(new RightAction(this));

		numberOfPagesTextField = new JTextField(selectedPageGUI + pageStringSplitter + numberOfPages);

		numberOfPagesTextField.setHorizontalAlignment(JTextField.CENTER);
		numberOfPagesTextField.setMargin(new Insets(3, 3, 3, 3));
		numberOfPagesTextField.setPreferredSize(new Dimension(120, 30));
		numberOfPagesTextField.setBorder(SignerTheme.TEXTFIELD_FOCUSLESS);

		numberOfPagesTextField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				// Clearing on focus lets the user type a bare page number, which the Enter handler
				// can parse as an int.
				numberOfPagesTextField.setBorder(SignerTheme.TEXTFIELD_FOCUSED);
				numberOfPagesTextField.setText("");
			}

			@Override
			public void focusLost(FocusEvent e) {
				numberOfPagesTextField.setBorder(SignerTheme.TEXTFIELD_FOCUSLESS);
				// Restores the "page splitter count" text whenever the field loses focus.
				numberOfPagesTextField.setText(selectedPageGUI + pageStringSplitter + numberOfPages);
			}
		});

		numberOfPagesTextField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				handledKeyPressedEvent(e);

			}
		});

		navPanel.add(firstPageButton);
		navPanel.add(pageBackButton);
		navPanel.add(numberOfPagesTextField);
		navPanel.add(pageForwardButton);
		navPanel.add(lastPageButton);
		return navPanel;
	}

	private class BeginningAction extends AbstractSignerAction {
		private static final long serialVersionUID = 1L;

		protected BeginningAction(Component parent) {
			super("dialog.pdf.button.navigate.beginning", parent); //$NON-NLS-1$

			LOG.trace("");
			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {
			// The page rebuild is deferred with invokeLater until the current event has finished.
			SwingUtilities.invokeLater(() -> {
				LOG.trace("");
				selectedPage = 0;
				selectedPageGUI = 1;
				createPdfPanel(selectedPage);
				numberOfPagesTextField.setText(selectedPageGUI + pageStringSplitter + numberOfPages);
			});
		}
	}

	private class LeftAction extends AbstractSignerAction {
		private static final long serialVersionUID = 1L;

		protected LeftAction(Component parent) {
			super("dialog.pdf.button.navigate.left", parent); //$NON-NLS-1$

			LOG.trace("");
			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {
			SwingUtilities.invokeLater(() -> {
				LOG.trace("");
				// Back does nothing on the first page; both page counters change together.
				if (selectedPage > 0) {
					selectedPage--;
					selectedPageGUI--;
					createPdfPanel(selectedPage);
					numberOfPagesTextField.setText(selectedPageGUI + pageStringSplitter + numberOfPages);
				}
			});
		}
	}

	private class RightAction extends AbstractSignerAction {
		private static final long serialVersionUID = 1L;

		protected RightAction(Component parent) {
			super("dialog.pdf.button.navigate.right", parent); //$NON-NLS-1$
			LOG.trace("");
			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {
			SwingUtilities.invokeLater(() -> {

				LOG.trace("");
				// Forward does nothing on the last page.
				if ((selectedPage) < (numberOfPages - 1)) {
					selectedPage++;
					selectedPageGUI++;
					createPdfPanel(selectedPage);
					numberOfPagesTextField.setText(selectedPageGUI + pageStringSplitter + numberOfPages);
				}
			});
		}
	}

	private class EndAction extends AbstractSignerAction {
		private static final long serialVersionUID = 1L;

		protected EndAction(Component parent) {
			super("dialog.pdf.button.navigate.end", parent); //$NON-NLS-1$

			LOG.trace("");
			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {
			SwingUtilities.invokeLater(() -> {
				LOG.trace("");
				// With no pages this gives -1 and 0; createPdfPanel then rejects the index.
				selectedPage = (numberOfPages - 1);
				selectedPageGUI = numberOfPages;
				createPdfPanel(selectedPage);
				numberOfPagesTextField.setText(selectedPageGUI + pageStringSplitter + numberOfPages);
			});
		}
	}

	/**
	 * Writes new fields into the PDF, then hands the selected field to the process config and
	 * hides the window, or reports that nothing is selected.
	 */
	private class AssumeAction extends AbstractSignerAction {
		private static final long serialVersionUID = 1L;

		protected AssumeAction(Component parent) {
			super("dialog.pdf.button.assume", parent); //$NON-NLS-1$

			LOG.trace("");
			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {
			LOG.trace("");
			OutputStream fileOutputStream = null;
			try {

				if (pdfMetaData != null) {
					// Each new field is copied into a fresh SignatureField with its position,
					// size, page, name and signable flag and added to the in-memory metadata.
					for (VisibleSignatureField sf : pdfImagePanel.getTempSignatureFields()) {
						float sfx = sf.getSignatureField()
										.getX();
						float sfy = sf.getSignatureField()
										.getY();
						float sfh = sf.getSignatureField()
										.getHeight();
						float sfw = sf.getSignatureField()
										.getWidth();
						SignatureField saveField = new SignatureField(sfx, sfy, sfw, sfh);
						saveField.setPageNo(sf.getSignatureField()
												.getPageNo());
						saveField.setFieldName(sf.getSignatureField()
													.getFieldName());
						saveField.setUsableForSigning(sf.getSignatureField()
														.isUsableForSigning());
						pdfMetaData.addSignatureField(saveField);
					}

					// A file is written only when new fields exist; the temp file goes to
					// Step.getTempFolder and is then moved over the selected PDF by copyFile.
					if (!pdfImagePanel.getTempSignatureFields().isEmpty()) {
						File tempPdfFile = File.createTempFile("SignerAvancedPdf", ".pdf", Step.getTempFolder());
						fileOutputStream = new FileOutputStream(tempPdfFile);
						pdfMetaData.saveFile(fileOutputStream);
						// Closed explicitly so that all bytes are written before copyFile reads
						// the temp file; the second close in finally has no effect on
						// FileOutputStream.
						fileOutputStream.close();
						copyFile(tempPdfFile, selectedPdfFile);
					}
				}

			} catch (Exception ex) {
				LOG.error("show error : pdf.error.could_not_store"); //$NON-NLS-1$
				ErrorDialog.showDialog(AdvancedPDFDialog.this, "pdf.error.could_not_store", //$NON-NLS-1$
										ex.toString());
			} finally {
				Utils.closeStream(fileOutputStream);
			}

			// With a field selected, the window is hidden and the field becomes the process's
			// chosen signature field; otherwise the user is told and the dialog is reset.
			if (selectedSignatureField != null) {
				SignConfig config = (SignConfig) process.getConfig();
				config.setSelectedSignatureField(selectedSignatureField.getSignatureField());
				AdvancedPDFDialog.this.setVisible(false);
			} else {
				RedundantErrorDialog.showDialog(AdvancedPDFDialog.this,
												Messages.getString("dialog.pdf.signaturefields.selected"), //$NON-NLS-1$
												Messages.getString("dialog.error.title")); //$NON-NLS-1$
				reinit();
			}

		}

		/**
		 * Reloads the field maps from the in-memory metadata, rebuilds the table from the signable
		 * map and discards all new fields and the selection.
		 */
		private void reinit() {
			LOG.trace("");
			initMetaData();
			signatureFieldListModel.setRowCount(0);

			for (Iterator<Map.Entry<SignatureField, Integer>> iterator = signableSignatureFieldMap
					.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<SignatureField, Integer> next = iterator.next();

				signatureFieldListModel.addRow(new Object[] { Boolean.FALSE, next.getKey()
																					.getFieldName(),
																next.getValue() });
			}
			pdfImagePanel.setTempSignatureFields(new ArrayList<>());
			pdfImagePanel.setSelectedSignatureField(null);
			pdfImagePanel.invalidate();
			pdfImagePanel.repaint();
			undoButton.setEnabled(false);
			assumeButton.setEnabled(false);

			invalidate();
			repaint();
		}
	}

	private class CancelAction extends AbstractSignerAction {
		private static final long serialVersionUID = 1L;

		protected CancelAction(Component parent) {
			super("dialog.pdf.button.cancel", parent); //$NON-NLS-1$

			LOG.trace("");
			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {
			LOG.trace("");
			AdvancedPDFDialog.this.setVisible(false);
		}
	}

	/**
	 * Undo discards every new field at once, not just the last one, and rebuilds the table from
	 * the existing signable fields.
	 */
	private class UndoAction extends AbstractSignerAction {
		private static final long serialVersionUID = 1L;

		protected UndoAction(Component parent) {
			super("dialog.pdf.button.undo", parent); //$NON-NLS-1$

			LOG.trace("");
			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {
			SwingUtilities.invokeLater(() -> {
				LOG.trace("");
				signatureFieldListModel.setRowCount(0);

				for (Iterator<Map.Entry<SignatureField, Integer>> iterator = signableSignatureFieldMap
						.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<SignatureField, Integer> next = iterator.next();

					signatureFieldListModel.addRow(new Object[] { Boolean.FALSE, next.getKey()
																						.getFieldName(),
																	next.getValue() });
				}

				pdfImagePanel.setTempSignatureFields(new ArrayList<>());
				pdfImagePanel.setSelectedSignatureField(null);
				pdfImagePanel.invalidate();
				pdfImagePanel.repaint();
				undoButton.setEnabled(false);
				assumeButton.setEnabled(false);

				invalidate();
				repaint();
			});

		}
	}

	/**
	 * Enter jumps to the page number typed in the navigation field; other keys are ignored.
	 */
	private void handledKeyPressedEvent(KeyEvent e) {
		SwingUtilities.invokeLater(() -> {

			if (e == null) {
				return;
			}
			if (e.getKeyCode() != KeyEvent.VK_ENTER) {
				return;
			}
			LOG.trace("ENTER");
			// The loop bound re-reads the text length each pass, and each pass parses the whole
			// text. For "5" with 10 pages the first pass jumps to page 5 and returns. For "12" the
			// first pass writes "12", the splitter and "10"; the next pass fails to parse that
			// text and restores the current page. For "+5" parseInt succeeds but '+' is not a
			// digit, so the same reset follows. Empty text skips the loop.
			for (int i = 0; i < numberOfPagesTextField.getText()
													.length(); i++) {
				String text = numberOfPagesTextField.getText();
				try {
					int parseInputPage = Integer.parseInt(text);

					// Only the character at index i is checked; a single-digit entry is checked on
					// its only character.
					if (Character.isDigit(text.charAt(i)) && parseInputPage >= 1 && parseInputPage <= numberOfPages) {

						selectedPageGUI = parseInputPage;
						selectedPage = parseInputPage - 1;
						createPdfPanel(selectedPage);
						numberOfPagesTextField.setText(parseInputPage + pageStringSplitter + numberOfPages);
						return;
					} else {
						numberOfPagesTextField.setText(parseInputPage + pageStringSplitter + numberOfPages);
						numberOfPagesTextField.requestFocus();
					}

				} catch (Exception e2) {
					// Any unparsable text falls back to showing the current page.
					numberOfPagesTextField.setText(selectedPageGUI + pageStringSplitter + numberOfPages);
				}
			}

		});
	}

	/**
	 * Public entry that applies a new rectangle to the matching newly placed field through
	 * changeDimension and selects it; existing PDF fields are never matched because only the
	 * new-field list is searched.
	 */
	public void changeSignatureFieldList(VisibleSignatureField visibleSignatureField,
			Rectangle rectangle) {
		LOG.trace("");

		for (VisibleSignatureField tmpSigField : pdfImagePanel.getTempSignatureFields()) {

			// Matching uses the SignatureField's equals, not the visible wrapper's.
			if (!tmpSigField.getSignatureField()
							.equals(visibleSignatureField.getSignatureField())) {
				continue;
			}
			tmpSigField.changeDimension(rectangle, pdfImagePanel);
			pdfImagePanel.setSelectedSignatureField(tmpSigField);
			pdfImagePanel.invalidate();
			pdfImagePanel.repaint();
			undoButton.setEnabled(true);
			assumeButton.setEnabled(true);
			break;

		}

		invalidate();
		repaint();
		LOG.trace("init gui done"); //$NON-NLS-1$
	}

	/**
	 * Drag handler for both shape labels: the first drag event builds the preview and shows it on
	 * the glass pane, and later events move it.
	 */
	private MouseMotionListener createMouseMotionAdapter() {

		return new MouseMotionAdapter() {

			@Override
			public void mouseDragged(MouseEvent me) {

				if (me == null) {
					return;
				}
				if (!(me.getSource() instanceof JLabel)) {
					return;
				}

				// A preview is built only once per drag and only when pages are loaded and the
				// detail panel exists, since the sizes and spinners come from there.
				if (glassPaneImage == null && pdfPages != null && !pdfPages.isEmpty() && sigField != null) {

					Integer rows = (Integer) rowCount.getValue();
					Integer columns = (Integer) columnCount.getValue();

					// The single-field label forces a 1 by 1 grid, whatever the spinners hold.
					if (((JLabel) me.getSource()).getName()
												.equals(ONE_SQUARE)) {
						rows = Integer.valueOf(1);
						columns = Integer.valueOf(1);
					}
					glassPaneImage = createPreview(rows, columns);

					if (glassPaneImage != null) {

						Point p = new Point(me.getLocationOnScreen().x,
											me.getLocationOnScreen().y);

						glassPane.showIt(glassPaneImage, p);

					}

				}

				// Moves the preview to the screen location of every drag event after the first.
				if (glassPaneImage != null && glassPane.getImage() != null) {
					glassPane.setCursor(
										Cursor.getPredefinedCursor(
																	Cursor.MOVE_CURSOR));
					glassPane.moveIt(me.getLocationOnScreen());
				}
			}

		};
	}

	/**
	 * Draws filled rectangles in the new-field color, one per grid cell, into an image sized n *
	 * size + (n - 1) * padding per axis. For example, 3 columns of 60 pixels and 2 rows of 20 give
	 * 60*3 + 2*5 = 190 by 20*2 + 5 = 45.
	 */
	private BufferedImage createPreview(Integer rows, Integer columns) {
		LOG.trace("");
		BufferedImage preview = null;

		// A 1 by 1 request gets an image exactly one field in size, the same as the loop below
		// would produce.
		if ((rows.intValue() == 1) && (columns.intValue() == 1)) {
			preview = new BufferedImage(sigFieldWidth.intValue(), sigFieldHeight.intValue(),
										BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = preview.createGraphics();
			g2d.setColor(PdfImagePanel.COLOR_NEW_SIGFIELDS);
			g2d.fillRect(0, 0, sigFieldWidth, sigFieldHeight);
		} else {
			int previewWith = 0;

			for (int i = 0; i < columns.intValue(); i++) {
				previewWith += sigFieldWidth.intValue();
				if (i != columns.intValue() - 1) {
					previewWith += HORIZONTAL_SIGFIELD_PADDING;
				}
			}

			int previewHeight = 0;
			for (int i = 0; i < rows.intValue(); i++) {
				previewHeight += sigFieldHeight.intValue();
				if (i != rows.intValue() - 1) {
					previewHeight += VERTICAL_SIGFIELD_PADDING;
				}
			}

			preview = new BufferedImage(previewWith,
										previewHeight,
										BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = preview.createGraphics();
			int x = 0;

			// Cells are drawn column by column; y restarts at 0 for each column and x advances by
			// width plus padding.
			for (int i = 0; i < columns.intValue(); i++) {
				int y = 0;

				for (int j = 0; j < rows.intValue(); j++) {

					g2d.setColor(PdfImagePanel.COLOR_NEW_SIGFIELDS);
					g2d.fillRect(x, y, sigFieldWidth, sigFieldHeight);
					y += sigFieldHeight.intValue();
					if (j != rows.intValue() - 1) {
						y += VERTICAL_SIGFIELD_PADDING;
					}

				}
				x += sigFieldWidth.intValue();
				if (i != columns.intValue() - 1) {
					x += HORIZONTAL_SIGFIELD_PADDING;
				}
			}

		}

		return preview;
	}

	/**
	 * Mouse handling for a shape label: release places fields, enter and exit swap the icons,
	 * press shows the move cursor.
	 */
	private MouseListener createMouseListenerAdapter(ImageIcon focusless, ImageIcon focused) {
		return new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e == null) {
					return;
				}

				if (e.getSource() == null) {
					return;
				}
				if (!(e.getSource() instanceof JLabel)) {
					return;
				}
				JLabel square = (JLabel) e.getSource();

				if (square == null) {
					return;
				}

				square.setCursor(
									Cursor.getPredefinedCursor(
																Cursor.HAND_CURSOR));

				// Placement is deferred with invokeLater; the event's point is relative to the
				// label and is mapped onto the page panel with fixed offsets below.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						LOG.trace("");
						int mouseLocationX = e.getPoint().x;
						int mouseLocationY = e.getPoint().y;

						Integer rows = (Integer) rowCount.getValue();
						Integer columns = (Integer) columnCount.getValue();
						if (!(e.getSource() instanceof JLabel)) {
							return;
						}
						String labelName = ((JLabel) e.getSource()).getName();

						// Single field: centered on the mouse after shifting x left by the west
						// panel width minus 5 and y down by 130. For example, mouse (400, 50), a
						// 100 by 40 field and a 250 pixel west panel give x = 400 - 50 - 250 + 5 =
						// 105 and y = 50 - 20 + 130 = 160.
						if (ONE_SQUARE.equals(labelName)) {
							int leftBorder = 5;
							int topBorder = 130;
							int roundX = mouseLocationX - sigFieldWidth.intValue() / 2 - westPanel.getWidth()
									+ leftBorder;
							int roundY = mouseLocationY - sigFieldHeight.intValue() / 2 + topBorder;

							LOG.trace("Signaturfeld angelegt X:Y - {}:{}", Integer.valueOf(roundX), Integer.valueOf(roundY)); //$NON-NLS-1$

							// The field is created only when isOnCropBox accepts its full
							// rectangle; otherwise an error dialog appears and nothing is added.
							if (pdfImagePanel.isOnCropBox(roundX, roundY, sigFieldWidth.intValue(),
															sigFieldHeight.intValue())) {
								SignatureField sf = new SignatureField(roundX,
										roundY,
										sigFieldWidth.intValue(),
										sigFieldHeight.intValue());
								sf.setFieldName(getFieldName());
								// New fields store the 1-based page number, like table column 2.
								sf.setPageNo(selectedPageGUI);
								sf.setUsableForSigning(true);

								VisibleSignatureField vsf = VisibleSignatureField.createFieldFromPanel(sf, pdfImagePanel);
								pdfImagePanel.getTempSignatureFields()
												.add(vsf);
								if (signatureFieldListModel != null) {

									signatureFieldListModel.addRow(new Object[] { Boolean.FALSE,
																					sf.getFieldName(),
																					Integer.valueOf(sf.getPageNo()) });
								} else {
									JPanel eastPanel = createEastPanel();
									add(eastPanel, BorderLayout.EAST);
									eastPanel.invalidate();
									eastPanel.revalidate();
									eastPanel.repaint();
								}
								undoButton.setEnabled(true);
								assumeButton.setEnabled(true);
								// Selects the new field and marks its table row.
								setFocusForSigField(vsf, pdfImagePanel);

								pdfImagePanel.setCursor(
														Cursor.getPredefinedCursor(
																					Cursor.HAND_CURSOR));

							} else {
								JLabel messageLabel = new JLabel(Messages.getString("dialog.pdf.error.notoncropbox.message")); //$NON-NLS-1$

								JOptionPane.showMessageDialog(null,
																ComponentUtils.makeFocusable(messageLabel),
																Messages.getString("dialog.pdf.error.notoncropbox.title"), //$NON-NLS-1$
																JOptionPane.ERROR_MESSAGE);
							}

						} else if ("multiSquare".equals(labelName)) { //$NON-NLS-1$

							// Multi field: the grid size is computed as in createPreview, and the
							// grid is centered on the mouse using a +250 vertical offset instead
							// of +130.
							int previewWith = 0;
							for (int i = 0; i < columns.intValue(); i++) {
								previewWith += sigFieldWidth.intValue();
								if (i != columns.intValue() - 1) {
									previewWith += HORIZONTAL_SIGFIELD_PADDING;
								}
							}

							int previewHeight = 0;
							for (int i = 0; i < rows.intValue(); i++) {
								previewHeight += sigFieldHeight.intValue();
								if (i != rows.intValue() - 1) {
									previewHeight += VERTICAL_SIGFIELD_PADDING;
								}
							}

							// Example: 2 columns of 100, 2 rows of 40, mouse (400, 50) and a 250
							// pixel west panel give a 205 by 85 grid, roundX 155 and roundY 300;
							// the first cell lands at x = 155 - 102 = 53, y = 300 - 42 = 258.
							int roundX = mouseLocationX - westPanel.getWidth() + 5;
							int roundY = mouseLocationY + 250;

							// Limits the error dialog to one per drop; cells inside the crop box
							// are still created, so a drop can yield part of a grid.
							boolean showError = false;

							int y = roundY - previewHeight / 2;
							for (int j = 0; j < rows.intValue(); j++) {
								int x = roundX - previewWith / 2;

								for (int i = 0; i < columns.intValue(); i++) {
									// Each cell is checked on its own, so its position alone
									// decides whether it is created.
									if (pdfImagePanel.isOnCropBox(x, y, sigFieldWidth.intValue(),
																	sigFieldHeight.intValue())) {
										SignatureField sf = new SignatureField(x,
												y,
												sigFieldWidth.intValue(),
												sigFieldHeight.intValue());
										sf.setFieldName(getFieldName());
										sf.setPageNo(selectedPageGUI);
										sf.setUsableForSigning(true);

										VisibleSignatureField vsf = VisibleSignatureField.createFieldFromPanel(sf,
																												pdfImagePanel);

										pdfImagePanel.getTempSignatureFields()
														.add(vsf);
										if (signatureFieldListModel != null) {

											signatureFieldListModel.addRow(new Object[] { Boolean.FALSE,
																							sf.getFieldName(),
																							Integer.valueOf(sf.getPageNo()) });
										} else {
											JPanel eastPanel = createEastPanel();
											add(eastPanel, BorderLayout.EAST);
											eastPanel.invalidate();
											eastPanel.revalidate();
											eastPanel.repaint();
										}
										undoButton.setEnabled(true);
										assumeButton.setEnabled(true);

										setFocusForSigField(vsf, pdfImagePanel);
									} else {
										if (!showError) {
											JLabel messageLabel = new JLabel(Messages.getString("dialog.pdf.error.notoncropbox.message")); //$NON-NLS-1$

											JOptionPane.showMessageDialog(null,
																			ComponentUtils.makeFocusable(messageLabel),
																			Messages.getString("dialog.pdf.error.notoncropbox.title"), //$NON-NLS-1$
																			JOptionPane.ERROR_MESSAGE);
											showError = true;
										}
									}

									x += sigFieldWidth.intValue();
									if (i != columns.intValue() - 1) {
										x += HORIZONTAL_SIGFIELD_PADDING;
									}

								}

								y += sigFieldHeight.intValue();
								if (j != rows.intValue() - 1) {
									y += VERTICAL_SIGFIELD_PADDING;
								}
							}

						}

						// Always hides the preview and resets glassPaneImage, so the next drag
						// builds a new preview with the current sizes and counts.
						pdfImagePanel.invalidate();
						glassPane.hideIt();
						glassPaneImage = null;
					}

					// Appends 1, 2, 3 and so on to the base name until the result is unused; with
					// base "Sig" and "Sig1" taken, it returns "Sig2". Cells of one grid get
					// distinct names because each is added to the new-field list before the next
					// name is chosen.
					private String getFieldName() {
						int counter = 1;

						String fieldName = sigField.getText() + counter;

						while (fieldNameExist(fieldName)) {
							counter++;
							fieldName = sigField.getText() + counter;
						}

						return fieldName;
					}

					// Checks both the existing fields of the whole document and the newly placed
					// fields.
					private boolean fieldNameExist(String fieldName) {
						LOG.trace("");

						for (Iterator<SignatureField> it = allSignatureFieldMap.keySet().iterator(); it.hasNext();) {
							SignatureField tmpSignatureField = it.next();
							if (tmpSignatureField.getFieldName()
													.equals(fieldName)) {
								LOG.trace("Signaturfeldname : {}", fieldName); //$NON-NLS-1$
								return true;
							}

						}

						for (VisibleSignatureField tmpVisibleSignatureField : pdfImagePanel.getTempSignatureFields()) {
							SignatureField tmpSignatureField = tmpVisibleSignatureField.getSignatureField();
							if (tmpSignatureField.getFieldName()
													.equals(fieldName)) {
								LOG.trace("Signaturfeldname : {}", fieldName); //$NON-NLS-1$
								return true;
							}
						}
						LOG.trace("Signaturfeld hat keinen Namen."); //$NON-NLS-1$
						return false;
					}
				});

			}

			@Override
			public void mouseEntered(MouseEvent e) {

				if (e == null) {
					return;
				}

				if (e.getSource() == null) {
					return;
				}
				if (!(e.getSource() instanceof JLabel)) {
					return;
				}
				JLabel square = (JLabel) e.getSource();
				if (square == null) {
					return;
				}

				square.setCursor(
									Cursor.getPredefinedCursor(
																Cursor.HAND_CURSOR));

				// Hovering shows the focused icon; mouseExited restores the normal one, mirroring
				// the focus listener for keyboard users.
				square.setIcon(focused);

			}

			@Override
			public void mouseExited(MouseEvent e) {
				if (e == null) {
					return;
				}

				if (e.getSource() == null) {
					return;
				}
				if (!(e.getSource() instanceof JLabel)) {
					return;
				}
				JLabel square = (JLabel) e.getSource();
				if (square == null) {
					return;
				}

				square.setCursor(
									Cursor.getDefaultCursor());
				square.setIcon(focusless);

			}

			@Override
			public void mousePressed(MouseEvent e) {

				if (e == null) {
					return;
				}

				if (e.getSource() == null) {
					return;
				}
				if (!(e.getSource() instanceof JLabel)) {
					return;
				}
				JLabel square = (JLabel) e.getSource();

				if (square == null) {
					return;
				}

				// The move cursor signals that a drag has started; mouseReleased sets the hand
				// cursor again.
				square.setCursor(
									Cursor.getPredefinedCursor(
																Cursor.MOVE_CURSOR));

			}

		};
	}

	/**
	 * Table selection listener: marks the lead row, switches to that row's page if needed and
	 * selects the field with that name, looking first among the page's existing fields and then
	 * among the new ones.
	 */
	private void changeSelectedSignatureField(ListSelectionEvent e) {
		LOG.trace("");
		if (e == null) {
			return;
		}

		if (signatureFieldTable == null) {
			return;
		}
		// Resets every check flag before the lead row is marked, so at most one row is checked.
		signatureFieldTable = clearSelection(signatureFieldTable);

		int selectedRow = signatureFieldTable.getSelectionModel()
											.getLeadSelectionIndex();

		if (signatureFieldTable.getRowCount() > 0) {

			signatureFieldTable.setValueAt(Boolean.TRUE, selectedRow, 0);
			assumeButton.setEnabled(true);

			int signatureFieldPage = ((Integer) signatureFieldTable.getValueAt(selectedRow, 2)).intValue();

			// Column 2 is 1-based; the page panel is rebuilt before the search below, so the
			// search looks at the fields of the row's page.
			if (selectedPage != signatureFieldPage - 1) {
				selectedPage = signatureFieldPage - 1;
				selectedPageGUI = signatureFieldPage;
				createPdfPanel(selectedPage);
				numberOfPagesTextField.setText(selectedPageGUI + pageStringSplitter + numberOfPages);
			}

			for (VisibleSignatureField visibleSignatureField : pdfImagePanel.getPageSignatureFields()) {

				if (visibleSignatureField.getSignatureField()
											.getFieldName()
											.equals(signatureFieldTable.getValueAt(selectedRow, 1))) {
					selectedSignatureField = visibleSignatureField;
					break;
				}
			}
			// A new field with the same name overrides an existing match; if no name matches, the
			// previous selection stays in place.
			for (VisibleSignatureField visibleSignatureField : pdfImagePanel.getTempSignatureFields()) {

				if (visibleSignatureField.getSignatureField()
											.getFieldName()
											.equals(signatureFieldTable.getValueAt(selectedRow, 1))) {
					selectedSignatureField = visibleSignatureField;
					break;
				}
			}

		}
		// A field without a rectangle is not passed to the page panel.
		if (selectedSignatureField == null) {
			return;
		}

		if (selectedSignatureField.getRect() == null) {
			return;
		}
		pdfImagePanel.setSelectedSignatureField(selectedSignatureField);

		invalidate();
		repaint();
	}

	/**
	 * Unchecks column 0 in every row and returns the same table, which callers assign back to
	 * their field.
	 */
	private JTable clearSelection(JTable privateSignatureFieldTable) {

		for (int i = 0; i < privateSignatureFieldTable.getRowCount(); i++) {
			privateSignatureFieldTable.setValueAt(Boolean.FALSE, i, 0);
		}

		return privateSignatureFieldTable;
	}

	/**
	 * Runs only on a close request from the window itself; the cancel and assume buttons call
	 * setVisible(false), which does not fire windowClosing.
	 */
	private class CleanUpWindowListener extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent e) {
			Utils.closeStream(pdfMetaData);
		}
	}

	/**
	 * Returns the live map, which each initMetaData run replaces with a new one.
	 */
	public HashMap<SignatureField, Integer> getSignableSignatureFieldMap() {
		return signableSignatureFieldMap;
	}

	/**
	 * Swaps icon and cursor on keyboard focus; the source is cast to JLabel because this listener
	 * is attached only to the shape labels.
	 */
	private FocusListener createFocusListener(ImageIcon iconFocusless, ImageIcon iconFocused) {
		return new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				JLabel label = (JLabel) e.getSource();
				label.setCursor(
								Cursor.getPredefinedCursor(
															Cursor.HAND_CURSOR));
				label.setIcon(iconFocused);
			}

			@Override
			public void focusLost(FocusEvent e) {
				JLabel label = (JLabel) e.getSource();
				label.setCursor(
								Cursor.getDefaultCursor());
				label.setIcon(iconFocusless);
			}
		};
	}

	/**
	 * Builds the single-field shape; its name ONE_SQUARE selects the 1 by 1 path in the drag and
	 * release handlers. Accessible name and tooltip are fixed strings, not Messages lookups.
	 */
	private JLabel createOneSquareLabel() {
		ImageIcon iconFocusless = createOneFocuslessIcon();

		ImageIcon iconFocused = createOneFocusedIcon();

		JLabel squareLabel = new JLabel(iconFocusless);
		squareLabel.setName(ONE_SQUARE);
		squareLabel.setFocusable(true);
		squareLabel.getAccessibleContext()
					.setAccessibleName("Ein Signaturfeld."); //$NON-NLS-1$
		squareLabel.setToolTipText(MultiLineTooltips.wrapToolTip("Gr\u00f6\u00dfe in Details einstellen.")); //$NON-NLS-1$
		squareLabel.addMouseMotionListener(createMouseMotionAdapter());
		squareLabel.addMouseListener(createMouseListenerAdapter(iconFocusless, iconFocused));
		squareLabel.addFocusListener(createFocusListener(iconFocusless, iconFocused));
		return squareLabel;
	}

	private ImageIcon createOneFocuslessIcon() {
		// A 120 by 120 transparent icon with a thin gray 56 pixel square outline; the focused
		// variant below is larger and drawn with a thicker stroke.
		BufferedImage squareImage = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
		Graphics2D squareG2d = squareImage.createGraphics();
		squareG2d.setStroke(new BasicStroke(1f));
		squareG2d.setColor(new Color(128, 128, 128));

		squareG2d.drawRect(31, 31, 56, 56);

		return new ImageIcon(squareImage);
	}

	private ImageIcon createOneFocusedIcon() {
		BufferedImage squareImageFocused = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
		Graphics2D squareG2dFocused = squareImageFocused.createGraphics();
		squareG2dFocused.setStroke(new BasicStroke(2f));
		squareG2dFocused.setColor(SignerTheme.BOREUM_PETROL);

		squareG2dFocused.drawRect(25, 25, 68, 68);

		return new ImageIcon(squareImageFocused);
	}

	/**
	 * Builds the multi-field shape; its name "multiSquare" selects the grid path on release, and
	 * it gets the same three kinds of listeners as the single shape.
	 */
	private JLabel createMultiSqaureLabel() {
		ImageIcon multiFocusless = createMultiFocuslessIcon();

		ImageIcon multiFocused = createMultiFocusedIcon();

		JLabel multiSquareLabel = new JLabel(multiFocusless);
		multiSquareLabel.setName("multiSquare"); //$NON-NLS-1$
		multiSquareLabel.setFocusable(true);
		multiSquareLabel.getAccessibleContext()
						.setAccessibleName("Multi Signaturfeld."); //$NON-NLS-1$
		multiSquareLabel.setToolTipText(MultiLineTooltips.wrapToolTip("Gr\u00f6\u00dfe und Anzahl der Felder in Details einstellen.")); //$NON-NLS-1$
		multiSquareLabel.addMouseListener(createMouseListenerAdapter(multiFocusless, multiFocused));
		multiSquareLabel.addMouseMotionListener(createMouseMotionAdapter());
		multiSquareLabel.addFocusListener(createFocusListener(multiFocusless, multiFocused));
		return multiSquareLabel;
	}

	/**
	 * Four 28 pixel squares in a 2 by 2 layout: top left solid, the other three dotted with a
	 * 1-on, 3-off dash; the previous stroke is restored afterwards.
	 */
	private ImageIcon createMultiFocuslessIcon() {
		BufferedImage multiSquareImage = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = multiSquareImage.createGraphics();
		g2d.setColor(new Color(128, 128, 128));

		final Stroke old = g2d.getStroke();
		Stroke s = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[] { 1f, 3f }, 0);

		g2d.drawRect(31, 31, 28, 28);
		g2d.setStroke(s);
		g2d.drawRect(62, 31, 28, 28);
		g2d.drawRect(31, 62, 28, 28);
		g2d.drawRect(62, 62, 28, 28);
		g2d.setStroke(old);

		return new ImageIcon(multiSquareImage);
	}

	/**
	 * Focused variant with 34 pixel squares, 2 pixel strokes and the theme color; again top left
	 * solid and the rest dotted.
	 */
	private ImageIcon createMultiFocusedIcon() {
		BufferedImage multiSquareImage = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = multiSquareImage.createGraphics();
		g2d.setColor(SignerTheme.BOREUM_PETROL);

		Stroke s = new BasicStroke(2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[] { 1f, 3f }, 0);

		g2d.setStroke(new BasicStroke(2f));
		g2d.drawRect(25, 25, 34, 34);

		g2d.setStroke(s);

		g2d.drawRect(62, 25, 34, 34);
		g2d.drawRect(25, 62, 34, 34);
		g2d.drawRect(62, 62, 34, 34);

		g2d.setStroke(new BasicStroke(2f));
		return new ImageIcon(multiSquareImage);
	}
}
