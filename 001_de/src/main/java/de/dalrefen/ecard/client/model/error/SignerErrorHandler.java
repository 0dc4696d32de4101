package de.dalrefen.ecard.client.model.error;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.dialog.ErrorDialog;
import de.dalrefen.ecard.client.gui.dialog.RedundantDialog;
import de.dalrefen.ecard.client.gui.dialog.RedundantErrorDialog;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.util.XMLProperties;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.Icon;

/**
 * Diese Klasse stellt einen generischen Fehlerhandler bereit. Sie behandelt die
 * Fehlerausgabe auf der Standardkonsole, auf der GUI-Oberfläche und
 * protokolliert alle Fehlereinträge in einer Logdatei.
 * 
 * 
 */
public class SignerErrorHandler extends AbstractErrorHandler {

	private final Component parent;

	public SignerErrorHandler(Component inParent) {
		this.parent = inParent;
	}

	/**
	 * Diese Methode versendet den Fehlercode und ermittelt die
	 * Standardoberfläche antwort.
	 * 
	 * @param errorCode
	 *            enthält den Fehlerobjekt der die Fehlercodes beinhaltet.
	 * @param inputMessage
	 *            die komplette Fehlermeldung
	 * @param showRedundant
	 *            bestimmt , ob einen redundante Fehlerausgebe dargestellt wird.
	 * @param args
	 *            die Parameter die the inputMessage hinzugefügt werden sollen.
	 * @return gibt ein ErrorObj-Objekt zurück, das Weitere Informationen zum
	 *         Fehler beinhaltet.
	 */
	@Override
	protected ErrorObject displayAndSendErrorCode(ErrorCode errorCode,
			String inputMessage, boolean showRedundant, Object... args) {
		LOG.trace(errorCode);
		LOG.trace(inputMessage);

		// MessageFormat.format cannot take a null pattern, so a missing message becomes an empty
		// string and the dialog text is empty.
		if (inputMessage == null) {
			inputMessage = "";
		}
		Document doc = Document.getInstance();
		// Placeholders {0}, {1} ... are filled from args; for example "Datei {0} fehlt" with
		// "a.txt" gives "Datei a.txt fehlt". A single quote in the pattern escapes text.
		String message = MessageFormat.format(inputMessage, args);
		LOG.info("\n{}", message);
		// The message is wrapped at 80 characters first, so the line breaks it adds are also
		// turned into <br> below.
		String singleLineMsg = MultiLineTooltips.wrappString(message, 80);
		// Without the html tags Swing would show <br> as literal text.
		if (singleLineMsg.indexOf("<html>") == -1) {
			singleLineMsg = "<html>" + singleLineMsg + "</html>";
		}
		// Zeilenumbrüche durch <br> ersetzen
		singleLineMsg = singleLineMsg.replace("\n", "<br>");

		boolean abort = false;
		// Only real errors open a dialog. A null code and the four status codes here are only
		// logged.
		if (errorCode != null && !ErrorCode.OK.equals(errorCode)
				&& !ErrorCode.FILE_PROCESSED.equals(errorCode)
				&& !ErrorCode.FILE_CANCELLED.equals(errorCode)
				&& !ErrorCode.ABORTED.equals(errorCode)) {
			// Only the redundant dialog can set abort; the plain message dialog leaves it false.
			if (showRedundant) {
				abort = RedundantErrorDialog.showDialog(this.parent,
						singleLineMsg,
						Messages.getString("dialog.error.title"));
			} else {
				// Meldungsausgabe auf der GUI
				doc.showMessageDialogText(this.parent, singleLineMsg);
			}

		}

		// Bei fatalen Fehlern, das Programm beenden
		if (errorCode != null
				&& (ErrorCode.ErrorCodeStatus.fatal.equals(errorCode.state()) || ErrorCode.ErrorCodeStatus.exit
						.equals(errorCode.state()))) {
			// Process properties are saved before exit. A failure is only logged, so the program
			// still exits.
			try {
				XMLProperties properties = doc.getProcessFactory()
						.getProperties();
				Config.getInstance().setProcessProperties(properties);
				Config.getInstance().storeDefault();
			} catch (Exception ex) {
				LOG.debug(ex.getMessage());
			}

			// The exit status is 0 even for fatal errors, and no ErrorObject is returned.
			System.exit(0);
		}
		// The ErrorObject holds the formatted message without the HTML.
		return new ErrorObject(errorCode, message, abort);
	}

	@Override
	public void displayErrorMessages(Component parentComponent, String title,
			String singleLineMsg, String message) {
		LOG.trace("");
		// A null parent falls back to the component passed to the constructor.
		if (parentComponent == null) {
			parentComponent = this.parent;
		}
		ErrorDialog.showDialog(parentComponent, title, singleLineMsg, message);
	}

	@Override
	public int displayRedundantMessages(Component parentComponent,
			String dialogKey, String title, String message, int numOptions,
			int messageType, Icon icon, boolean force, boolean saveConfig) {
		LOG.trace("");
		if (parentComponent == null) {
			parentComponent = this.parent;
		}
		return RedundantDialog.showDialog(parentComponent, dialogKey, title,
				message, numOptions, messageType, force, saveConfig);
	}
}
