/*
 * Reports error codes and messages to the user, either as Swing dialogs or as tray notifications,
 * depending on whether the signer instance service reports its GUI as visible at the moment of
 * each call. displayAndSendErrorCode formats the message, maps the error code state to a tray
 * message type and title, and returns an ErrorObject. An exit state cancels the framework and
 * hides the GUI instead of showing anything. Text bound for displayMessage first passes through
 * convertHTMLTags. The parent field is the fallback dialog owner whenever a caller passes null.
 */
package de.dalrefen.ecard.client.model.error.service;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.dialog.ErrorDialog;
import de.dalrefen.ecard.client.gui.dialog.RedundantDialog;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.FrameworkStatus;
import de.dalrefen.ecard.client.model.error.AbstractErrorHandler;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.ErrorHandler;
import de.dalrefen.ecard.client.model.error.ErrorObject;
import de.dalrefen.ecard.client.webservice.client.ServiceMessageHandler;
import de.dalrefen.ecard.client.webservice.client.SignerInstanceServiceConnector;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.TrayIcon;
import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ServicesErrorHandler extends AbstractErrorHandler implements ErrorHandler {

    /**
     * Queried for GUI visibility on every display call; it also receives the tray messages and the
     * GUI hide on exit.
     */
    private final SignerInstanceServiceConnector signerInstanceService;

    /**
     * Not final so that setParent can replace the default owner after construction; used only when
     * a method's own parent argument is null.
     */
    private Component parent;

    /**
     * Constructor to create ServicesErrorHandler.
     */
    public ServicesErrorHandler(
            final SignerInstanceServiceConnector signerInstanceService,
            final ServiceMessageHandler messageHandler,
            final Component parent) {
        this.signerInstanceService = signerInstanceService;
        this.parent = parent;
    }

    /**
     *
     * Converts HTML Tags in a String to regular Characters in case of a used
     * tray icon.
     *
     * @param messageText messageText to be converted.
     * @return converted String without HTML Tags.
     */
    private String convertHTMLTags(String messageText) {
        // A null message is returned unchanged. Example: "<html><b>Fehler</b><br>a &amp; b</html>"
        // becomes "Fehler", a newline, then "a & b".
        if (messageText != null) {
            messageText = cutHTMLTag(messageText, "html");
            messageText = cutHTMLTag(messageText, "b");
            messageText = cutHTMLTag(messageText, "i");
            messageText = cutHTMLTag(messageText, "body");
            // Tags are removed before entities are decoded. Only the listed tags in their exact
            // lowercase form without attributes are handled, so "<B>" or "<b class=x>" stays in
            // the text.
            messageText = messageText.replace("<br>", "\n");
            messageText = messageText.replace("&uuml;", "ü");
            messageText = messageText.replace("&Uuml;", "Ü");
            messageText = messageText.replace("&auml;", "ä");
            messageText = messageText.replace("&Auml;", "Ä");
            messageText = messageText.replace("&ouml;", "ö");
            messageText = messageText.replace("&Ouml;", "Ö");
            messageText = messageText.replace("&szlig;", "ß");
            messageText = messageText.replace("&nbsp;", " ");
            messageText = messageText.replace("&copy;", "(c)");
            messageText = messageText.replace("&quot;", "\"");
            messageText = messageText.replace("&amp;", "&");
            messageText = messageText.replace("&lt;", "<");
            messageText = messageText.replace("&gt;", ">");
        }
        return messageText;
    }

    /**
     * Removes every occurrence of the bare opening and closing tag; matching is case-sensitive.
     */
    private String cutHTMLTag(String messageText, String tagName) {
        messageText = messageText.replace("<" + tagName + ">", "");
        messageText = messageText.replace("</" + tagName + ">", "");
        return messageText;
    }

    /**
     * Displays a redundant message to the user.
     *
     * @param parent GUI Component
     * @param key switch-case key
     * @param title dialog title.
     * @param message message that should be showed to the user.
     * @param numOptions number of options.
     * @param type type of message.
     * @param icon icon
     * @param force forces message showing, even when the GUI is not visible.
     * @param saveConfig stores the set configuration.
     * @return retrieved user response, if supported.
     */
    public int displayRedundantMessages(
            Component parent,
            final String key, final String title,
            final String message, final int numOptions, final int type,
            final Icon icon, final boolean force,
            final boolean saveConfig) {
        // Because && binds tighter than ||, force alone is enough to show the dialog, even for key
        // "exit" or a hidden GUI. Without force, the key must differ from "exit" and the GUI must
        // be visible.
        if (!"exit".equals(key) && signerInstanceService.isGUIVisible() || force) {
            if (parent == null) {
                parent = this.parent;
            }
            return RedundantDialog.showDialog(
                    parent, key, title, message, numOptions,
                    type, force, saveConfig);
        } else {
            // Zero is returned when no dialog was shown, so callers cannot tell a suppressed
            // dialog from a response of 0.
            return 0;
        }
    }

    /**
     * Shows an error message to the user.
     *
     * @param parent GUI Component.
     * @param dialogKey switch-case key.
     * @param errorMessage error message that should be showed to the user.
     * @param detailMessage technical details about the error.
     */
    public void displayErrorMessages(Component parent, final String dialogKey,
            final String errorMessage, final String detailMessage) {
        // The title comes from a message key built from the dialog key, e.g. dialogKey "save"
        // looks up "dialog.save.title".
        final String title = Messages.getString("dialog." + dialogKey + ".title");
        if (signerInstanceService.isGUIVisible()) {
            if (parent == null) {
                parent = this.parent;
            }

            if (signerInstanceService.isGUIVisible()) {
                ErrorDialog.showDialog(parent, dialogKey, title, errorMessage, detailMessage);
            } else {
                String messageText = convertHTMLTags(errorMessage);
                signerInstanceService.displayMessage(title, messageText, TrayIcon.MessageType.ERROR);
            }
        } else {
            // With the GUI hidden, the error goes to the tray as plain text with ERROR type
            // instead of a dialog.
            String messageText = convertHTMLTags(errorMessage);
            signerInstanceService.displayMessage(title, messageText, TrayIcon.MessageType.ERROR);
        }
    }

    /**
     * @param parentComp the parentComp to set
     */
    public void setParent(Component parentComp) {
        this.parent = parentComp;
    }

    @Override
    protected ErrorObject displayAndSendErrorCode(
            final ErrorCode errorCode,
            final String message,
            final boolean showRedundant,
            final Object... inObjects) {
        // std default
        TrayIcon.MessageType messageType = TrayIcon.MessageType.NONE;
        String title = "";
        // Placeholders such as {0} are filled from inObjects, e.g. "File {0} missing" with "a.pdf"
        // gives "File a.pdf missing". MessageFormat treats single quotes as quoting characters.
        final String formatedMessage =
                MessageFormat.format(message, inObjects);

        LOG.trace("\n{}", formatedMessage);
        // Exit cancels the framework state and hides the GUI; no dialog or tray message follows,
        // but an ErrorObject is still returned.
        if (errorCode.state().equals(ErrorCode.ErrorCodeStatus.exit)) {
            Document.getInstance().setCurrentFrameworkState(FrameworkStatus.FrameworkState.cancelled);
            this.signerInstanceService.setGUIVisible(false);
        } else {
            // For any other state the title stays empty and the tray type is NONE.
            switch (errorCode.state()) {
                case warn:
                    messageType = TrayIcon.MessageType.WARNING;
                    title = Messages.getString("dialog.optionPane.warning");
                    break;
                case info:
                    messageType = TrayIcon.MessageType.INFO;
                    title =
                            Messages.getString("dialog.optionPane.information");
                    break;
                case fatal:
                    messageType = TrayIcon.MessageType.ERROR;
                    title = Messages.getString("dialog.optionPane.error");
                    break;
                default:
                    messageType = TrayIcon.MessageType.NONE;
                    break;
            }
            // An error level of zero or below is only traced, never displayed.
            if (errorCode.errorLevel() > 0) {
                if (signerInstanceService.isGUIVisible()) {
                    // With a visible GUI, only warn and fatal open a dialog; info shows nothing at
                    // all, not even a tray message.
                    if (ErrorCode.ErrorCodeStatus.warn.equals(errorCode.state())
                            || ErrorCode.ErrorCodeStatus.fatal.equals(errorCode.state())) {
                        // size the dialog relative to the minimum size of the main frame
                        final Dimension parentDimension = Document.getInstance().getFrame().getMinimumSize();

                        // The shared option-pane root frame is sized from the main frame's minimum
                        // size using GUIUtils factors and capped at that minimum size.
                        JOptionPane.getRootFrame().setMinimumSize(GUIUtils.createRelativeToParent(parentDimension, 0.9, 0.3));
                        JOptionPane.getRootFrame().setSize(GUIUtils.createRelativeToParent(parentDimension, 0.9, 0.4));
                        JOptionPane.getRootFrame().setMaximumSize(parentDimension);
                        String messageText = formatedMessage;
                        // wrap the text before it is put into the label
                        messageText = MultiLineTooltips.wrapToolTip(messageText, 80);
                        LOG.trace("\n{}", messageText);
                        JLabel messageLabel = new JLabel(messageText);
                        // The label must be focusable for the listener from ComponentUtils to
                        // receive focus events.
                        messageLabel.setFocusable(true);
                        messageLabel.addFocusListener(ComponentUtils.createFocusListenerFor(messageLabel));

                        // The dialog always uses the error title and ERROR_MESSAGE type, even for
                        // warn; the title and type computed above are used only on the tray path.
                        JOptionPane.showMessageDialog(parent, messageLabel, Messages.getString("dialog.error.title"), JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    // Hidden GUI: the stripped text is sent to the tray with the title and type
                    // chosen from the state.
                    String messageText = formatedMessage;
                    messageText = convertHTMLTags(messageText);
                    this.signerInstanceService.displayMessage(title, messageText, messageType);
                }
            }
        }

        // The returned object carries the formatted message and a false flag, whichever display
        // path was taken.
        final ErrorObject initErrorObject = new ErrorObject(errorCode, formatedMessage, false);
        return initErrorObject;
    }

}
