/*
 * Lets the user enter a licence key in four fields of four characters each and stores it in the
 * user Preferences. getMainPanel puts an HTML description above the fields and switches to a trial
 * text when the configuration calls for it. createLicenceFields chains the fields through
 * LicenceDocument, so typed or pasted text flows from one field to the next. OKAction joins the
 * fields and rejects a key equal to the stored one or refused by LicenceKeyEngine. Otherwise it
 * saves the key together with the current date and hides the dialog.
 */
package de.dalrefen.ecard.client.gui.dialog;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.AbstractSignerAction;
import de.dalrefen.ecard.client.gui.SignerTheme;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;
import de.dalrefen.ecard.client.gui.view.component.GridBagPanel;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.licence.LicenceKeyEngine;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class LicenceKeyDialog extends AbstractDialog {

  private static final long serialVersionUID = 1L;
  
  /**
   * createLicenceFields assigns this, and getMainPanel calls it before adding the panel, so the
   * field is null until then.
   */
  private JPanel licencePanel;
  
  /**
   * Each field holds one group of four characters; OKAction concatenates their texts in this
   * order.
   */
  private JTextArea licenceText1;
  private JTextArea licenceText2;
  private JTextArea licenceText3;
  private JTextArea licenceText4;

  private OKAction okAction;
  private CancelAction cancelAction;
  
  private static final String COMPONENT_KEY = "dialog.licencekey";

  public LicenceKeyDialog(Frame owner) {
    super(owner, true, COMPONENT_KEY);
    this.setAlwaysOnTop(true);
    this.setLocationRelativeTo(owner);
    this.pack();
  }

  @Override
  public JComponent getMainPanel() {
    
    // LICENCE PART

    JEditorPane htmlView = new JEditorPane(new HTMLEditorKit().getContentType(), "");
    createLicenceFields(htmlView);

    String licenceDescription = Messages.getString(COMPONENT_KEY + ".head_label");
    // The null check comes before the comparison with -1, so a missing period is never unboxed.
    // The trial text replaces the heading only when periods are in use and the period is exactly
    // -1.
    if (Config.getInstance().isUsePeriod()
        && Config.getInstance().getPeriod() != null
        && Config.getInstance().getPeriod() == -1) {
      licenceDescription = Messages.getString(COMPONENT_KEY + ".trial.message");
    }
    htmlView.setText(licenceDescription);
    htmlView.getAccessibleContext().setAccessibleName(licenceDescription);
    htmlView.setBorder(CurvedBorder.EMPTY_BORDER);
    htmlView.addFocusListener(ComponentUtils.createFocusListenerFor(htmlView));
    htmlView.setOpaque(false);
    htmlView.setSelectionColor(SignerTheme.LIST_BACKGROUND2);
    htmlView.setEditable(false);
    /*
     * set the body font of the HTML view explicitly to the label font
     */
    Font font = UIManager.getFont("Label.font");
    // Example: a label font of family Dialog at size 12 gives "body{ font-family: Dialog;
    // font-size: 12pt; }", so the description matches the dialog's labels.
    String bodyRole = "body{ " + "font-family: " + font.getFamily() + "; " + "font-size: " + font.getSize() + "pt; " + "}";
    ((HTMLDocument) htmlView.getDocument()).getStyleSheet().addRule(bodyRole);

    JPanel panel = new JPanel(new GridBagLayout());

    // Weights of 1 let the description take the spare space; it is stretched horizontally with
    // 20-pixel insets on every side.
    panel.add(htmlView,
        new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(20, 20, 20, 20), 0,
            0));

    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.add(panel, BorderLayout.CENTER);
    mainPanel.add(licencePanel, BorderLayout.SOUTH);

    return mainPanel;
  }

  private void createLicenceFields(JEditorPane htmlView) {
    Border focusless = SignerTheme.TEXTFIELD_FOCUSLESS;
    Border focused = SignerTheme.TEXTFIELD_FOCUSED;
    
    licencePanel = new GridBagPanel();

    // One row by four columns sizes the field for one group; the hard limit of four characters
    // comes from LicenceDocument.
    licenceText1 = new JTextArea(1,4);
    licenceText1.addFocusListener(ComponentUtils.createFocusListenerFor(licenceText1, focusless, focused));
    licenceText1.setBorder(focusless);

    licenceText2 = new JTextArea(1,4);
    licenceText2.setBorder(focusless);
    licenceText2.addFocusListener(ComponentUtils.createFocusListenerFor(licenceText2, focusless, focused));

    licenceText3 = new JTextArea(1,4);
    licenceText3.setBorder(focusless);
    licenceText3.addFocusListener(ComponentUtils.createFocusListenerFor(licenceText3, focusless, focused));

    licenceText4 = new JTextArea(1,4);
    licenceText4.setBorder(focusless);
    licenceText4.addFocusListener(ComponentUtils.createFocusListenerFor(licenceText4, focusless, focused));

    // The fields sit in grid columns 0, 2, 4 and 7 and the hyphen labels in 1, 3 and 5. Every cell
    // has the same insets and weightx 1, so spare width is spread along the row.
    licencePanel.add(licenceText1,
        new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 15, 3), 0, 0));
    licencePanel.add(new JLabel("-"),
            new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 15, 3), 0, 0));
    licencePanel.add(licenceText2,
            new GridBagConstraints(2, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 15, 3), 0, 0));
    licencePanel.add(new JLabel("-"),
            new GridBagConstraints(3, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 15, 3), 0, 0));
    licencePanel.add(licenceText3,
            new GridBagConstraints(4, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 15, 3), 0, 0));
    licencePanel.add(new JLabel("-"),
            new GridBagConstraints(5, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 15, 3), 0, 0));
    licencePanel.add(licenceText4,
            new GridBagConstraints(7, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 15, 3), 0, 0));

    // Each document knows its neighbours. Removing text at offset 0 focuses the previous field,
    // and a tab or a fifth character sends focus and the rest of the text to the next field.
    // Pasting "ABCD-EFGH-IJKL-MNOP" into the first field keeps ABCD and hands "-EFGH-IJKL-MNOP" to
    // the second field, which skips the hyphen, keeps EFGH and passes the rest on. Text left over
    // after the fourth field is dropped, because that field has no successor.
    licenceText1.setDocument(new LicenceDocument(null, licenceText2));
    licenceText2.setDocument(new LicenceDocument(licenceText1, licenceText3));
    licenceText3.setDocument(new LicenceDocument(licenceText2, licenceText4));
    licenceText4.setDocument(new LicenceDocument(licenceText3, null));
    
    // The key listeners get the same neighbours, except that the first field's predecessor is the
    // description view instead of null.
    licenceText1.addKeyListener(new LicenceDocumentKeyListener(htmlView, licenceText2));
    licenceText2.addKeyListener(new LicenceDocumentKeyListener(licenceText1, licenceText3));
    licenceText3.addKeyListener(new LicenceDocumentKeyListener(licenceText2, licenceText4));
    licenceText4.addKeyListener(new LicenceDocumentKeyListener(licenceText3, null));
  }
  
	@Override
	String getContextHelp() {
		return null;
	}

  /**
   * A new list is built on each call, but both actions are created once and reused. Escape
   * anywhere in the focused dialog triggers the cancel action.
   */
  @Override
  List<AbstractSignerAction> getActions() {
    List<AbstractSignerAction> actions = new ArrayList<>();
    if (okAction == null) {
      okAction = new OKAction("dialog.licencekey.action.ok", this);
    }
    if (cancelAction == null) {
      cancelAction = new CancelAction("dialog.licencekey.action.cancel", this);
    }
    actions.add(okAction);
    actions.add(cancelAction);
    getRootPane().registerKeyboardAction(cancelAction, "Cancel Command", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
    return actions;
  }

  private class OKAction extends AbstractSignerAction {

    private static final long serialVersionUID = 1L;
    
    private final Component comp;

    /**
     * The parent component is kept so that a successful OK can hide the dialog.
     */
    protected OKAction(String key, Component parentComponent) {
      super(key, parentComponent);
      this.comp = parentComponent;
      setKeyAndIcon(true);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
      String newLicence = "";
      // add licence fields
      newLicence += licenceText1.getText() + licenceText2.getText() + licenceText3.getText() + licenceText4.getText();
      // if licences are equal then do not change anything
      Preferences signerNode = Preferences.userRoot().node("de/dalrefen/drariren_signer");
      if (signerNode == null) {
        return;
      }
      try {
        // A key that matches the stored one, ignoring case, in either its plain or its formatted
        // form is rejected and the dialog stays open. If reading the stored key throws, the error
        // is only logged and the new key is still checked and saved.
        String oldLicence = signerNode.get("licence", "");
        if (!oldLicence.isEmpty()) {
          LicenceKeyEngine licenceKeyEngine = new LicenceKeyEngine(oldLicence);
          if (licenceKeyEngine.getLicenceKey().equalsIgnoreCase(newLicence) || 
              licenceKeyEngine.getFormattedLicenceKey().equalsIgnoreCase(newLicence)) {
            JLabel messageLabel = (JLabel) ComponentUtils.makeFocusable(new JLabel(Messages.getString(COMPONENT_KEY + ".licence_equals")));
            JOptionPane.showMessageDialog(LicenceKeyDialog.this, messageLabel,
                Messages.getString(COMPONENT_KEY + ".licence_equals.title"), JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
      } catch (Exception ex) {
        LOG.error("", ex);
      }

      try {
        // An IllegalArgumentException from LicenceKeyEngine shows the illegal-licence message and
        // leaves the dialog open. Otherwise the engine's form of the key is stored, not the raw
        // field text.
        LicenceKeyEngine licenceKeyEngine = new LicenceKeyEngine(newLicence);
        signerNode.put("licence", licenceKeyEngine.getLicenceKey());
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        // The period entry is today's date formatted as dd.MM.yyyy, turned into UTF-8 bytes and
        // then into Base64.
        signerNode.put("period", Base64.getEncoder().encodeToString(df.format(new Date()).getBytes(StandardCharsets.UTF_8)));
        JLabel messageLabel = (JLabel) ComponentUtils.makeFocusable(new JLabel(Messages.getString(COMPONENT_KEY + ".licence_ok")));
        JOptionPane.showMessageDialog(LicenceKeyDialog.this, messageLabel,
            Messages.getString(COMPONENT_KEY + ".licence_ok.title"), JOptionPane.INFORMATION_MESSAGE);
      } catch (IllegalArgumentException ex) {
        JLabel messageLabel = (JLabel) ComponentUtils.makeFocusable(new JLabel(Messages.getString(COMPONENT_KEY + ".illegal_licence")));
        JOptionPane.showMessageDialog(LicenceKeyDialog.this, messageLabel,
            Messages.getString(COMPONENT_KEY + ".illegal_licence.title"), JOptionPane.ERROR_MESSAGE);
        return;
      } catch (Exception ex) {
        LOG.error("", ex);
        return;
      }
      // This line is reached only after both the licence and the period entry have been written.
      comp.setVisible(false);
    }
  }
  
  /**
   * Standalone launch. Config has to be initialised before construction, and System.exit ends the
   * JVM once setVisible returns, because the Swing event thread would otherwise keep it running.
   */
  public static void main(String... args) {
    // getMainPanel liest den Testzeitraum aus der Konfiguration.
    Config.init(null, false);
    LicenceKeyDialog licenceKeyDialog = new LicenceKeyDialog(null);
    licenceKeyDialog.setVisible(true);
    System.exit(0);
  }
}
