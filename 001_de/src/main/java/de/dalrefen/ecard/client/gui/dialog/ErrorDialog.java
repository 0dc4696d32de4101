/*
 * Shows a modal error box with an icon on the left, the message at the top, an optional
 * collapsible HTML details section and one centered OK button. Callers use the static showDialog
 * overloads. These read title and message from "dialog.<key>" resource entries when they are not
 * given, pick the constructor that matches the parent's type and always pass ERROR_MESSAGE. Each
 * constructor stores the texts, initGUI assembles the panels from the build methods, and pack
 * sizes the dialog before it is centered. showDialog waits until OK hides the dialog and then
 * disposes it.
 */
package de.dalrefen.ecard.client.gui.dialog;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.label.AccessibleJLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class ErrorDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    
    private final String message;
    private final String detailMessage;
    /**
     * Holds one of the JOptionPane message type constants; buildIconPanel uses it to choose the
     * icon and its accessible name.
     */
    private final int messageType;

    /**
     * The Dialog becomes the owner, and the fields are set before initGUI because the build
     * methods read them. Centering runs after pack so that it uses the final size.
     */
    private ErrorDialog(Dialog parent, String title, String message, String detailMessage, int messageType) {
        super(parent, true);
        this.message = message;
        this.detailMessage = detailMessage;
        this.messageType = messageType;
        this.setTitle(title);
        initGUI();
        this.pack();
        this.setLocationRelativeTo(parent);
        this.setAlwaysOnTop(true);
    }

    private ErrorDialog(Frame parent, String title, String message, String detailMessage, int messageType) {
        super(parent, true);
        this.message = message;
        this.detailMessage = detailMessage;
        this.messageType = messageType;
        this.setTitle(title);
        initGUI();
        this.pack();
        this.setLocationRelativeTo(parent);
        this.setAlwaysOnTop(true);
    }

    /**
     * Used when the parent is neither a Dialog nor a Frame, including null. The dialog then has no
     * owner, so modality is set explicitly and a window icon is loaded from the classpath. The
     * parent serves only for positioning, and unlike the other constructors this one does not keep
     * the dialog always on top.
     */
    private ErrorDialog(Component parent, String title, String message, String detailMessage, int messageType) {
        this.setModal(true);
        this.setIconImage(new ImageIcon(ErrorDialog.class.getResource("/resources/boreum_24.png")).getImage());
        this.message = message;
        this.detailMessage = detailMessage;
        this.messageType = messageType;
        this.setTitle(title);
        initGUI();
        this.pack();
        this.setLocationRelativeTo(parent);
    }

    private void initGUI() {
        // The theme goes into UIManager before any component is built, so the icons and fonts read
        // from UIManager below come from it.
        GUIUtils.setSignerThemeInUIManager();
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(buildCenterPanel(), BorderLayout.CENTER);
        panel.add(buildIconPanel(), BorderLayout.WEST);
        panel.add(buildButtonPanel(), BorderLayout.SOUTH);
        this.add(panel);
    }

    /**
     * Returns a focusable label with the option pane icon and an accessible name that match
     * messageType. The default branch covers ERROR_MESSAGE and any unknown value, so dialogs
     * opened through showDialog get the error icon.
     */
    protected JComponent buildIconPanel() {
        if (messageType == JOptionPane.PLAIN_MESSAGE) {
            return null;
        }
        AccessibleJLabel result = new AccessibleJLabel();
        result.setFocusable(true);
        switch (messageType) {
            case JOptionPane.INFORMATION_MESSAGE:
                result.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
                result.getAccessibleContext().setAccessibleName(Messages.getString("dialog.optionPane.information"));
                break;
            case JOptionPane.WARNING_MESSAGE:
                result.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
                result.getAccessibleContext().setAccessibleName(Messages.getString("dialog.optionPane.warning"));
                break;
            case JOptionPane.QUESTION_MESSAGE:
                result.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
                result.getAccessibleContext().setAccessibleName(Messages.getString("dialog.optionPane.question"));
                break;
            default:
                result.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
                result.getAccessibleContext().setAccessibleName(Messages.getString("dialog.optionPane.error"));
                break;
        }
        result.setBorder(new EmptyBorder(10, 10, 10, 10));
        result.setOpaque(true);
        return result;
    }

    /**
     * Three equal grid cells keep the OK button centered across the full width; the left and right
     * cells are empty spacers.
     */
    protected JComponent buildButtonPanel() {
        JPanel buttonPanel = new JPanel();
        JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.setLayout(new GridLayout(1, 3));
        JButton okButton = new JButton(Messages.getString("dialog.error.option0"));
        centerPanel.add(okButton);
        // Hiding the modal dialog lets setVisible(true) in showDialog return, and showDialog then
        // disposes it.
        okButton.addActionListener(e -> ErrorDialog.this.setVisible(false));
        buttonPanel.add(leftPanel);
        buttonPanel.add(centerPanel);
        buttonPanel.add(rightPanel);
        return buttonPanel;
    }

    protected JComponent buildCenterPanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(new EmptyBorder(10, 10, 10, 10));
        AccessibleJLabel accessibleJLabel = new AccessibleJLabel();

        // A message that contains "html" anywhere goes to the label unchanged; any other text is
        // passed through MultiLineTooltips.wrapToolTip with the argument 80. message must not be
        // null, because contains is called on it.
        if (message.contains("html")) {
            accessibleJLabel = new AccessibleJLabel(message);
        } else {
            accessibleJLabel = new AccessibleJLabel(MultiLineTooltips.wrapToolTip(message, 80));
        }
        accessibleJLabel.setFocusable(true);
        p.add(accessibleJLabel, BorderLayout.NORTH);

        if (detailMessage != null) {
            JPanel dp = new JPanel(new BorderLayout());
            JCheckBox cb = new JCheckBox(Messages.getString("dialog.error.details"));
            JPanel cbPanel = ComponentUtils.layoutCheckbox(cb);
            // The details are shown as HTML in a read-only, transparent editor pane, inside a
            // scroll pane with a vertical bar always and a horizontal bar never.
            JEditorPane ep = new JEditorPane(new HTMLEditorKit().getContentType(), detailMessage);
            ep.setText(detailMessage);
            ep.addFocusListener(ComponentUtils.createFocusListenerFor(ep));
            /*
             * set the body font of the HTML view explicitly to the label font
             */
            Font font = UIManager.getFont("Label.font");
            // Example: a label font of family Dialog at size 12 gives "body { font-family: Dialog;
            // font-size: 12pt; }".
            String bodyRule = "body { " + "font-family: " + font.getFamily() + "; " + "font-size: " + font.getSize() + "pt; }";
            ((HTMLDocument) ep.getDocument()).getStyleSheet().addRule(bodyRule);
            ep.setEditable(false);
            ep.setOpaque(false);
            JScrollPane sp = new JScrollPane(ep, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            cb.setSelected(false);
            // Ticking the box gives the viewport a height of 250 and the current width of the
            // details panel, then adds the scroll pane; unticking removes it. pack() afterwards
            // grows or shrinks the window to fit.
            cb.addActionListener((ActionEvent e) -> {
                if (cb.isSelected()) {
                    sp.getViewport().setPreferredSize(new Dimension(dp.getSize().width, 250));
                    sp.getViewport().setMinimumSize(new Dimension(dp.getSize().width, 250));
                    dp.add(sp, BorderLayout.CENTER);
                } else {
                    dp.remove(sp);
                }
                pack();
            });
            dp.add(cbPanel, BorderLayout.NORTH);
            if (cb.isSelected()) {
                dp.add(sp, BorderLayout.CENTER);
            }
            p.add(dp, BorderLayout.CENTER);
        }
        return p;
    }
    
    /**
     * Example: key "save" reads "dialog.save.message" and "dialog.save.title".
     */
    public static void showDialog(Component parent, String key, String detailMessage) {
        String message = Messages.getString("dialog." + key + ".message");
        String title = Messages.getString("dialog." + key + ".title");
        showDialog(parent, key, title, message, detailMessage);
    }

    public static void showDialog(Component parent, String key, String message, String detailMessage) {
        String title = Messages.getString("dialog." + key + ".title");
        showDialog(parent, key, title, message, detailMessage);
    }

    /**
     * Chooses the constructor by the parent's runtime type, so a Dialog or a Frame becomes the
     * owner. A null parent or any other component goes to the ownerless constructor.
     */
    public static void showDialog(Component parent, String key, String title, String message, String detailMessage) {
        ErrorDialog errorDialog = null;
        if (parent instanceof Dialog) {
            errorDialog = new ErrorDialog((Dialog) parent, title, message, detailMessage, JOptionPane.ERROR_MESSAGE);
        } else if (parent instanceof Frame) {
            errorDialog = new ErrorDialog((Frame) parent, title, message, detailMessage, JOptionPane.ERROR_MESSAGE);
        } else {
            errorDialog = new ErrorDialog(parent, title, message, detailMessage, JOptionPane.ERROR_MESSAGE);
        }
        // Because the dialog is modal, this call blocks; dispose then frees the window once OK has
        // hidden it.
        errorDialog.setVisible(true);
        errorDialog.dispose();
    }
}
