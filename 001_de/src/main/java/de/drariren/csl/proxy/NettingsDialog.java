/*
 * Builds a modal Swing dialog that asks for a user name and password for authenticating to the
 * proxy or server at a given host, port and URL. The constructor calls init, which stacks three
 * panels (description text, input fields, OK/Cancel buttons) and then calls prepareFrame to size,
 * centre and wire the window. Document listeners on both fields call checkOK, which enables OK
 * only while both fields hold text. Every close path goes through closeDialog, which stores the
 * result and disposes the window. The caller shows the dialog, which blocks because it is modal,
 * and afterwards reads getResult, getUser and getPassword.
 */
package de.drariren.csl.proxy;

import de.dalrefen.ecard.client.gui.GUIUtils;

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
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog fuer ein vereinfachtes Eingaberegime.
 * Die Eingabe dokumentiert die Authentisierung fuer einen Proxy.
 */
public class NettingsDialog extends JDialog
{

	private static final Logger log = LoggerFactory.getLogger(NettingsDialog.class);
	private static final long serialVersionUID = 1L;

	/**
	 * The bundle is looked up under this class's fully qualified name, and getString throws
	 * MissingResourceException for any key it lacks.
	 */
	private static final ResourceBundle res = ResourceBundle.getBundle(NettingsDialog.class.getName());
	private static final Insets ZERO = new Insets(0, 0, 0, 0);
	private static final Insets NORM = new Insets(12, 12, 12, 12);
	/**
	 * LEFT and RIGHT each put 6 pixels on the inner side, so a label and its field are 6 + 6 = 12
	 * pixels apart, which matches the 12 of NORM.
	 */
	private static final Insets RIGHT = new Insets(12, 6, 12, 12);
	private static final Insets LEFT = new Insets(12, 12, 12, 6);

	/**
	 * If the dialog is never closed through closeDialog, getResult still reports cancel.
	 */
	private int result = JOptionPane.CANCEL_OPTION;

	private JButton ok;

	private JTextField userName;
	private JPasswordField password;



	/**
	 * Creates the new dlg.
	 */
	public NettingsDialog(final String host, final int port, final URL url, final boolean isProxy)
	{
		// With a null owner, Swing supplies a shared hidden frame as the parent, which is why
		// prepareFrame can cast getParent() to Window.
		super((JFrame) null, true);
		log.trace("Proxy - {} - {}:{} - {}", isProxy, host, port, url);
		init(host, port, url, isProxy);
		setResizable(false);
		setAlwaysOnTop(true);
		// This runs after init, so this single icon replaces the icon list that prepareFrame
		// copied from the owner.
		setIconImage(new ImageIcon(NettingsDialog.class.getResource("/resources/boreum_24.png")).getImage());
		GUIUtils.setSignerThemeInUIManager();
	}


	/**
	 * Creates the new dlg.
	 */
	public NettingsDialog(final String host, final int port, final URL url)
	{
		this(host, port, url, true);
		log.trace("Proxy {}:{} - {}", host, port, url);
	}


	/**
	 * Code fuer die Oberflaeche erzeugen ...
	 */
	private void init(final String host, final int port, final URL url, final boolean isProxy)
	{
		log.trace("");

		JComponent contentPane = (JComponent) getContentPane();
		contentPane.setBackground(Color.WHITE);
		contentPane.setLayout(new GridBagLayout());
		// ButtonBorder adds a 12-pixel margin around the content, with 13 pixels at the bottom.
		contentPane.setBorder(new ButtonBorder());

		// Beschreibender Text der Aktion
		int y = 0;
		// All three panels share column 0 in rows 0 to 2, and weightx 1.0 with HORIZONTAL fill
		// stretches each one to the dialog width.
		JComponent p = prepareDescriptionView(host, port, url, isProxy);
		contentPane.add(p, new GridBagConstraints(0, y, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, ZERO, 0, 0));

		// Informationseingabe
		p = prepareInputView();
		y++;
		contentPane.add(p, new GridBagConstraints(0, y, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, ZERO, 0, 0));

		// Auswahl der Operationen
		p = prepareOperationsView();
		y++;
		contentPane.add(p, new GridBagConstraints(0, y, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, ZERO, 0, 0));

		// This must come after all panels are added: pack needs the complete content, and the
		// default button needs ok, which prepareOperationsView creates.
		prepareFrame();
		userName.requestFocusInWindow();
	}


	private JComponent prepareDescriptionView(String host, int port, URL url, boolean isProxy)
	{
		JPanel p = new JPanel(new GridBagLayout());
		p.setBackground(Color.WHITE);
		StringBuilder sb = new StringBuilder();
		String s = res.getString("hint.general");
		// "Proxy" is swapped for "Server" before the host is inserted, so a host name containing
		// "proxy" is left unchanged.
		if (!isProxy)
		{
			s = s.replace("Proxy", "Server").replace("proxy", "server");
		}
		// host and url must not be null, because replace and url.toString() throw on null. With
		// port 3128, for example, the token PORT becomes "3128".
		s = s.replace("HOST", host);
		s = s.replace("PORT", Integer.toString(port));
		s = s.replace("URL", url.toString());
		sb.append(s);

		// A non-editable, transparent text pane shows the message over the white panel.
		JTextPane l = new JTextPane();
		l.setText(sb.toString());
		l.setOpaque(false);
		l.setEditable(false);
		p.add(l, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, NORM, 0, 0));
		return p;
	}


	private JComponent prepareInputView()
	{
		JPanel p = new JPanel(new GridBagLayout());
		p.setBackground(Color.WHITE);

		int y = 0;

		JLabel l = new JLabel(res.getString("userName.label"));
		// Labels go in column 0, aligned right, and the fields go in column 1, aligned left, so
		// each label sits directly beside its field.
		p.add(l, new GridBagConstraints(0, y, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				LEFT, 0, 0));

		userName = new JTextField();
		// Inserts and removals both re-check the OK state, while changedUpdate reports only
		// attribute changes and has nothing to check.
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
			{
			}
		};
		userName.getDocument().addDocumentListener(userNameDL);
		// Because fill is NONE, 25 columns sets the field's fixed preferred width.
		userName.setColumns(25);
		p.add(userName, new GridBagConstraints(1, y, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, RIGHT,0, 0));

		l = new JLabel(res.getString("password.label"));
		y++;
		p.add(l, new GridBagConstraints(0, y, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				LEFT, 0, 0));

		password = new JPasswordField();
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
			{
			}
		};
		password.getDocument().addDocumentListener(passwordDL);
		password.setColumns(25);
		p.add(password, new GridBagConstraints(1, y, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, RIGHT, 0, 0));

		return p;
	}


	private void checkOK()
	{
		// getLength counts every character, so a single space already counts as input.
		boolean b = userName.getDocument().getLength() > 0;
		b = b && password.getDocument().getLength() > 0;
		// ok is created only in prepareOperationsView, after the listeners are attached, and they
		// fire only on later edits, so ok is set by the time this runs.
		ok.setEnabled(b);
	}


	/**
	 * Overrides of these hooks must still call checkOK, or the OK button's state stops following
	 * the fields.
	 */
	protected void passwordChanged()
	{
		checkOK();
	}


	protected void userNameChanged()
	{
		checkOK();
	}


	private JComponent prepareOperationsView()
	{
		JPanel operations = new JPanel(new FlowLayout(FlowLayout.RIGHT, 12, 12));
		operations.setBackground(Color.WHITE);

		ok = new JButton(res.getString("button.ok.label"));
		ok.setDefaultCapable(true);
		ok.setOpaque(false);
		// OK starts disabled because both fields start empty.
		ok.setEnabled(false);
		ok.addActionListener(e -> closeDialog(JOptionPane.OK_OPTION));
		operations.add(ok);

		JButton cancel = new JButton(res.getString("button.cancel.label"));
		cancel.setDefaultCapable(false);
		cancel.setOpaque(false);
		cancel.addActionListener(e -> closeDialog(JOptionPane.CANCEL_OPTION));
		operations.add(cancel);

		return operations;
	}


	private void prepareFrame()
	{
		setIconImages(((Window) getParent()).getIconImages());
		setTitle(res.getString("dialog.title"));

		// The window-closing listener below handles the close button, so that path also records
		// CANCEL_OPTION through closeDialog.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// Escape cancels from anywhere in the focused dialog.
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

		pack();
		// Centering uses the size that pack has just computed.
		setLocationRelativeTo(getParent());
		// Enter triggers OK, but only while checkOK keeps it enabled.
		getRootPane().setDefaultButton(ok);
		getRootPane().setBackground(Color.WHITE);
		setModal(true);
	}


	protected void closeDialog(int r)
	{
		// The result is stored before hiding, so it is already set when the caller's
		// setVisible(true) returns.
		this.result = r;
		setVisible(false);
		dispose();
	}


	public int getResult()
	{
		return result;
	}


	/**
	 * Return the entered user name.
	 */
	public String getUser()
	{
		return userName.getText();
	}


	/**
	 * Return the entered password.
	 */
	public char[] getPassword()
	{
		return password.getPassword();
	}


	/**
	 * Border that paints a plain white frame around the dialog content.
	 */
	public static class ButtonBorder implements Border
	{

		public ButtonBorder()
		{
		}


		@Override
		public Insets getBorderInsets(Component c)
		{
			// The extra bottom pixel leaves room for the line that paintBorder draws at y + h - 1.
			return new Insets(12, 12, 13, 12);
		}


		@Override
		public boolean isBorderOpaque()
		{
			// The border can report itself opaque because paintBorder fills its whole rectangle.
			return true;
		}


		@Override
		public void paintBorder(Component c, Graphics graph, int x, int y, int w, int h)
		{
			Graphics2D g = (Graphics2D) graph;
			g.setPaint(new GradientPaint(x, y, Color.WHITE, x, y + (float) h, Color.WHITE));
			g.fillRect(x, y, w, h);
			g.setColor(Color.WHITE);
			g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
		}
	}
}
