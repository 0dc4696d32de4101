/*
 * Modal Swing dialog that asks for a user name and password for a given host and reports whether
 * the user confirmed. The constructor stacks three rows (hint text, input fields, buttons) in a
 * white GridBag content pane, then sets the title, icons, close handling and modality. Document
 * listeners on both fields call checkOK, which enables OK only while both fields are non-empty.
 * OK, Cancel, Escape and window close all end in closeDialog, which stores the result and disposes
 * the window. Callers then read getResult, and getUser and getPassword only after an OK result.
 */
package de.drariren.csl.server;

import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;
import de.dalrefen.ecard.client.model.Document;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class KeycloakDialog extends JDialog
{


  private static final long serialVersionUID = 1L; // NOSONAR

  /**
   * Labels, hint and title come from a bundle named after this class; a missing bundle makes
   * getBundle throw while the class is loaded.
   */
  private static final ResourceBundle res = ResourceBundle.getBundle(KeycloakDialog.class.getName());

  private static final Insets ZERO = new Insets(0, 0, 0, 0);

  private static final Insets NORM = new Insets(10, 10, 10, 10);

  /**
   * RIGHT is used for the fields and LEFT for the labels, so a label and its field are 5 + 5
   * pixels apart while the outer edges keep 10.
   */
  private static final Insets RIGHT = new Insets(10, 5, 10, 10);

  private static final Insets LEFT = new Insets(10, 10, 10, 5);

  /**
   * Stays CANCEL_OPTION unless the OK button closes the dialog, so every other way of closing
   * reports cancel.
   */
  private int result = JOptionPane.CANCEL_OPTION;

  private JButton ok;

  private JTextField userName;

  private JPasswordField password;

  public KeycloakDialog(String host)
  {
    // The owner is the main frame from Document; prepareFrame later casts it to Window to copy its
    // icons.
    super(Document.getInstance().getFrame());
    init(host);
    setResizable(false);
  }

  private void init(String host)
  {
    JComponent contentPane = (JComponent) getContentPane();
    contentPane.setBackground(Color.WHITE);
    contentPane.setLayout(new GridBagLayout());
    contentPane.setBorder(new ButtonBorder());
    // Rows go at y = 0, 1, 2, and each stretches horizontally with weight 1.0.
    int y = 0;
    JComponent p = prepareDescriptionView(host);
    contentPane.add(p, new GridBagConstraints(0, y, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ZERO, 0, 0));
    p = prepareInputView();
    contentPane.add(p, new GridBagConstraints(0, ++y, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ZERO, 0, 0));
    p = prepareOperationsView();
    contentPane.add(p, new GridBagConstraints(0, ++y, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ZERO, 0, 0));
    // Runs only after all three views exist, because it installs ok as the default button and
    // packs the finished layout.
    prepareFrame();
    // userName was created in prepareInputView; the focus request takes effect once the window is
    // shown.
    userName.requestFocusInWindow();
  }

  /**
   * Liefert die Ansicht (<tt>JComponent</tt>) mit der Beschreibung des Dialog.
   *
   * @return die Ansicht.
   */
  private JComponent prepareDescriptionView(String host)
  {
    JPanel p = new JPanel(new GridBagLayout());
    StringBuilder sb = new StringBuilder();
    String s = res.getString("hint.general");
    // Every occurrence of HOST in the bundle text is replaced by the host argument; host must not
    // be null, because String.replace rejects a null replacement.
    s = s.replace("HOST", host);
    sb.append(s);
    // The read-only text pane wraps the hint and can take focus; its accessible description
    // repeats the same text.
    JTextPane l = new JTextPane();
    l.setText(sb.toString());
    l.getAccessibleContext().setAccessibleDescription(l.getText());
    l.setEditable(false);
    l.setBorder(CurvedBorder.EMPTY_BORDER);
    l.addFocusListener(ComponentUtils.createFocusListenerFor(l));
    p.add(l, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, NORM, 0, 0));
    return p;
  }


  /**
   * Liefert die Ansicht (<tt>JComponent</tt>) für die Eingabe von Benutzername und Password.
   *
   * @return die Ansicht.
   */
  private JComponent prepareInputView()
  {
    JPanel p = new JPanel(new GridBagLayout());
    int y = 0;

    // Benutzername
    {
      JLabel l = new JLabel(res.getString("userName.label"));
      p.add(l, new GridBagConstraints(0, y, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, LEFT, 0, 0));

      userName = new JTextField();
      l.setLabelFor(userName);
      userName.addFocusListener(ComponentUtils.createFocusListenerFor(userName));
      // Insert and remove events cover typing, deleting and pasting; changedUpdate only reports
      // attribute changes, so it is left empty.
      DocumentListener userNameDL = new DocumentListener()
      {
        @Override
        public void removeUpdate(DocumentEvent e)
        {
          userNameChanged();
        }

        @Override
        public void insertUpdate(DocumentEvent e)
        {
          userNameChanged();
        }

        @Override
        public void changedUpdate(DocumentEvent e)
        {}
      };
      userName.getDocument().addDocumentListener(userNameDL);
      // 25 columns set the preferred width, which the field keeps because its fill is NONE.
      userName.setColumns(25);
      p.add(userName, new GridBagConstraints(1, y, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, RIGHT, 0, 0));
    }

    // Password
    {
      JLabel l = new JLabel(res.getString("password.label"));
      p.add(l,
            new GridBagConstraints(0, ++y, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, LEFT, 0, 0));

      password = new JPasswordField();
      l.setLabelFor(password);
      password.addFocusListener(ComponentUtils.createFocusListenerFor(password));
      DocumentListener passwordDL = new DocumentListener()
      {
        @Override
        public void removeUpdate(DocumentEvent e)
        {
          passwordChanged();
        }

        @Override
        public void insertUpdate(DocumentEvent e)
        {
          passwordChanged();
        }

        @Override
        public void changedUpdate(DocumentEvent e)
        {}
      };
      password.getDocument().addDocumentListener(passwordDL);
      password.setColumns(25);
      p.add(password, new GridBagConstraints(1, y, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, RIGHT, 0, 0));

    }
    return p;
  }

  /**
   * Enables OK only if both documents hold at least one character; for example, name "a" with an
   * empty password leaves it disabled. It dereferences ok, which prepareOperationsView creates
   * after the input view, so it must not run before that view exists; edits only happen once the
   * dialog is shown.
   */
  private void checkOK()
  {
    boolean b = true;
    b = b && userName.getDocument().getLength() > 0;
    b = b && password.getDocument().getLength() > 0;
    ok.setEnabled(b);
  }

  protected void passwordChanged()
  {
    checkOK();
  }

  protected void userNameChanged()
  {
    checkOK();
  }

  /**
   * Erzeugt und liefert die Ansicht (<tt>JComponent</tt>) mit den Buttons zur Bestätigung bzw. Ablehnung.
   *
   * @return die Ansicht.
   */
  private JComponent prepareOperationsView()
  {
    // Buttons are right-aligned with 12 pixel gaps.
    JPanel operations = new JPanel(new FlowLayout(FlowLayout.RIGHT, 12, 12));

    ok = new JButton(res.getString("button.ok.label"));
    ok.setDefaultCapable(true);
    // Starts disabled because both fields start empty; checkOK is the only code that enables it.
    ok.setEnabled(false);
    ok.addActionListener(e -> closeDialog(JOptionPane.OK_OPTION));
    operations.add(ok);

    JButton cancel = new JButton(res.getString("button.cancel.label"));
    cancel.setDefaultCapable(false);
    cancel.addActionListener(e -> closeDialog(JOptionPane.CANCEL_OPTION));
    operations.add(cancel);

    return operations;
  }

  /**
   * Bereitet den Dialog vor für die Darstellung.
   */
  private void prepareFrame()
  {
    setIconImages(((Window) getParent()).getIconImages());
    setTitle(res.getString("dialog.title"));
    // DO_NOTHING_ON_CLOSE leaves the decision to the windowClosing listener below, which reports
    // the close as CANCEL_OPTION.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    // Escape cancels wherever the focus is inside the window.
    getRootPane().registerKeyboardAction(e -> closeDialog(JOptionPane.CANCEL_OPTION),
                                         KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
                                         JComponent.WHEN_IN_FOCUSED_WINDOW);
    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        closeDialog(JOptionPane.CANCEL_OPTION);
      }
    });
    // Packing comes before setLocationRelativeTo so that centring uses the final size.
    pack();
    setLocationRelativeTo(getParent());
    setAlwaysOnTop(true);
    // Enter activates ok, which has no effect while the button is disabled.
    getRootPane().setDefaultButton(ok);
    // Modal, so setVisible(true) blocks the caller until closeDialog hides the dialog.
    setModal(true);
  }

  /**
   * Setzt das Ergebnis und schließt den Dialog.
   *
   * @param r das Ergebnis.
   */
  protected void closeDialog(int r)
  {
    // The result is set before hiding, so a caller blocked in setVisible sees the final value as
    // soon as it resumes.
    result = r;
    setVisible(false);
    dispose();
  }

  /**
   * Liefert das Resultat.
   *
   * @return Konstante für <tt>OK_OPTION</tt> oder <tt>CANCEL_OPTION</tt>
   */
  public int getResult()
  {
    return result;
  }

  /**
   * Liefert den Benutzernamen. Der Wert ist nur gültig wenn der Dialog als OK_OPTION beendet wurde.
   *
   * @return der Benutzername
   */
  public String getUser()
  {
    // The field outlives dispose, so the text stays readable after the dialog is closed.
    return userName.getText();
  }

  /**
   * Liefert das Passwort. Der Wert ist nur gültig wenn der Dialog als OK_OPTION beendet wurde.
   *
   * @return das Passwort
   */
  public char[] getPassword()
  {
    // JPasswordField returns a new array on each call, which the caller can clear after use.
    return password.getPassword();
  }

  /**
   * Content-pane border with 12 pixel margins (13 at the bottom), painted as a white fill plus a
   * white bottom line so that the margin matches the white background.
   */
  public static class ButtonBorder implements Border
  {

    @Override
    public Insets getBorderInsets(Component c)
    {
      return new Insets(12, 12, 13, 12);
    }

    @Override
    public boolean isBorderOpaque()
    {
      return true;
    }

    @Override
    public void paintBorder(Component c, Graphics graph, int x, int y, int w, int h)
    {
      Graphics2D g = (Graphics2D) graph;
      g.setColor(Color.WHITE);
      g.setPaint(new GradientPaint(x, y, Color.WHITE, x, (float) y + h, Color.WHITE));
      g.fillRect(x, y, w, h);
      g.setColor(Color.WHITE);
      g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);

    }

  }

}
