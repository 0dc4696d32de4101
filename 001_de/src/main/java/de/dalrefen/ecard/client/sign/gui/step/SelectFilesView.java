/*
 * Swing panel for the signing step in which the user picks the documents to sign; the SelectFiles
 * step holds the file list and the table only mirrors it. Files come in through the add action,
 * drag and drop or setFilesToLoad, and setFileToLoad filters each one before handing it to the
 * step. Whenever the step reports a change, stateChanged reloads the whole table from the step's
 * list. Removal runs the other way: getFilesToRemove maps the selected table rows to step entries,
 * and removeFiles takes them out of the step. A locale change throws the panel away and rebuilds
 * it through initGUI, which also rechecks the licences.
 */
package de.dalrefen.ecard.client.sign.gui.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.DropSelectedFileHandler;
import de.dalrefen.ecard.client.action.RemoveFileHandler;
import de.dalrefen.ecard.client.control.step.StepChangedListener;
import de.dalrefen.ecard.client.gui.GUIUtils;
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
import de.dalrefen.ecard.client.model.SignatureType;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.sign.control.process.impl.SignProcess;
import de.dalrefen.ecard.client.sign.control.step.SelectFiles;
import de.dalrefen.ecard.client.sign.gui.SignProcessHelper;
import de.dalrefen.ecard.client.sign.model.formular.process.SignProcessFormular;
import de.dalrefen.ecard.client.sign.model.formular.process.impl.SignFormular;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Ansicht für die Auswahl von Dateien zum Signaturprozess.
 *
 */
public class SelectFilesView extends JPanel implements StepChangedListener, DropSelectedFileHandler, RemoveFileHandler, PropertyChangeListener
	{
  	private static final long serialVersionUID = 1L;
  	private static final Logger LOG = LogManager.getLogger( SelectFilesView.class );
  	
  	/** Schritt zur Auswahl der zu signierenden Dokumente. 
  	 */
  	private final transient SelectFiles signSelectFilesStep; 

  	/**
  	 * Replaced by a new panel on every initGUI call, so callers of getDescPanel should not keep an
  	 * old reference after a locale change.
  	 */
  	private DescriptionPanel descPanel;
  	
  	/** Table in which selected files are listed. 
  	 */
	private transient ProcessFileTableI processFileTable;

	/** Konstruktor.
  	 * 
  	 * @param selectFiles SelectFiles
  	 */
	public SelectFilesView( final SelectFiles selectFiles )
    	{
		LOG.trace( "sign : selectfiles");
    	signSelectFilesStep = selectFiles;
    	// Must run after the step is stored, because initGUI reads the step's parent, licence keys
    	// and file list.
    	initGUI();
    	// Registered only after initGUI; initGUI already calls stateChanged(null) itself, so files
    	// present at construction are shown anyway.
    	signSelectFilesStep.addStateChangeListener( this );
    	LocaleChanger.getInstance().addObserver(this);		
    	}

	/** initGUI. */
	private void initGUI()
		{
		LOG.trace( "sign : selectfiles");

	    // Description goes north, the file table in the center and the add/remove buttons west.
	    setLayout( new BorderLayout() );

	    // -- Beschreibung -----------------------------------------------------
	    descPanel = new DescriptionPanel( "sign.step.selectfiles" );
	    add( descPanel, BorderLayout.NORTH );
	    
	    // -- zentrales Panel mit Tabelle --------------------------------------
	    processFileTable = ProcessFileTableFactory.createProcessFileTable( signSelectFilesStep.getParent().getProcessName() );
	    ((JTable)processFileTable).addMouseListener( ProcessFileTableListenerFactory.createProcessFileTableMouseListener( signSelectFilesStep.getParent() ) );
	    ((JTable)processFileTable).addKeyListener( ProcessFileTableListenerFactory.createProcessFileTableKeyListener( signSelectFilesStep.getParent() ) );
	    
	    ((JTable)processFileTable).addKeyListener( new KeyAdapter() 
	    {

            // This listener is added after the factory key listener, so it sees each key event
            // second.
            @Override
			public void keyPressed(final KeyEvent keyEvent)
            	{
            	LOG.trace( "sign : selectfiles");
            	LOG.trace( "event {}", keyEvent );
            	
        		// Case : event is consumed
        		if( keyEvent.isConsumed()){
        			return;
        		}
        		
            	// Case : [Enter]
            	if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER )
            		{
            		// JComponent runs key listeners before key bindings and skips bindings for
            		// consumed events, so the table's own Enter binding does not run.
            		keyEvent.consume();
            		}            	
            	}
		});
	    

		// Left unreassigned because the focus listener below captures it to swap borders.
		JScrollPane scrollPane = new JScrollPane( (JTable)processFileTable );
    	scrollPane.setBorder(CurvedBorder.createDefault());
    	((JTable)processFileTable).addFocusListener( new FocusListener()
			{
			@Override
			public void focusGained(final FocusEvent e)
				{
				// The scroll pane's border, not the table's, shows whether the table has focus.
				scrollPane.setBorder(CurvedBorder.FOCUSED_BORDER);
				}

			@Override
			public void focusLost(final FocusEvent e)
				{
				scrollPane.setBorder(CurvedBorder.DEFAULT_BORDER);
				}
			});
    	
    	// Make table focusable using ALT+<Mnemonic>
		String mnemonic = Messages.getResource("view.step.sign.selectfiles.list.header.mnemonic");
		// The resource may be absent; then no shortcut is bound and the table cannot be focused by
		// keyboard mnemonic.
		if (mnemonic != null)
			{
			// Only the first character counts, so a mnemonic of "S" gives the key stroke "alt S".
			final KeyStroke ks = KeyStroke.getKeyStroke("alt " + mnemonic.charAt(0));
			// With this condition the shortcut fires anywhere in the window, not only when the
			// scroll pane has focus.
			final int condition = WHEN_IN_FOCUSED_WINDOW;
			scrollPane.getInputMap(condition).put(ks, "selectTable");
			}
		
		scrollPane.getActionMap().put("selectTable", new SetFocusOnTableAction());
		add( scrollPane, BorderLayout.CENTER );
		
	    // install drag and drop listener for table
	    new DropTarget( scrollPane, new FileDropTargetHandler( this ) );

	    // -- Button für hinzufügen und entfernen von Dateien ------------------
		JPanel buttonPanel = new JPanel();
		// Two rows, so the add button sits above the remove button when both are visible.
		buttonPanel.setLayout(new GridLayout(2,1));
		add( buttonPanel, BorderLayout.WEST);
	    
	    Document document = Document.getInstance();
	    
	    IconButton selectFilesButtonAdd = new IconButton();
	    selectFilesButtonAdd.setAction( document.getActionFactory().createSelectFile( this, "action.selectfile", KeyEvent.VK_UNDEFINED, true, true));

	    // The licence key is the step key plus "/addfiles"; a visible licence adds the button, and
	    // editability decides whether its action is enabled, so visible but not editable gives a
	    // greyed-out button.
	    LicenceTyp selectFilesLicence = document.getProductFunctions().getLicence( signSelectFilesStep.getLicenceTypKey()+ "/addfiles"  );
	    if ( selectFilesLicence.isVisible() )
	    	{
	    	buttonPanel.add( selectFilesButtonAdd );
	    	selectFilesButtonAdd.getAction().setEnabled( document.getProductFunctions().getLicence( signSelectFilesStep.getLicenceTypKey() + "/addfiles" ).isEditable() );
	    	}

	    IconButton selectFilesButtonRemove = new IconButton();
	    selectFilesButtonRemove.setAction( document.getActionFactory().createRemoveFile( this, "action.removefile" ) );
	    
	    KeyStroke deleteKeyStroke = KeyStroke.getKeyStroke("DELETE");
	    // Input map condition 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Delete works while focus
	    // is anywhere inside this panel.
	    getInputMap( 1 ).put( deleteKeyStroke, "deleteAction" );
	    
	    // After a rebuild this drops the binding to the previous remove button's action before
	    // binding the new one.
	    getActionMap().remove("deleteAction");
	    // The Delete binding is set up before and apart from the remove licence check below.
	    getActionMap().put("deleteAction", selectFilesButtonRemove.getAction());
	    
	    
	    // Same visible/editable rule as for adding, under the key suffix "/removefiles".
	    LicenceTyp removeFilesLicence = document.getProductFunctions().getLicence( signSelectFilesStep.getLicenceTypKey() + "/removefiles"  );
	    if ( removeFilesLicence.isVisible() )
	    	{
	    	buttonPanel.add( selectFilesButtonRemove );
	    	selectFilesButtonRemove.getAction().setEnabled( document.getProductFunctions().getLicence( signSelectFilesStep.getLicenceTypKey() + "/removefiles" ).isEditable() );
	    	}
	    
	    // wenn das Programm nicht mit der benutzer Lizenz gestartet wird, 
	    // dann kann es sein, das beim aktivieren des Signaturschlüssels 
	    // die zu signierenden Dateien nicht angezeigt werden
	    if ( ! document.getProductFunctions().getLicence( signSelectFilesStep.getLicenceTypKey() ).useInProcess() )
	    	{
	    	// dann löschen wir die Listen mit den zu signierenden Dateien
	    	signSelectFilesStep.removeAllFiles();
		    }

	    // wenn Dateien schon übergeben wurden, diese anzeigen
    	stateChanged( null );
	    
	    // set look By Licence
		JComponentUtils.setLookByLicence( this, signSelectFilesStep.getLicenceTyp() );	   
		}

	/* (non-Javadoc)
	 * @see de.dalrefen.ecard.client.control.step.StepChangedListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged( final ChangeEvent event )
		{
		// The event is ignored and may be null; the table is always reloaded in full from the
		// step.
		LOG.trace( "");
		
		// Relies on the factory-made table having a model that implements ProcessFileTableModelI.
		ProcessFileTableModelI recipientTableModel = (ProcessFileTableModelI)processFileTable.getModel();
		
	    recipientTableModel.setDataVector( signSelectFilesStep.getFiles().toArray() );
		// Column widths are recomputed after the data changes, since they may depend on the new
		// contents.
		processFileTable.setColumnWidth();
		}

	/**
	 * @return
	 * 		zuletzt verwendeter Pfad oder null
	 */
	public File getLastFolder()
		{
		LOG.trace( "");
		
		File lastFolder = null;
		// This property is written by setFileToLoad with the absolute path of the last file, not
		// its folder; after loading /docs/a.pdf this returns the File /docs/a.pdf.
		String lastUsedFolder = signSelectFilesStep.getApplicationProperties().getProperty( "last_folder", null );
		if ( lastUsedFolder != null )
	    	{
			lastFolder  = new File( lastUsedFolder );
	    	}			
		return lastFolder;
		}

	/**
	 * @param fileToLoad
	 */
	public void setFileToLoad(final File fileToLoad )
		{
		LOG.trace("");
	    // A null file is ignored without logging.
	    if (fileToLoad == null){
	    	return;
	    }
		// Rejects directories and paths that do not exist.
		if ( ! fileToLoad.isFile() )
			{
			LOG.warn("({}) is not a file", fileToLoad.getName());
			return;			
			}
		// if file allready exists go on with next file
		if ( fileExists( fileToLoad ) )
			{
			// Duplicates are detected by absolute path against the step's current list.
			LOG.warn("{} is exists", fileToLoad.getName());
			return;			
			}
			    
	    // Assumes the step's parent is a SignProcess with a SignFormular; creating the entry may
	    // show a dialog if a matching .p7s file lies beside the document.
	    ProcessSignedFile processFile = createProcessSignedFile( fileToLoad, (SignFormular)((SignProcess)signSelectFilesStep.getParent()).getProcessFormular() );

	    signSelectFilesStep.addFile( processFile );
	    
		// remember last loaded path in application.properties
		signSelectFilesStep.setApplicationProperty( "last_folder", fileToLoad.getAbsolutePath() );
		}
	
	/**
	 * @param filesToLoad
	 */
	public void setFilesToLoad(final File[] filesToLoad )
		{
		LOG.trace("");
	    // A null or empty array leaves the step unchanged; otherwise each file is filtered on its
	    // own, so one bad file does not stop the rest.
	    if ((filesToLoad == null) || (filesToLoad.length == 0))
	    	{
	    	LOG.trace( "File ist null oder leer");
	    	return;
	    	}

	    // loop for all selected files
	    for ( File file : filesToLoad )
	    	{
	    	// ein File
	    	setFileToLoad( file );    	
	    	}
		}

	/** Gets the licence type for adding files.
	 * 
	 * @return 
	 * 		Licence Object to the processFormular
	 *  
	 */ 
	@Override
	public LicenceTyp getLicenceTyp()
		{
		
		LOG.trace("");

        Document document = Document.getInstance();

        // Uses the same "/addfiles" licence key that decides the add button's visibility in
        // initGUI.
        return  ((Document) document).getProductFunctions().getLicence( signSelectFilesStep.getLicenceTypKey()  + "/addfiles" );
		}
	
	
	/**
	 * For /d/a.pdf it looks for /d/a.pdf.p7s; with no such file, a mismatch or a cancelled dialog
	 * it returns an entry for the document itself. If the user confirms, it returns an entry for
	 * the signature file with the document as its detached file, marks it for multiple CMS
	 * signatures, and switches the whole formular to detachedPKCS7.
	 */
	public static ProcessSignedFile createProcessSignedFile( File file, SignProcessFormular signFormular )
	    {
		ProcessSignedFile psf = new ProcessSignedFile(file);
		File signatureFile = new File(file.getAbsoluteFile()+".p7s");
		if( signatureFile.exists() )
		    {
			// Only a .p7s that matches the document as a detached CMS signature leads to the
			// dialog.
			if( !SignProcessHelper.checkCMSDetachedMatch(file, signatureFile) )
			    {
			    // Dokument and Signatur don't match
			    return psf;
			    }
			LOG.trace("Dialog cms.sign.multiple ...");
			int result = Document.getInstance().showOptionDialog(null,"cms.sign.multiple", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		    if (result==JOptionPane.OK_OPTION) 
			    {
			    signFormular.setSignatureType( SignatureType.detachedPKCS7 );
				psf = new ProcessSignedFile(signatureFile); 
				psf.setDetachedFile(file);
				psf.multipleCmsSignatures=true;
				}
		    }
		return psf;
	    }

	
	/** exists
	 * 
	 * @param file
	 * 		the File test
	 * @return
	 * 		true: the selected file allready exists in the table 
	 * 
	 */
	private boolean fileExists( final File file )
		{
		LOG.trace("exists?");
		
		// Absolute, not canonical, paths are compared, so "x/../a.pdf" and "a.pdf" count as
		// different files.
		final String absoluteName = file.getAbsolutePath();
		
		List<ProcessSignedFile> files = signSelectFilesStep.getFiles();
		for ( ProcessSignedFile pfs : files )
			{
			if ( pfs.getFile().getAbsolutePath().equals( absoluteName ))
				{
				LOG.trace("true");
				return true;
				}
			}
		return false;
		}

	@Override
	public Object[] getFilesToRemove()
		{
		LOG.trace( "");

		// The selected row indexes are applied directly to the step's list, relying on the table
		// rows being in the order stateChanged loaded them.
		int[] selectedRows = processFileTable.getSelectedValues();
		Object[] objectsToRemove = new Object[ selectedRows.length ];
		
		List<ProcessSignedFile> alleFiles = signSelectFilesStep.getFiles();
		for ( int i = 0; i < selectedRows.length; i++ )
			{
			objectsToRemove[i] = alleFiles.get( selectedRows[i] );	
			}
		return objectsToRemove;
		}

	  /** remove the rows given from the object array
		 * 
		 * @param files
		 * 		the object array to remove
		 */
		@Override
		public void removeFiles( final Object[] files )
			{
			
			// Expects a non-null array; reading its length fails on null.
			LOG.debug( "removeFiles for {} elemente", files.length );
			
			// remove the given files from the step
			for ( Object obj : files )
				{
				// Elements that are not ProcessSignedFile are skipped.
				if ( obj instanceof ProcessSignedFile )
					{
					signSelectFilesStep.removeFile(((ProcessSignedFile)obj));
					
					ProcessSignedFile file = (ProcessSignedFile)obj;
					LOG.debug( "removeFile : {}", file.getFile().getName() );					
					}
				}
			
			// The old selection indexes no longer match the remaining rows, so the selection is
			// cleared.
			processFileTable.clearSelection();
			}
    
		
		/**
		 * Run through the Alt+mnemonic shortcut bound on the scroll pane in initGUI.
		 */
		private class SetFocusOnTableAction extends AbstractAction
			{
			private static final long serialVersionUID = 1L;

			public SetFocusOnTableAction()
				{
				}
			
			@Override
			public void actionPerformed(final ActionEvent event)
				{
				processFileTable.requestFocusInWindow();
				// select the first row by default
				((JTable)processFileTable).getSelectionModel().setSelectionInterval(0, 0);
				}
			}
		
		/**
		 * Baut die Oberfläche nach einem Sprachwechsel neu auf.
		 * 
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		@Override
		public void propertyChange(final PropertyChangeEvent evt)
			{
			LOG.trace( "sign : selectfiles");
			LOG.trace( "PropertyChangeEvent : {}", evt );
			
			// The rebuild creates a new description panel, table, buttons and drop target, reloads
			// the table from the step and may clear the step's files again if the licence check
			// fails.
			removeAll();
			initGUI();
			// Needed after swapping children so the layout is recomputed and the new components
			// are shown.
			this.revalidate();
			}

		public void setActive(final boolean newActive)
			{
			LOG.trace( "sign : selectfiles");
			
			// Becoming active needs no work here; only a debug line is logged.
			if ( newActive )
				{
				LOG.debug( "set active: selectfiles : nothing to do");
				}
			}

		/** @return the descPanel */
		public DescriptionPanel getDescPanel()
			{
			return descPanel;
			}

    /**
     * Standalone entry point that shows only the multiple-CMS-signature dialog used by
     * createProcessSignedFile.
     */
    public static void main(String[] args)
    {
        LOG.trace("Dialog cms.sign.multiple ...");
        // Das Theme liefert das Fenstersymbol (Dialog.TitleIcon), das der Dialog verlangt.
        GUIUtils.setSignerThemeInUIManager();
        Document.getInstance().showOptionDialog(null,"cms.sign.multiple", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    }
	}
