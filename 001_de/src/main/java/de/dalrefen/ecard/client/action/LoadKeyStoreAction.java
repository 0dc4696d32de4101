/*
 * Lets the user pick one key store or certificate file in a file chooser and hands the choice to a
 * SelectedFileHandler. The two flags set at construction decide the action's resource key, which
 * suffixes the filter accepts and the dialog title. The handler supplies the start folder and
 * receives the selected file, or null when the dialog closes without approval.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.GUIUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

public class LoadKeyStoreAction extends AbstractSignerAction implements Action {

	private static final long serialVersionUID = 1L;
	private static final String KEY_CERT = "action.loadcertificate";
	private static final String KEY_KEYSTORE = "action.loadkeystore";
	private transient SelectedFileHandler handler;
	private boolean loadPrivateKey;
	private boolean loadCertificate;

	protected LoadKeyStoreAction(Component parent, SelectedFileHandler handler,
			boolean loadPrivateKey, boolean loadCertificate) {
		// The certificate key wins whenever loadCertificate is set, even when loadPrivateKey is
		// set too.
		super((loadCertificate) ? KEY_CERT : KEY_KEYSTORE, parent);
		setKeyAndIcon(true);
		this.handler = handler;
		this.loadPrivateKey = loadPrivateKey;
		this.loadCertificate = loadCertificate;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The anonymous subclass uses the platform's system icon for each file and falls back to
		// the look-and-feel icon when the system gives none.
		JFileChooser chooser = new JFileChooser(handler.getLastFolder()) {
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
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
			public boolean accept(File f) {
				String name = f.getName().toLowerCase();
				LOG.debug("SW Schl\u00fcssel aus: {}", f);
				// Directories are always accepted so the user can navigate. With both flags set,
				// all four suffixes pass; with only loadCertificate, just .cer and .crt pass. In
				// every other case, including both flags false, only .p12 and .pfx pass. Matching
				// uses the lower-cased name, so KEY.P12 passes.
				if (f.isDirectory()) {
					return true;
				} else if (loadCertificate && loadPrivateKey) {
					return name.endsWith(".p12") || name.endsWith(".pfx")
							|| name.endsWith(".cer") || name.endsWith(".crt");
				} else if (loadCertificate) {
					return name.endsWith(".cer") || name.endsWith(".crt");
				}
				return name.endsWith(".p12") || name.endsWith(".pfx");
			}

			public String getDescription() {
				if (loadCertificate && loadPrivateKey) {
					return "PKCS12-keystore and Certificates file (*.p12, *.pfx, *.cer, *.crt)";
				} else if (loadCertificate) {
					return "Certificate file (*.cer, *.crt)";
				}
				return "PKCS12-keystore file (*.p12, *.pfx)";
			}
		});

		String title = Messages.getString("step.selectcertificates.displayname");
		if (loadCertificate) {
			title = Messages.getString("action.loadcertificate");
		}
		chooser.setDialogTitle(title);

		if (chooser.showDialog(parent, title) == JFileChooser.APPROVE_OPTION) {
			handler.setFileToLoad(chooser.getSelectedFile());
		} else {
			handler.setFileToLoad(null);
		}
	}
}
