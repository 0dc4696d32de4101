/*
 * Decryption file-selection step view. It shows the SelectFiles step's file list in a table chosen
 * for the parent process, with add and remove buttons, drag and drop and keyboard shortcuts. Each
 * control is shown or enabled according to licence entries under the step's licence key. Files
 * reach the step through setFileToLoad and setFilesToLoad, and the step calls stateChanged as a
 * registered listener, which reloads the whole table from the step's list. Removal maps selected
 * table rows back to that same list by index. A locale change rebuilds the entire panel through
 * initGUI.
 */
package de.dalrefen.ecard.client.decrypt.gui.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.DropSelectedFileHandler;
import de.dalrefen.ecard.client.action.RemoveFileHandler;
import de.dalrefen.ecard.client.control.step.StepChangedListener;
import de.dalrefen.ecard.client.encrypt.control.step.SelectFiles;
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
import de.dalrefen.ecard.client.model.ProcessFileSeen;
import de.dalrefen.ecard.client.model.ViewableProcessFile;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SelectFilesView extends JPanel implements StepChangedListener, DropSelectedFileHandler, RemoveFileHandler, PropertyChangeListener
{

	private static final long	serialVersionUID	= 1L;
	private static final Logger						LOG					= LogManager.getLogger(SelectFilesView.class);
	/**
	 * The step owns the file list; this view reads it and forwards additions and removals.
	 */
	private final transient SelectFiles				selectFilesStep;
	/**
	 * Re-created on every initGUI and cast to JTable in several places, so the factory must return
	 * JTable subclasses.
	 */
	private transient ProcessFileTableI processFileTable;

	public SelectFilesView(final SelectFiles step)
	{
		SelectFilesView.LOG.trace("decrypt : selectfiles");
		this.selectFilesStep = step;
		this.initGUI();
		// registrieren
		this.selectFilesStep.addStateChangeListener(this);
		LocaleChanger.getInstance().addObserver(this);
	}

	private void initGUI()
	{
		SelectFilesView.LOG.trace("decrypt : selectfiles");
		this.setLayout(new BorderLayout());

		// add description on top of selected files view
		DescriptionPanel descPanel = new DescriptionPanel("step." + this.selectFilesStep.getStepName().toString());
		this.add(descPanel, BorderLayout.NORTH);

		// The table type depends on the parent's process name; a rebuild makes a new table with
		// its own listeners.
		processFileTable=ProcessFileTableFactory.createProcessFileTable(selectFilesStep.getParent().getProcessName());
		((JTable)processFileTable).addMouseListener(ProcessFileTableListenerFactory.createProcessFileTableMouseListener(this.selectFilesStep.getParent()));

		final JScrollPane scrollPane = new JScrollPane((JTable)processFileTable);
		scrollPane.setBorder(CurvedBorder.DEFAULT_BORDER);
		((JTable)processFileTable).addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				scrollPane.setBorder(CurvedBorder.DEFAULT_BORDER);
			}

			@Override
			public void focusGained(FocusEvent e)
			{
				scrollPane.setBorder(CurvedBorder.FOCUSED_BORDER);
			}
		});

		// set alt mnemonic
		final String mnemonic = Messages.getResource("view.step.selectfiles.list.header.mnemonic");
		// charAt(0) needs a non-empty mnemonic resource; Alt plus that character moves focus to
		// the table from anywhere in the window.
		KeyStroke ks = KeyStroke.getKeyStroke("alt " + mnemonic.charAt(0));
		int condition = JComponent.WHEN_IN_FOCUSED_WINDOW;
		scrollPane.getInputMap(condition).put(ks, "selectTable");
		scrollPane.getActionMap().put("selectTable", new SetFocusOnTableAction());

		this.add(scrollPane, BorderLayout.CENTER);
		// Drops onto the scroll pane are handled with this view as the DropSelectedFileHandler.
		new DropTarget(scrollPane, new FileDropTargetHandler(this));

		final JPanel buttonPanel = new JPanel();
		// Two rows in one column hold the add button above the remove button.
		buttonPanel.setLayout(new GridLayout(2, 1));
		this.add(buttonPanel, BorderLayout.WEST);

		final Document documentInstance = Document.getInstance();

		final IconButton selectFilesButtonAdd = new IconButton();
		selectFilesButtonAdd.setAction(documentInstance.getActionFactory().createSelectFile(this, "action.selectfile",
				0, true, true));
		// The "<key>/addfiles" licence decides two things: visible decides whether the button is
		// added at all, and editable decides whether its action is enabled.
		if (documentInstance.getProductFunctions().getLicence(this.selectFilesStep.getLicenceTypKey() + "/addfiles").isVisible())
		{
			buttonPanel.add(selectFilesButtonAdd);
			selectFilesButtonAdd.getAction().setEnabled(
					documentInstance.getProductFunctions().getLicence(this.selectFilesStep.getLicenceTypKey() + "/addfiles").isEditable());
		}

		final IconButton selectFilesButtonRemove = new IconButton();
		selectFilesButtonRemove.setAction(documentInstance.getActionFactory().createRemoveFile(this, "action.removefile"));

		// The Delete key is bound to the remove action whatever the "/removefiles" licence says;
		// the action's enabled state is set only when the button is visible.
		KeyStroke keyStroke = KeyStroke.getKeyStroke("DELETE");
		this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "deleteAction");
		// remove old mapping
		this.getActionMap().remove("deleteAction");
		// map the delete key to the remove action
		this.getActionMap().put("deleteAction", selectFilesButtonRemove.getAction());

		if (documentInstance.getProductFunctions().getLicence(this.selectFilesStep.getLicenceTypKey() + "/removefiles").isVisible())
		{
			buttonPanel.add(selectFilesButtonRemove);
			selectFilesButtonRemove.getAction().setEnabled(
					documentInstance.getProductFunctions().getLicence(this.selectFilesStep.getLicenceTypKey() + "/removefiles").isEditable());
		}

		// When the step's licence is not usable in the process, each build of the panel empties
		// the step's file list.
		if (!documentInstance.getProductFunctions().getLicence(this.selectFilesStep.getLicenceTypKey()).useInProcess())
		{
			this.selectFilesStep.removeAllFiles();
		}

		// Fills the table once with the current files; the null event is never read.
		this.stateChanged(null);
		JComponentUtils.setLookByLicence(this, selectFilesStep.getLicenceTyp());

	}

	/**
	 * shows all selected files in the table.
	 */
	public void stateChanged(ChangeEvent event)
	{
		// The event is ignored: the table data is always replaced in list order, which
		// getFilesToRemove relies on to map rows back to files.
		SelectFilesView.LOG.trace("decrypt : selectfiles");
        ((ProcessFileTableModelI) this.processFileTable.getModel()).setDataVector(this.selectFilesStep.getFiles().toArray());
        // Column widths are recomputed after every reload, since new data can change what fits.
        this.processFileTable.setColumnWidth();
	}

	/**
	 * @return the last folder from properties.
	 *         if no folder is set, then null is returned
	 */
	public File getLastFolder()
	{
		SelectFilesView.LOG.trace("decrypt : selectfiles");
		// setFileToLoad stores the absolute path of the last file added under this property, so
		// the value names a file, not its folder.
		String lastUsedFolder = this.selectFilesStep.getApplicationProperties().getProperty("last_folder", null);
		File lastFolder = null;

		if (lastUsedFolder != null)
		{
			lastFolder = new File(lastUsedFolder);
		}
		return lastFolder;
	}

	/**
	 * select the files, which should be decrypted
	 * 
	 * @param fileToLoad
	 */
	public void setFileToLoad(File fileToLoad)
	{
		SelectFilesView.LOG.trace("decrypt : selectfiles");
		// A null argument is ignored; paths that are not regular files, such as directories or
		// missing paths, and files already listed are logged and skipped.
		if (fileToLoad == null)
		{
			return;
		}

		if (!fileToLoad.isFile())
		{
			SelectFilesView.LOG.warn("{}{}", fileToLoad.getName(), " is not a file");
			return;
		}
		if (this.fileExists(fileToLoad))
		{
			SelectFilesView.LOG.warn("{}{}", fileToLoad.getName(), " is exists");
			return;
		}
		this.selectFilesStep.addFile(new ProcessFileSeen(fileToLoad));
		// Written after each added file, so in a batch the last file actually added wins.
		this.selectFilesStep.setApplicationProperty("last_folder", fileToLoad.getAbsolutePath());
	}

	/**
	 * select the files, which should be decrypted
	 * 
	 * @param filesToLoad
	 */
	public void setFilesToLoad(File[] filesToLoad)
	{
		SelectFilesView.LOG.trace("decrypt : selectfiles");
		// A null or empty array does nothing; each file then goes through the same checks one by
		// one.
		if (filesToLoad == null || filesToLoad.length == 0)
		{
			return;
		}
		for (File file : filesToLoad)
		{
			this.setFileToLoad(file);
		}

	}

	/**
	 * @return the licenceTyp
	 */
	public LicenceTyp getLicenceTyp()
	{
		SelectFilesView.LOG.trace("decrypt : selectfiles");
		// Returns the "/addfiles" licence, not the step's own licence entry.
		return Document.getInstance().getProductFunctions().getLicence(this.selectFilesStep.getLicenceTypKey() + "/addfiles");
	}

	/**
	 * checks if the absolute file name exists in the list.
	 * 
	 * @param file
	 * @return true if the absolute file names exists in list or false
	 */
	private boolean fileExists(File file)
	{
		// Compares absolute path strings without normalising, so /x/../y/a and /y/a count as
		// different files.
		String absoluteName = file.getAbsolutePath();
		List<ProcessFileSeen> files = this.selectFilesStep.getFiles();
		for (ViewableProcessFile pfs : files)
		{
			if (pfs.getFile().getAbsolutePath().equals(absoluteName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * implemented for Remove Files
	 */
	public Object[] getFilesToRemove()
	{
		SelectFilesView.LOG.trace("decrypt : selectfiles");
		// Row indexes are used directly as list indexes; for example, selected rows {0, 2} pick
		// the step's first and third files. This holds only while the table rows keep the list
		// order set in stateChanged.
		int[] selectedRows = this.processFileTable.getSelectedValues();
		Object[] objectsToRemove = new Object[selectedRows.length];
		List<ProcessFileSeen> alleFiles = this.selectFilesStep.getFiles();
		for (int i = 0; i < selectedRows.length; i++)
		{
			objectsToRemove[i] = alleFiles.get(selectedRows[i]);
		}
		return objectsToRemove;
	}

	/**
	 * implemented for Remove Files
	 * 
	 * @see RemoveFileHandler#removeFiles(Object[])
	 */
	public void removeFiles(Object[] filesToRemove)
	{
		SelectFilesView.LOG.trace("decrypt : selectfiles");
		SelectFilesView.LOG.debug("removeFiles for {}{}", filesToRemove.length, " elemente");
		// Entries that are not ProcessFileSeen are skipped silently.
		for (Object obj : filesToRemove)
		{
			if (obj instanceof ProcessFileSeen)
			{
				this.selectFilesStep.removeFile((ProcessFileSeen) obj);

			}
		}
		// The selection is cleared so that old row indexes do not point at shifted entries after
		// removal.
		this.processFileTable.clearSelection();
	}

	public void refreshTable(int row)
	{
		SelectFilesView.LOG.info("SelectedFilesView.{}{}", this.selectFilesStep.getParent(), ".refreshTable BEGIN");
		ProcessFileTableModelI model= (ProcessFileTableModelI)this.processFileTable.getModel();
		// row indexes the table model; the file is marked as seen, and a SignerException is passed
		// to Document.reportError instead of propagating.
		ViewableProcessFile file = model.getProcessFileAt(row);
		try
		{
			file.setSeen(true);
		}
		catch (SignerException e)
		{
			Document.getInstance().reportError(e, false);
		}
		SelectFilesView.LOG.info("SelectedFilesView.refreshTable END");
	}

	private class SetFocusOnTableAction extends AbstractAction
	{

		private static final long	serialVersionUID	= 1L;

		public SetFocusOnTableAction()
		{}

		@Override
		public void actionPerformed(ActionEvent arg0)
		{
			// Focuses the table and selects its first row, used by the Alt mnemonic binding.
			SelectFilesView.this.processFileTable.requestFocusInWindow();
			((JTable)SelectFilesView.this.processFileTable).getSelectionModel().setSelectionInterval(0, 0);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		SelectFilesView.LOG.trace("decrypt : selectfiles");
		// A full rebuild creates new buttons, a new table and new listeners. The step listener is
		// not registered again. The licence check may clear the files once more.
		removeAll();
		this.initGUI();
		this.revalidate();
	}

	

	public void setActive(boolean active)
	{
		SelectFilesView.LOG.trace("decrypt : selectfiles");
		// Activation is only logged; no state changes here.
		if(active)
		{
			SelectFilesView.LOG.debug("set active : decrypt : selectfiles");
		}
	}
}
