/*
 * Shows a modal PIN entry dialog over the application frame and keeps the entered PIN until the
 * caller collects it. The constructor builds the info, PIN and button panels and then calls
 * setVisible, which blocks because the dialog is modal; once it returns, the user has pressed OK,
 * Cancel or Escape or has closed the window, and the caller reads getResult and getPIN. Texts come
 * from a resource bundle named after the class, and a static icon image, set beforehand through
 * setIconImg, is applied to the owner frame.
 */
package de.dalrefen.ecard.client.gui.dialog;

import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.model.Document;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.text.PlainDocument;
import javax.swing.text.StringContent;

/**
 * Diese Klasse zeigt einen PIN-Dialog für den virtuellen Kartenleser an.
 * 
 * 
 */
public class SoftKeyPINDialog extends JDialog {
    /**
     * Looked up once by the fully qualified class name, so a bundle of that base name must exist
     * or class initialization fails.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle(SoftKeyPINDialog.class.getName());
    /**
     * Same numeric values as JOptionPane's OK_OPTION (0) and CANCEL_OPTION (2).
     */
    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 2;
    /**
     * Filled only by the OK handler; stays null after Cancel, Escape or closing the window.
     */
    private char[] keyStorePassword = null;
    private JButton buttonOk = null;
    private JPasswordField curPINField = null;
    /**
     * Defaults to CANCEL_OPTION, so closing the window, which bypasses closeDialog, reports a
     * cancel.
     */
    private int result = CANCEL_OPTION;
    private String displayName = null;

    /**
     * Das zugehörige Soft Key Serivce.
     */
    public enum ServiceType {

        SOFTKEY, SIGN_SERVICE
    }
    private ServiceType service = null;

    /**
     * Initialisiert einen neuen SoftKeyDialog.
     * 
     * @param name Der anzuzeigende Name des Schlüssels.
     * @param serviceType Das zugehörige Klasse für den virtuellen Kartenleser.
     */
    public SoftKeyPINDialog(String name, ServiceType serviceType) {
        // The true argument makes the dialog modal, which is what lets setVisible below block.
        super(Document.getInstance().getFrame(), true);
        this.displayName = name;
        this.service = serviceType;
        init(Document.getInstance().getFrame());
        // Blocks until the dialog is hidden, so the constructor returns only after the user has
        // answered.
        setVisible(true);
    }

    private void init(Frame parent) {
        // Set parent
        Frame frame = parent;

        // Create GUI components
        initComponents();

        // pack runs before the focus request and before positioning, so the dialog has its final
        // size when it is centered on the frame.
        pack();

        // Give focus to curPIN field
        curPINField.requestFocusInWindow();

        setAlwaysOnTop(true);
        setResizable(true);

        setLocationRelativeTo(frame);
    }

    /**
    * Displays certificate information.
    */
    private JComponent buildInfoPanel() {
        JPanel certificateInfo = new JPanel(new GridBagLayout());
        Insets insets = new Insets(5, 15, 5, 5);

        {
            JPanel certificatePanel = new JPanel(new GridBagLayout());
            certificatePanel =
                    ComponentUtils.setTitledFocusableBorder(certificatePanel, resources.getString("pin.dialog.panel.info"));
            int gridy = 0;

            AccessibleJLabel infoLabel;
            // Label choice: SOFTKEY adds the display name to its own text, SIGN_SERVICE shows its
            // text without the name, and a null service falls back to the generic text plus the
            // name.
            String labelText = resources.getString("pin.dialog.label.info");
            if(ServiceType.SOFTKEY==this.service) {
                labelText = resources.getString("pin.dialog.softkey.label.info");
                infoLabel = new AccessibleJLabel(labelText + " " + this.displayName);
            } else if (ServiceType.SIGN_SERVICE == this.service) {
                labelText = resources.getString("pin.dialog.netsignkeylabel.info");
                infoLabel = new AccessibleJLabel(labelText);

            } else {
                infoLabel = new AccessibleJLabel(labelText + " " + this.displayName);
            }

            certificatePanel.add(infoLabel, new GridBagConstraints(0, gridy, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            certificateInfo.add(certificatePanel);
        }

        return certificateInfo;
    }

    /**
     * Creates a panel containing the PIN input fields
     */
    private JComponent buildCenterPanel() {
        JPanel centerPanel = new JPanel(new BorderLayout());
        Insets insets = new Insets(5, 15, 5, 5);

        {
            JPanel pinPanel = new JPanel(new GridBagLayout());
            {
                pinPanel =
                        ComponentUtils.setTitledFocusableBorder(pinPanel, resources.getString("pin.dialog.panel.pin"));
                int gridy = 0;
                JLabel pinLabel = new JLabel(resources.getString("pin.dialog.label.pin"));
                pinPanel.add(pinLabel, new GridBagConstraints(0, gridy++, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
                JPasswordField pinField = new JPasswordField(20);
                pinField.addFocusListener(ComponentUtils.createFocusListenerFor(pinField));
                pinLabel.setLabelFor(pinField);
                // The StringContent argument is only an initial buffer size of 20; the buffer
                // grows and does not limit the PIN length.
                pinField.setDocument(new PlainDocument(new StringContent(20)));
                // Kept in a field for the focus request in init and for the OK handler.
                curPINField = pinField;
                pinPanel.add(curPINField, new GridBagConstraints(0, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
            }
            centerPanel.add(pinPanel, BorderLayout.CENTER);
        }
        return centerPanel;
    }

    /**
     * Makes OK the root pane's default button, so Enter in the dialog triggers it.
     */
    void resetDefaultButton() {
        getRootPane().setDefaultButton(buttonOk);
    }

    /**
     * Creates a panel with OK and cancel button
     */
    private JComponent buildControlPanel() {
        buttonOk = new JButton("OK");
        buttonOk.setToolTipText(resources.getString("pin.dialog.ok.bnt.tooltip"));
        JButton buttonCancel = new JButton(resources.getString("pin.dialog.cancel.bnt"));
        buttonCancel.setToolTipText(resources.getString("pin.dialog.cancel.bnt.tooltip"));

        // Called after buttonOk is created; called any earlier, it would set a null default
        // button.
        resetDefaultButton();
        // Register actionList for cancel button and esc
        ActionListener cancelAction = new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                SoftKeyPINDialog.this.closeDialog(CANCEL_OPTION);
            }
        };
        buttonCancel.addActionListener(cancelAction);
        // Escape anywhere in the focused dialog runs the same cancel path as the Cancel button.
        getRootPane().registerKeyboardAction(cancelAction, "Cancel Command", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Register actionList for OK button
        buttonOk.addActionListener(e -> {
                // The PIN is read only here, right before closing, so the stored value is whatever
                // the field held when OK was pressed.
                keyStorePassword = curPINField.getPassword();
                closeDialog(OK_OPTION);
            });

        // Add buttons
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.add(buttonOk, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(10, 10, 10, 10), 0, 0));
        buttonPanel.add(buttonCancel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(10, 10, 10, 10), 0, 0));
        return buttonPanel;
    }

    /**
     * Erzeugen der GUI-Elemente
     */
    private void initComponents() {
        Container content = getContentPane();
        content.setLayout(new BorderLayout(10, 10));

        content.add(buildInfoPanel(), BorderLayout.NORTH);
        content.add(buildCenterPanel(), BorderLayout.CENTER);
        content.add(buildControlPanel(), BorderLayout.SOUTH);

        String title = resources.getString("pin.dialog.title");
        setTitle(title);
        // The icon is put on the owner, which is the application frame handed to the super
        // constructor.
        if (iconImg != null) {
            ((Frame) getOwner()).setIconImage(iconImg);
        }
    }

    /**
    * Schließt den Dialog und speichert das Ergebnis.
    *
    * @param code OK_OPTION oder CANCEL_OPTION
    */
    private void closeDialog(int code) {
        // result is set before setVisible(false) releases the waiting constructor, so callers see
        // the final value.
        result = code;
        setVisible(false);
        dispose();
    }

    /**
     * Gibt das Ergebinss des Dialogs zurück.
     * 
     * @return OK_OPTION oder CANCEL_OPTION
     */
    public int getResult() {
        return result;
    }

    /**
     * Gibt eine kopie der KeyStorePassword zurück.
     * 
     * @return eine Kopie der eingegebenen PIN oder null
     */
    public char[] getPIN() {
        // A clone is returned so the caller can overwrite its array without changing the stored
        // one; null means OK was never pressed.
        if (keyStorePassword != null) {
            return keyStorePassword.clone();
        }
        return null;
    }
    /**
     * Static, so one icon serves every instance; it must be set before a dialog is built for it to
     * apply.
     */
    private static Image iconImg;

    public static Image getIconImg() {
        return iconImg;
    }

    public static void setIconImg(Image i) {
        iconImg = i;
    }
}
