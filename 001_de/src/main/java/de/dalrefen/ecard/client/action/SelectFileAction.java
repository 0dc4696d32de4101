/*
 * Lets the user choose one or more files or directories and passes the result to a
 * SelectedFileHandler. The constructor fixes the selection mode, multi-selection and whether
 * chosen files must exist. actionPerformed builds a chooser from these and from texts under the
 * action key. It then reports a single file through setFileToLoad, a list through setFilesToLoad,
 * or null through setFilesToLoad on cancel. Files that must exist but are missing are reported to
 * the user instead of being passed on.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.model.Document;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

public class SelectFileAction extends AbstractSignerAction {

	private static final long serialVersionUID = 1L;
	private transient SelectedFileHandler selectFileHandler;
	private int selectionMode;
	private boolean enableMultiSelection;
	private boolean mustExists;

	/**
	 * Handelt die nutzerinteraktion für den {@link JFileChooser}
	 * 
	 * @param key
	 *            name des properties für titel usw.
	 * @param parent
	 *            die aktive komponente
	 * @param handler
	 *            die Schnittstelle um dateien zu verarbeiten / definieren
	 * @param selectionMode
	 *            der {@link JFileChooser#setFileSelectionMode(int)}
	 * @param enableMultiSelection
	 *            setze den {@link JFileChooser} in den Multimodus ...
	 * @param mustExists
	 *            true: die datei muss existieren, false: die datei darf
	 *            fehlen.
	 */
	protected SelectFileAction(String key, Component parent,
			SelectedFileHandler handler, int selectionMode,
			boolean enableMultiSelection, boolean mustExists) {
		super(key, parent);
		setKeyAndIcon(true);
		this.selectFileHandler = handler;
		this.selectionMode = selectionMode;
		this.enableMultiSelection = enableMultiSelection;
		this.mustExists = mustExists;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser(
				selectFileHandler.getLastFolder()) {
			private static final long serialVersionUID = 1L;

			@Override
			public Icon getIcon(File f) {
				Icon fileIcon = FileSystemView.getFileSystemView()
						.getSystemIcon(f);
				if (fileIcon == null)
					fileIcon = super.getIcon(f);
				return fileIcon;
			}
		};
		chooser.setPreferredSize(GUIUtils.createChooserDimension(parent));
		chooser.setFileSelectionMode(selectionMode);
		chooser.setMultiSelectionEnabled(enableMultiSelection);

		// For an action key k, the title comes from k.dialog.title and the approve-button text
		// from k.dialog.button.
		chooser.setDialogTitle(Messages.getString(actionKeyName + ".dialog.title"));

		// In directory-only mode, a single filter that accepts only directories replaces the
		// defaults.
		if (JFileChooser.DIRECTORIES_ONLY == selectionMode) {
			chooser.setFileFilter(new FileFilter() {
				@Override
				public boolean accept(File f) {
					return f.isDirectory();
				}

				@Override
				public String getDescription() {
					return "Verzeichnis";
				}
			});
		} else {
			// The existing filters are read before the suffix filters are added, because
			// JFileChooser makes each added filter the current one. Restoring the first original
			// filter afterwards keeps the chooser's initial filter active.
			FileFilter[] choosableFileFilters = chooser
					.getChoosableFileFilters();
			// Filefilter fuer pdf, doc, txt, tif
			chooser.addChoosableFileFilter(createFileFilter(".pdf"));
			chooser.addChoosableFileFilter(createFileFilter(".doc"));
			chooser.addChoosableFileFilter(createFileFilter(".txt"));
			chooser.addChoosableFileFilter(createFileFilter(".tif", ".tiff"));
			// Filefilter fuer xml
			chooser.addChoosableFileFilter(createFileFilter(".xml"));
			chooser.addChoosableFileFilter(createFileFilter(".p7s", ".pkcs7"));
			// filefilter fuer enz
			chooser.addChoosableFileFilter(createFileFilter(".p7m", ".enz"));
			// filefilter fuer zip
			chooser.addChoosableFileFilter(createFileFilter(".zip"));

			if (choosableFileFilters != null && choosableFileFilters.length > 0) {
				chooser.setFileFilter(choosableFileFilters[0]);
			}
		}

		if (chooser.showDialog(parent,
				Messages.getString(actionKeyName + ".dialog.button")) == JFileChooser.APPROVE_OPTION) {

			// In single-selection mode this array comes back empty, so the branch below falls back
			// to getSelectedFile.
			File[] selectedFiles = chooser.getSelectedFiles();

			// Keine Mehrfachauswahl: einzeln ausgewählte Datei verwenden.
			if (selectedFiles == null || selectedFiles.length == 0) {
				// A missing file is passed on only when mustExists is false; otherwise the user
				// sees an error and the handler gets no call at all.
				File selectedFile = chooser.getSelectedFile();
				// prüfen ob existiert
				if (selectedFile.exists()) {
					selectFileHandler.setFileToLoad(selectedFile);
					// prüfen ob existieren muss
				} else if (mustExists) {
					String message = MessageFormat.format(
							Messages.getString("dialog.selectfile.failure.message"),
							selectedFile.getAbsolutePath());
					Document.getInstance().displayRedundantMessages(parent,
							"selectfile.failure", message,
							1,
							JOptionPane.ERROR_MESSAGE, false);
				} else {
					// darf fehlen
					selectFileHandler.setFileToLoad(selectedFile);
				}
			} else {
				// Dateiliste
				List<File> fileToAdd = new ArrayList<File>();

				// Each missing file that must exist triggers its own error message and is dropped.
				// The rest keep their order, so the handler may receive an empty array if none
				// qualified.
				for (File f : selectedFiles) {
					// prüfen ob existiert
					if (f.exists()) {
						fileToAdd.add(f);
					} else if (mustExists) {

						// prüfen ob existieren muss
						String message = MessageFormat.format(
								Messages.getString("dialog.selectfile.failure.message"),
								f.getAbsolutePath());
						Document.getInstance().displayRedundantMessages(
								parent,
								"selectfile.failure",
								message,
								1,
								JOptionPane.ERROR_MESSAGE, false);
					} else {
						// darf fehlen
						fileToAdd.add(f);
					}
				}

				selectFileHandler.setFilesToLoad(fileToAdd.toArray(new File[0]));
			}

		} else {
			selectFileHandler.setFilesToLoad(null);
		}
	}

	/**
	 * Builds a filter for one or more lower-case suffixes; for .tif and .tiff the description
	 * reads *.tif | *.tiff.
	 */
	private FileFilter createFileFilter(final String... suffix) {

		return new FileFilter() {

			@Override
			public String getDescription() {
				StringBuilder builder = new StringBuilder();

				for (String string : suffix) {
					if (builder.length() != 0) {
						builder.append(" | ");
					}
					builder.append("*" + string);
				}

				return builder.toString();
			}

			@Override
			public boolean accept(File f) {

				// Directories are always accepted so the user can browse into them.
				if (f.isDirectory()) {
					return true;
				}

				for (String string : suffix) {
					// Only the file name is lower-cased, so REPORT.PDF matches .pdf, but a suffix
					// given in upper case would never match.
					if (f.getName().toLowerCase().endsWith(string)) {
						return true;
					}
				}

				return false;
			}

		};
	}

}
