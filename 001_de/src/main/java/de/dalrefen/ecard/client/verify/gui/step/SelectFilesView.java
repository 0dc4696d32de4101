/*
 * Swing panel where the user picks signed files to verify; it shows them in a file table and keeps
 * the table in step with the SelectFiles step, which holds the real file list. Files come in
 * through the add action, drag and drop onto the table's scroll pane, or setFilesToLoad, and each
 * passes through setFileToLoad. That method rejects non-files and duplicates, then wraps the file
 * and, for a detached signature, asks the user for the content file. The step calls stateChanged
 * to reload the table from getFiles, and removal maps the selected rows back into that same list,
 * so row order must match the list order. A locale change rebuilds the whole panel through
 * propertyChange.
 */
package de.dalrefen.ecard.client.verify.gui.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.action.DropSelectedFileHandler;
import de.dalrefen.ecard.client.action.RemoveFileHandler;
import de.dalrefen.ecard.client.control.step.StepChangedListener;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.view.component.ContentFileChooser;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;
import de.dalrefen.ecard.client.gui.view.component.DescriptionPanel;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.gui.view.component.table.FileDropTargetHandler;
import de.dalrefen.ecard.client.gui.view.component.table.processfile.ProcessFileTableFactory;
import de.dalrefen.ecard.client.gui.view.component.table.processfile.ProcessFileTableI;
import de.dalrefen.ecard.client.gui.view.component.table.processfile.ProcessFileTableListenerFactory;
import de.dalrefen.ecard.client.gui.view.component.table.processfile.ProcessFileTableModelI;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.verify.control.step.SelectFiles;
import de.drariren.utils.secutils.SecurityUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.NodeList;

/**
 * <p>
 * This step is used to select the signed files to verify.
 * </p>
 * 
 */
public class SelectFilesView extends JPanel implements StepChangedListener, DropSelectedFileHandler, RemoveFileHandler, PropertyChangeListener {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LogManager.getLogger(SelectFilesView.class);

    /**
     * The step owns the file list; this view only mirrors it in the table and forwards additions
     * and removals to it.
     */
    private final transient SelectFiles selectFilesStep;

    /**
     * Replaced on every initGUI run, so after a locale rebuild the old table and its listeners are
     * dropped.
     */
    private transient ProcessFileTableI processFileTable;

    /**
     * Only Reference elements in these namespaces have their URI read; references in any other
     * namespace are treated as internal to the signature file.
     */
    private static final List<String> DSIG_NS = Arrays.asList(new String[]{"http://www.w3.org/2000/09/xmldsig#","http://www.w3.org/2009/xmldsig11#",
    "http://www.w3.org/2010/xmldsig2#"});

    /**
     * Creates the view for the given step.
     */
    public SelectFilesView(SelectFiles step) {
        // Must be assigned before initGUI, which reads the step throughout.
        this.selectFilesStep = step;
        initGUI();

        // These registrations happen once, here, and not in initGUI, so rebuilding the panel on a
        // locale change does not register the view twice.
        selectFilesStep.addStateChangeListener(this);
        LocaleChanger.getInstance().addObserver(this);
    }

    private void initGUI() {
        this.setLayout(new BorderLayout());

        // Description Panel
        DescriptionPanel descPanel = new DescriptionPanel("verify.step.selectfiles");
        add(descPanel, BorderLayout.NORTH);

        // Center Panel
        processFileTable = ProcessFileTableFactory.createProcessFileTable(selectFilesStep.getParent().getProcessName());
        ((JTable) processFileTable).addMouseListener(ProcessFileTableListenerFactory.createProcessFileTableMouseListener(selectFilesStep.getParent()));
        ((JTable) processFileTable).addKeyListener(ProcessFileTableListenerFactory.createProcessFileTableKeyListener(selectFilesStep.getParent()));

        final JScrollPane scrollPane = new JScrollPane((JTable) processFileTable);
        scrollPane.setBorder(CurvedBorder.DEFAULT_BORDER);

        ((JTable) processFileTable).addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                	scrollPane.setBorder(CurvedBorder.FOCUSED_BORDER);
            }

            @Override
		public void focusLost(FocusEvent e) {
                	scrollPane.setBorder(CurvedBorder.DEFAULT_BORDER);
            }
        });

        // Only the first character of the resource is used, as Alt plus that character, active
        // anywhere in the focused window; if the resource is null no shortcut is bound.
        String mnemonic = Messages.getResource("view.step.selectfiles.list.header.mnemonic");
        if (mnemonic != null) {
            KeyStroke ks = KeyStroke.getKeyStroke("alt " + mnemonic.charAt(0));
            final int condition=2; // = WHEN_IN_FOCUSED_WINDOW
            scrollPane.getInputMap(condition).put(ks, "selectTable");
        }

        scrollPane.getActionMap().put("selectTable", new SetFocusOnTableAction());

        add(scrollPane, BorderLayout.CENTER);
        // Files dropped onto the scroll pane go to a handler that receives this view as its
        // DropSelectedFileHandler.
        new DropTarget(scrollPane, new FileDropTargetHandler(this));

        // Button Panel
        JPanel buttonPanel = new JPanel();
        // Two rows hold the add and remove buttons; each is added only when its licence is
        // visible, and its action is enabled only when the licence is editable.
        buttonPanel.setLayout(new GridLayout(2, 1));
        add(buttonPanel, BorderLayout.WEST);

        Document documentInstance = Document.getInstance();
        IconButton selectFilesButtonAdd = new IconButton();
	    selectFilesButtonAdd.setAction(
	    		documentInstance.getActionFactory().createSelectSignedFile(this, "action.selectfile"));

	    if (documentInstance
	    		.getProductFunctions()
	    		.getLicence("process/verify/sourcefolder/addfiles")
	    		.isVisible()) {
		    buttonPanel.add(selectFilesButtonAdd);
			selectFilesButtonAdd.getAction().setEnabled(
					documentInstance.getProductFunctions()
							.getLicence("process/verify/sourcefolder/addfiles")
							.isEditable());
	    }

        IconButton selectFilesButtonRemove = new IconButton();
        selectFilesButtonRemove.setAction(
        		documentInstance.getActionFactory().createRemoveFile(this, "action.removefile"));

        // The Delete key is bound to the remove action before the licence check, so the binding
        // exists even when the remove button is not shown.
        KeyStroke deleteKeyStroke = KeyStroke.getKeyStroke("DELETE");
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(deleteKeyStroke, "deleteAction");
		getActionMap().remove("deleteAction");
		getActionMap().put("deleteAction", selectFilesButtonRemove.getAction());

        if (documentInstance
        		.getProductFunctions()
        		.getLicence("process/verify/sourcefolder/removefiles")
        		.isVisible()) {
	        buttonPanel.add(selectFilesButtonRemove);
			selectFilesButtonRemove.getAction().setEnabled(
					documentInstance.getProductFunctions()
							.getLicence("process/verify/sourcefolder/removefiles")
							.isEditable());
        }

        // When the step's own licence is not used in the process, the step's file list is cleared,
        // so the table starts empty.
        if (!documentInstance
        		.getProductFunctions()
        		.getLicence(selectFilesStep.getLicenceTypKey())
        		.useInProcess()) {
        	selectFilesStep.removeAllFiles();
        }

    	// Fills the table once from the step's current files; the event argument is not read.
    	stateChanged(null);

		JComponentUtils.setLookByLicence(this, selectFilesStep.getLicenceTyp());
    }

    /**
     * Replaces the table data with an array of the step's files in list order, which is the order
     * getFilesToRemove relies on, and then recomputes column widths.
     */
    @Override
	public void stateChanged(ChangeEvent e) {
        // refresh model with the selected files
        List<ProcessSignedFile> dataVector = selectFilesStep.getFiles();
        ((ProcessFileTableModelI) processFileTable.getModel()).setDataVector(dataVector.toArray());
        processFileTable.setColumnWidth();
    }

    /**
     * Returns the stored last_folder property, or null when it is unset; setFileToLoad stores the
     * loaded file's own absolute path there, for example /data/sig.p7s, not its parent directory.
     */
    public File getLastFolder() {
        String lastUsedFolder = selectFilesStep.getApplicationProperties().getProperty("last_folder", null);
        File lastFolder = null;
        if (lastUsedFolder != null) {
            lastFolder = new File(lastUsedFolder);
        }
        return lastFolder;
    }

    @Override
	public void setFileToLoad(File fileToLoad) {
        if (fileToLoad == null) {
            return;
        }

        if (!fileToLoad.isFile()) {
            LOG.warn("{} is not a file", fileToLoad.getName());
            return;
        }

        if (fileExists(fileToLoad)) {
            LOG.warn("{} is exists", fileToLoad.getName());
            return;
        }
        // wrap the file, asking for the content file of detached signatures
        ProcessSignedFile processFile = createProcessSignedFile(fileToLoad);

        // set file in real model
        selectFilesStep.addFile(processFile);
        selectFilesStep.setApplicationProperty("last_folder", fileToLoad.getAbsolutePath());
    }

    @Override
	public void setFilesToLoad(File[] filesToLoad) {
        if (filesToLoad == null || filesToLoad.length == 0) {
            return;
        }
        for (File file : filesToLoad) {
            setFileToLoad(file);
        }
    }

	/**
	 * Returns the add-files licence, not the step's own licence used in initGUI.
	 */
	public LicenceTyp getLicenceTyp() {
		return Document.getInstance().getProductFunctions().getLicence("process/verify/sourcefolder/addfiles");
	}

    /**
     * Utils.isDetachedSignature is tried first; the XML References are parsed only when it says
     * no, so xmlSigRefs stays null for signatures it already recognised. The proposed content file
     * is either the signature path without its last extension or, for XML, the first external
     * Reference name resolved in the signature's folder.
     */
    private ProcessSignedFile createProcessSignedFile(File file) {
        boolean isDetached = Utils.isDetachedSignature(file);
        String[] xmlSigRefs = null;
        if (!isDetached) {
            xmlSigRefs = parseXMLReferenceNames(file);
            isDetached = isDetachedXML(xmlSigRefs);
        }
        ProcessSignedFile psf = new ProcessSignedFile(file);
        if (isDetached) {
            File contentFile = null;
            String absolutePath = file.getAbsolutePath();
            int extensionIndex = absolutePath.lastIndexOf('.');
            // The extension is cut only when the last dot comes after the last separator:
            // /data/doc.pdf.p7s gives /data/doc.pdf, while /my.dir/sig, or a path with no dot at
            // all (-1 <= -1), keeps the whole path.
            if (extensionIndex <= absolutePath.lastIndexOf(File.separatorChar)) {
                extensionIndex = absolutePath.length();
            }
            String contentFilename = absolutePath.substring(0, extensionIndex);

            File possibleContentFile = new File(contentFilename);
            if (xmlSigRefs != null) {
                contentFilename = parseXMLReferenceName(xmlSigRefs);
                possibleContentFile = new File(psf.getFile().getParentFile().getAbsolutePath(), contentFilename);
            }

            ContentFileChooser chooser = new ContentFileChooser();
            chooser.setCurrentDirectory(file.getParentFile());

            chooser.setPreferredSize(
                    GUIUtils.createRelativeToParent(
                            Document.getInstance().getFrame().getMinimumSize(),
                            0.9, 0.6));

            // The candidate is preselected only if it exists; otherwise the chooser opens in the
            // signature's folder with nothing selected.
            if (possibleContentFile.exists()) {
                chooser.setSelectedFile(new File(contentFilename));
            }

            chooser.setDialogTitle(file.getName() + " - " + Messages.getString("step.selectsignedfiles.selectcontentfile.title"));
            int answer = chooser.showDialog(Document.getInstance().getFrame(),
                    Messages.getString("step.selectsignedfiles.selectcontentfile.title"));
            // Only an approved choice sets the detached file; on cancel the wrapper is returned
            // without one.
            if (answer == JFileChooser.APPROVE_OPTION) {
                contentFile = chooser.getSelectedFile();
                psf.setDetachedFile(contentFile);
            }
        }
        return psf;
    }

    /**
     * True when any reference is non-empty and does not start with '#': ["", "#obj1"] gives false,
     * ["doc.xml"] gives true, and null, from a file that failed to parse, gives false.
     */
    private boolean isDetachedXML(String[] refList) {
        if (refList != null) {
            for (int i = 0; i < refList.length; i++) {
                // an empty URI refers to the signing document itself
                if (!refList[i].isEmpty() && refList[i].charAt(0) != '#') {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A parse failure of any kind, as with a binary non-XML signature, is logged at debug level
     * and yields null. Every Reference element in any namespace is collected, and a dsig Reference
     * without a URI attribute becomes "", which counts as the document itself.
     */
    private String[] parseXMLReferenceNames(File file) {
        try (InputStream is = new FileInputStream(file)) {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // Protection is applied to the factory before the builder is created, since the
            // builder takes its settings from the factory.
            SecurityUtils.protectFactoryAgainstXXE(builderFactory);
            builderFactory.setNamespaceAware(true);
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            org.w3c.dom.Document document = builder.parse(is);
            NodeList ndList = document.getElementsByTagNameNS("*", "Reference");
            String[] ret = new String[ndList.getLength()];
            for (int i = 0; i < ret.length; i++) {
            	if (DSIG_NS.contains(ndList.item(i).getNamespaceURI())) {
            		org.w3c.dom.Node uriNode = ndList.item(i).getAttributes().getNamedItem("URI");
            		ret[i] = uriNode != null ? uriNode.getNodeValue() : "";
            	}
            	else {
            		// references outside the dsig namespaces count as internal
            		ret[i] = "#";
            	}
            }
            return ret;
        }
        catch (Exception e) {
            LOG.debug(e.getMessage());
        }
        return null;
    }

    /**
     * Returns the last path segment of the first external reference: "C:\x\d.txt" gives "d.txt"
     * and "file:/tmp/a/doc.xml" gives "doc.xml". Backslashes are checked before slashes, and "" is
     * returned when there is no external reference.
     */
    private String parseXMLReferenceName(String[] refList) {
        if (refList != null) {
            for (int i = 0; i < refList.length; i++) {
                if (!refList[i].isEmpty() && !refList[i].startsWith("#")) {
                    if (refList[i].contains("\\")) {
                        return refList[i].substring(refList[i].lastIndexOf("\\") + 1, refList[i].length());
                    }
                    else if (refList[i].contains("/")) {
                        return refList[i].substring(refList[i].lastIndexOf("/") + 1, refList[i].length());
                    }
                    else {
                        return refList[i];
                    }
                }
            }
        }

        return "";
    }

    /**
     * A linear scan comparing absolute path strings, so two different spellings of the same file
     * on disk are not seen as duplicates.
     */
    private boolean fileExists(File file) {

        String absoluteName = file.getAbsolutePath();
        List<ProcessSignedFile> files = selectFilesStep.getFiles();

        for (ProcessSignedFile pfs : files) {
            if (pfs.getFile().getAbsolutePath().equals(absoluteName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Selected row indices are used directly as indices into the step's file list, which works
     * because stateChanged loads the rows in that same order.
     */
    @Override
    public Object[] getFilesToRemove() {
        int[] selectedRows = processFileTable.getSelectedValues();
        Object[] objectsToRemove = new Object[selectedRows.length];

        // fetch the original files for removal
        // after selection remove this elements from real model
        List<ProcessSignedFile> alleFiles = selectFilesStep.getFiles();
        for (int i = 0; i < selectedRows.length; i++) {
            objectsToRemove[i] = alleFiles.get(selectedRows[i]);
        }

        return objectsToRemove;
    }

    @Override
    public void removeFiles(Object[] files) {
        LOG.debug("removeFiles for {} elemente", files.length);
        for (Object obj : files) {
            if (obj instanceof ProcessSignedFile) {
                selectFilesStep.removeFile((ProcessSignedFile) obj);
            }
        }
        processFileTable.clearSelection();
    }

    /**
     * Action to put the focus on the file table of this view.
     *
     */
    private class SetFocusOnTableAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        /**
		 * Creates a new <code>AbstractAction</code>.
		 */
		public SetFocusOnTableAction() {
			super();
		}

        @Override
        public void actionPerformed(ActionEvent arg0) {

                processFileTable.requestFocusInWindow();
                ((JTable) processFileTable).getSelectionModel().setSelectionInterval(0, 0);

        }
    }

    /**
     * Called on a locale change: it discards all child components and rebuilds them with the new
     * texts, which re-runs the licence check that may clear the step's files.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
	    this.removeAll();
        initGUI();
        this.revalidate();
    }

	/**
	 * Only logs on activation; the table is refreshed through stateChanged instead.
	 */
	@Override
	public void setActive(boolean active) {
		if (active) {
			LOG.debug("set active {}",
				selectFilesStep.getStepName()
			);
		}
	}
}
