package de.dalrefen.ecard.client.gui.dialog;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.AbstractSignerAction;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.model.Document;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.text.PlainDocument;
import javax.swing.text.StringContent;

/**
 * Modal dialog asking for a password for one file. After it closes, callers read usePassword() and
 * getPassword(). In encryption mode a quality indicator is shown, and OK stays disabled until the
 * field holds non-blank text.
 */
public class PasswordDialog extends JDialog {

  private static final long serialVersionUID = 7648470829502596631L;

  // HTML indicators shown for the computed password quality
  private static final String STRONGER = "<html><span style=\"color:#00804B;font-size:2em;\">&#9673;&#9673;&#9673;&#9673;&#9673;</span></html> ";
  private static final String STRONG = "<html><span style=\"color:#00804B;font-size:2em;\">&#9673;&#9673;&#9673;&#9673;</span><span style=\"color:#949494;font-size:2em;\">&#9737;</span></html>";
  private static final String MEDIOCRE = "<html><span style=\"color:#00804B;font-size:2em;\">&#9673;&#9673;&#9673;</span><span style=\"color:#949494;font-size:2em;\">&#9737;&#9737;</span></html>";
  private static final String WEAK = "<html><span style=\"color:#DE023A;font-size:2em;\">&#9678;&#9678;</span><span style=\"color:#949494;font-size:2em;\">&#9737;&#9737;&#9737;</span></html>";
  private static final String TOO_WEAK = "<html><span style=\"color:#DE023A;font-size:2em;\">&#9678;</span><span style=\"color:#949494;font-size:2em;\">&#9737;&#9737;&#9737;&#9737;</span></html>";
  private static final String EMPTY = "<html><span style=\"color:#949494;font-size:2em;\">&#9737;&#9737;&#9737;&#9737;&#9737;</span></html>";

  private static final String DIALOG_PASSWORD_QUALITY_EMPTY = "dialog.password.quality.empty";
  private static final String DIALOG_PASSWORD_PIN_EMPTY_TOOLTIP = "dialog.password.pin.empty.tooltip";

  /**
   * True only after OK or Enter confirmed a non-empty entry. Cancel and closing the window set it
   * back to false.
   */
  private boolean usePassword = false;
  private String password = null;
  private JPasswordField curPINField = null;

  private JLabel qualityBull;
  private JLabel passwordLabel;
  private JPanel buttonPanel;
  private Frame frame = Document.getInstance().getFrame();
  private final boolean isEncryption;
  private final String fileName;
  private JButton saveButton;
  private JCheckBox plainTextCheckBox;

  public class OkAction extends AbstractSignerAction {
    private static final long serialVersionUID = 6981064717369025015L;

    public OkAction(String keyname, Component parent) {
      super(keyname, parent);
      setKeyAndIcon(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      char[] chars = curPINField.getPassword();
      // A null result is mapped to an empty string, so usePassword becomes false instead of
      // failing.
      password = chars != null ? new String(chars) : "";
      // Whitespace-only text counts as non-empty here, whereas checkQuality trims before testing.
      usePassword = password != null && !password.isEmpty();
      // Hiding the modal dialog returns control to the caller's setVisible(true).
      PasswordDialog.this.setVisible(false);
    }
  }

  public class CancelAction extends AbstractSignerAction {

    private static final long serialVersionUID = 1L;

    public CancelAction(String keyname, Component parent) {
      super(keyname, parent);
      setKeyAndIcon(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      usePassword = false;
      PasswordDialog.this.setVisible(false);
    }
  }

  /**
   * Constructor
   * 
   * @param fileName
   *          Name of the file the password is asked for
   * @param isEncryption
   *          Whether the password is used for encryption
   */
  public PasswordDialog(String fileName, boolean isEncryption) {
    // Modal and owned by the application frame, so setVisible(true) blocks until the dialog is
    // hidden.
    super(Document.getInstance().getFrame(), true);
    this.fileName = fileName;
    this.isEncryption = isEncryption;
    setTitle(Messages.getString("dialog.password.title"));
    initComponents();
    initGUI();
    pack();
    setLocationRelativeTo(frame);
    // Closing from the title bar counts as cancel. The password field may still hold text read by
    // checkQuality, so callers must check usePassword() before using getPassword().
    addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosed(WindowEvent e) {
        usePassword = false;
      }

      @Override
      public void windowClosing(WindowEvent e) {
        usePassword = false;
      }

    });
  }

  private void initComponents() {
    passwordLabel = new JLabel(Messages.getString("dialog.password.text"));
    curPINField = new JPasswordField(20);
    passwordLabel.setLabelFor(curPINField);
    if (isEncryption) {
      curPINField.setToolTipText(Messages
          .getString(DIALOG_PASSWORD_PIN_EMPTY_TOOLTIP));
    } else {
      curPINField.setToolTipText(null);
    }
    // Fresh document with an initial capacity of 20 characters; this is not a length limit.
    curPINField.setDocument(new PlainDocument(
        new javax.swing.text.StringContent(20)));
    curPINField.setEchoChar('*');
    curPINField.addFocusListener(ComponentUtils
        .createFocusListenerFor(curPINField));
    curPINField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent ke) {
        // On key release the field already contains the typed character, so the score reflects the
        // current text.
        checkQuality();
      }

      @Override
      public void keyPressed(KeyEvent ke) {
        // Enter confirms like OK; an empty field, or in encryption mode a
        // blank one (OK disabled), closes the dialog as cancelled.
        if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
          password = curPINField.getText();
          if (password == null || password.isEmpty()
              || (isEncryption && password.trim().isEmpty())) {
            usePassword = false;
          } else {
            usePassword = true;
          }
          setVisible(false);
        }
      }
    });

    // Create an empty bullet if called for encryption.
    if (isEncryption) {
      // qualityBull is non-null only in encryption mode; checkQuality uses that null check to skip
      // scoring otherwise.
      this.qualityBull = new JLabel(EMPTY);
      qualityBull
          .setToolTipText(Messages.getString(DIALOG_PASSWORD_QUALITY_EMPTY));
      qualityBull.getAccessibleContext().setAccessibleName(
          Messages.getString(DIALOG_PASSWORD_QUALITY_EMPTY));
      // Focusable so keyboard and screen reader users reach its tooltip and accessible name.
      qualityBull.setFocusable(true);
      qualityBull.addFocusListener(ComponentUtils
          .createFocusListenerFor(qualityBull));
    }

    // Let our users see what they just typed.
    plainTextCheckBox = new JCheckBox(" "
        + Messages.getString("dialog.password.plaintext.title"));
    plainTextCheckBox.addActionListener(e -> {
      if (plainTextCheckBox.isSelected()) {
        // An echo char of 0 makes the password field show its text in clear.
        curPINField.setEchoChar((char) 0);
      } else {
        curPINField.setEchoChar('*');
      }
      curPINField.revalidate();
      curPINField.repaint();
    });
    // layoutCheckbox puts the box into a JPanel; initGUI adds that parent panel rather than the
    // box itself.
    ComponentUtils.layoutCheckbox(plainTextCheckBox);

    // Buttons at the bottom of the form.
    buttonPanel = new JPanel();
    // Three equal columns with empty panels at both ends keep the buttons centered.
    buttonPanel.setLayout(new GridLayout(1, 3));
    buttonPanel.add(new JPanel());
    buttonPanel.add(createButtonPanel());
    buttonPanel.add(new JPanel());

  }

  /**
   * Build the panel with the buttons at the bottom.
   * 
   * @return Button panel as a JPanel
   */
  private JPanel createButtonPanel() {
    JPanel centerPanel = new JPanel(new GridLayout(1, 2));
    // frame is set by its field initializer, which runs before the constructor calls
    // initComponents.
    OkAction okAction = new PasswordDialog.OkAction("button.ok", frame);
    CancelAction cancelAction = new PasswordDialog.CancelAction("button.abort", frame);

    saveButton = new IconButton();
    saveButton.setAction(okAction);
    // Disable the save button if querying for an encryption password.
    if (isEncryption) {
      // checkQuality enables OK once the field holds non-blank text.
      saveButton.setEnabled(false);
    }
    JButton cancelButton = new IconButton();
    cancelButton.setAction(cancelAction);
    cancelButton.setEnabled(true);

    centerPanel.add(saveButton);
    centerPanel.add(cancelButton);
    return centerPanel;
  }

  private void initGUI() {
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JPanel(), BorderLayout.NORTH);

    // This panel has the pin label and field (Center) and bulllet plus any
    // buttons (East).
    JPanel pinFieldPanel = new JPanel(new BorderLayout());
    pinFieldPanel.add(passwordLabel, BorderLayout.WEST);
    pinFieldPanel.add(curPINField, BorderLayout.CENTER);
    JPanel eastPanel = new JPanel(new FlowLayout());
    if (qualityBull != null) {
      eastPanel.add(qualityBull);
    }
    if (plainTextCheckBox != null) {
      // This cast relies on layoutCheckbox having wrapped the box in a JPanel.
      eastPanel.add((JPanel) plainTextCheckBox.getParent());
    }
    pinFieldPanel.add(eastPanel, BorderLayout.EAST);

    JLabel passwordRequest = new JLabel(MessageFormat.format(
        Messages.getString("dialog.password.message"), fileName));
    passwordRequest.setFocusable(true);
    passwordRequest.addFocusListener(ComponentUtils
        .createFocusListenerFor(passwordRequest));

    JPanel passwordPanel = new JPanel(new BorderLayout());
    passwordPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 0));
    passwordPanel.add(pinFieldPanel, BorderLayout.SOUTH);

    JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 10, 20));
    centerPanel.add(passwordRequest, BorderLayout.NORTH);
    centerPanel.add(passwordPanel, BorderLayout.CENTER);

    // We use a BorderLayout for this dialog.
    // Add the sub-panels.
    getContentPane().add(centerPanel, BorderLayout.CENTER);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * Checks the password quality and updates the relevant UI elements.
   */
  protected void checkQuality() {
    // If we're not encrypting, don't waste our time.
    if (null != qualityBull) {
      // Get the password.
      password = curPINField.getText();
      // Only check the quality if the user provided us with a password.
      if (password != null && !password.trim().isEmpty()) {
        // OK is enabled for any non-blank text, whatever its score.
        saveButton.setEnabled(true);

        // Bands: below 16 too weak, below 25 weak, below 35 mediocre, below 45 strong, otherwise
        // stronger. Example: "Passw0rd" gets mixed case 2, letters and digits 2, digit 5,
        // uppercase 5, lowercase 1 and length 12, for 27, which is mediocre.
        int passwordQualityScore = checkPassword(password);

        // Update the UI so users can visually take in the quality (and get
        // tooltip /
        // speech if using a screen reader).
        if (passwordQualityScore == 0) {
          if (password.trim().isEmpty()) {
            // If the password is empty, provide the hint about what to do.
            updatyQualityDisplay(TOO_WEAK,
                Messages.getString("dialog.password.quality.tooweak"));
          } else {
            // A single character matching no rule, such as "!", scores 0 and is shown like an
            // empty field, although OK stays enabled.
            qualityBull.setText(EMPTY);
            qualityBull.setToolTipText(Messages
                .getString(DIALOG_PASSWORD_QUALITY_EMPTY));
            curPINField.setToolTipText(Messages
                .getString(DIALOG_PASSWORD_PIN_EMPTY_TOOLTIP));
          }
        } else if (passwordQualityScore < 16) {
          updatyQualityDisplay(TOO_WEAK,
              Messages.getString("dialog.password.quality.tooweak"));
        } else if (passwordQualityScore < 25) {
          updatyQualityDisplay(WEAK,
              Messages.getString("dialog.password.quality.weak"));
        } else if (passwordQualityScore < 35) {
          updatyQualityDisplay(MEDIOCRE,
              Messages.getString("dialog.password.quality.mediocre"));
        } else if (passwordQualityScore < 45) {
          updatyQualityDisplay(STRONG,
              Messages.getString("dialog.password.quality.strong"));
        } else {
          updatyQualityDisplay(STRONGER,
              Messages.getString("dialog.password.quality.stronger"));
        }

      } else {
        // If the user has nothing / nothing left in the password field,
        // set the bullet quality to empty and disable the OK button.
        usePassword = false;
        // Cleared so getPassword returns null while the field is blank.
        password = null;
        qualityBull.setText(EMPTY);
        saveButton.setEnabled(false);
        if (isEncryption) {
          curPINField.setToolTipText(Messages
              .getString(DIALOG_PASSWORD_PIN_EMPTY_TOOLTIP));
        }
      }
    }
  }

  /**
   * Update the qualityDisplay element with a visual cue and a text to announce.
   *
   * @param tooWeak
   *          The visual indicator as HTML text.
   * @param tooltip
   *          What to tell with sound and text.
   */
  private void updatyQualityDisplay(final String tooWeak, final String tooltip) {
    qualityBull.setText(tooWeak);
    qualityBull.setToolTipText(tooltip);
    curPINField.setToolTipText(tooltip);
  }

  /**
   * Computes a quality score based on password length and character
   * complexity (lower/upper case letters, digits and symbols).
   *
   * @param passwd
   *          The string to work with.
   * @return Quality score of type 'int'.
   */
  private int checkPassword(String passwd) {

    int passwordQualityScore = 0;
    Pattern p;
    Matcher m;
    boolean find;

    // --- At least two symbols: 5 points.
    p = Pattern.compile("(.*[!,@,#,$,%,^,&,*,?,_,~].*[!,@,#,$,%,^,&,*,?,_,~])");
    m = p.matcher(passwd);
    find = m.find();
    if (find) {
      passwordQualityScore = passwordQualityScore + 5;
    }

    // --- Mixed upper and lower case: 2 points.
    p = Pattern.compile("([a-z].*[A-Z])|([A-Z].*[a-z])");
    m = p.matcher(passwd);
    find = m.find();
    if (find) {
      passwordQualityScore = passwordQualityScore + 2;
    }

    // --- Both letters and numbers: 2 more points.
    p = Pattern.compile("([a-zA-Z])");
    m = p.matcher(passwd);
    boolean hasLetter = m.find();
    p = Pattern.compile("([0-9])");
    m = p.matcher(passwd);
    boolean hasDigit = m.find();
    if (hasLetter && hasDigit) {
      passwordQualityScore = passwordQualityScore + 2;
    }

    // --- Letters/Numbers together with symbols: 2 more points.
    p = Pattern
        .compile("([a-zA-Z0-9].*[!,@,#,$,%,^,&,*,?,_,~])|([!,@,#,$,%,^,&,*,?,_,~].*[a-zA-Z0-9])");
    m = p.matcher(passwd);
    find = m.find();
    if (find) {
      passwordQualityScore = passwordQualityScore + 2;
    }

    // --- A symbol following any other character: 5 points.
    p = Pattern.compile(".[!,@,#,$,%,^,&,*,?,_,~]");
    m = p.matcher(passwd);
    find = m.find();
    if (find) {
      passwordQualityScore = passwordQualityScore + 5;
    }

    // --- At least three digits: 5 points.
    p = Pattern.compile("(.*[0-9].*[0-9].*[0-9])");
    m = p.matcher(passwd);
    find = m.find();
    if (find) {
      passwordQualityScore = passwordQualityScore + 5;
    }

    // --- Any digit: 5 points.
    p = Pattern.compile("\\d+");
    m = p.matcher(passwd);
    find = m.find();
    if (find) {
      passwordQualityScore = passwordQualityScore + 5;
    }

    // --- Any uppercase letter: 5 points.
    p = Pattern.compile("[A-Z]");
    m = p.matcher(passwd);
    find = m.find();
    if (find) {
      passwordQualityScore = passwordQualityScore + 5;
    }

    // --- Any lowercase letter: 1 point.
    p = Pattern.compile("[a-z]");
    m = p.matcher(passwd);
    find = m.find();
    if (find) {
      passwordQualityScore++;
    }

    // Points for the length of the string.
    if (passwd.length() < 2) {
      passwordQualityScore = passwordQualityScore + 0;
    } else if (passwd.length() < 4) {
      passwordQualityScore = passwordQualityScore + 3;
    } else if (passwd.length() < 7) {
      passwordQualityScore = passwordQualityScore + 6;
    } else if (passwd.length() < 9) {
      passwordQualityScore = passwordQualityScore + 12;
    } else {
      passwordQualityScore = passwordQualityScore + 18;
    }

    return passwordQualityScore;
  }

  /**
   * Tells if the password should be used.
   * 
   * @return Use the password?
   */
  public boolean usePassword() {
    return usePassword;
  }

  /**
   * Returns the entered password.
   * 
   * @return the password, may be null
   */
  public String getPassword() {
    return password;
  }
}
