/*
 * A standalone entry point that creates or edits a configuration and then ends the JVM. It binds
 * Document to a frame and a new ProcessFactory, and loads the Config or initialises it from a
 * chosen file. It then feeds the process properties into the factory and shows ConfigDialog,
 * followed by a success message. getConfig must run before the properties are read, so that Config
 * is ready.
 */
package de.dalrefen.ecard.client.config;

import de.dalrefen.ecard.client.control.process.ProcessFactory;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.dialog.config.ConfigDialog;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Configuration {

	/**
	 * Set only when the user chose a file. It stays null when Config loaded without asking, so the
	 * final message then omits the path.
	 */
	private static File file;

	public static void main(String[] args) {
		run();
	}

	public static void run() {
		JFrame frame = new JFrame();
		Document doc = Document.getInstance();
		doc.setParent(frame);
		doc.setProcessFactory(new ProcessFactory(null));

		setLookAndFeel();

		getConfig(doc);
		doc.setSaveConfig(true);
		doc.getProcessFactory().setProperties(
				Config.getInstance().getProcessProperties());
		ConfigDialog configDialog = new ConfigDialog(frame);
		configDialog.setVisible(true);
		String formatedMessage = "Konfiguration wurde erfolgreich erstellt. "
				+ (file != null ? "Datei: " + file.getParent() + File.separator
				+ file.getName() : "");
		JLabel messageLabel = (JLabel) ComponentUtils
				.makeFocusable(new JLabel(formatedMessage));
		JOptionPane.showMessageDialog(frame, messageLabel, "Fertig",
				JOptionPane.INFORMATION_MESSAGE);
		System.exit(0);
	}

	private static Config getConfig(Document doc) {
		try {
			Config.getInstance();
		} catch (RuntimeException ex) {
			JFileChooser fileChooser = new JFileChooser(
					System.getProperty("user.home"));

			fileChooser.setPreferredSize(GUIUtils.createChooserDimension());
			int answer = fileChooser.showOpenDialog(null);
			if (answer == JFileChooser.APPROVE_OPTION) {
				file = fileChooser.getSelectedFile();
				// A name without the extension gets ".xml" appended, so "settings" becomes
				// "settings.xml".
				if (!file.getName().endsWith(".xml")) {
					file = new File( fileChooser.getSelectedFile().getAbsolutePath() + ".xml");
				}
				// The folder must be set, with a trailing separator, before Config.init, which
				// receives only the bare file name.
				System.setProperty("BoreumConfigFolder", file.getParent() + File.separator);
				Config.init(doc.getFrame(), file.getName());
			} else {
				// If the user cancels the chooser, the program exits with status 1 without showing
				// the dialog.
				System.exit(1);
			}
		}
		return Config.getInstance();
	}

	private static void setLookAndFeel() {
		GUIUtils.setSignerThemeInUIManager();
	}
}
