/*
 * Lets the user save one certificate's encoded bytes to a file chosen in a save dialog. The
 * chooser lists only folders and .cer or .crt files, and a name without any dot gets ".cer"
 * appended. An existing file is overwritten only after the user confirms. Write errors are
 * reported in an error dialog and logged.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.model.Document;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

public class CertificateSaveAction extends AbstractSignerAction {

	private static final long serialVersionUID = 1L;
	private static final String ACTION_NAME_KEY = "action.savecertificate";
	private transient FlatCertificate cert;

	public CertificateSaveAction(Component parent, final FlatCertificate cert) {
		super(ACTION_NAME_KEY, parent);
		setKeyAndIcon(true);
		this.cert = cert;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		JFileChooser filechooser = new JFileChooser() {
			private static final long serialVersionUID = 1L;

			@Override
			public Icon getIcon(File f) {
				// Prefers the platform's system icon and falls back to the chooser's default icon
				// when none is returned.
				Icon fileIcon = FileSystemView.getFileSystemView().getSystemIcon(f);
				if (fileIcon == null) {
					fileIcon = super.getIcon(f);
				}
				return fileIcon;
			}
		};
		filechooser.setPreferredSize(GUIUtils.createChooserDimension(parent));
		// Hides the all-files filter so that only the certificate filter is offered.
		filechooser.setAcceptAllFileFilterUsed(false);
		filechooser.addChoosableFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isDirectory() || f.getName().endsWith(".cer") || f.getName().endsWith(".crt");
			}

			@Override
			public String getDescription() {
				return Messages.getString("action.savecertificate.filefilter.description");
			}
		});

		int value = filechooser.showSaveDialog(parent);
		// Cancel or an error result from the dialog skips saving entirely.
		if (value == JFileChooser.APPROVE_OPTION) {
			File selectedFile = filechooser.getSelectedFile();
			// For example, "mycert" becomes "mycert.cer", while "mycert.pem" is kept as it is
			// because it already has a dot.
			if (selectedFile.getName().indexOf('.') == -1) {
				selectedFile = new File(selectedFile.getParentFile(), selectedFile.getName() + ".cer");
			}
			if (selectedFile.exists()) {
				int overwrite = Document.getInstance().displayRedundantMessages(parent, "savecertificate.overwrite",
						2, JOptionPane.QUESTION_MESSAGE, false);

				// The file is overwritten only when the first option, YES_OPTION, is chosen.
				if (overwrite == JOptionPane.YES_OPTION) {
					saveInto(selectedFile);
				}
			} else {
				saveInto(selectedFile);
			}

		}
	}

	private void saveInto(File file) {
		// Try-with-resources closes the stream even when the write fails.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			byte[] encoded = cert.getEncoded();
			fos.write(encoded);
			fos.flush();
		} catch (IOException e) {
			showSaveFailure();
			LOG.error(e,e);
		}
	}

	private void showSaveFailure() {
		Document.getInstance().displayRedundantMessages(parent, "savecertificate.failure",
				1, JOptionPane.ERROR_MESSAGE, true);
	}
}
