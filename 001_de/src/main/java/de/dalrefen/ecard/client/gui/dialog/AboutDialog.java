/*
 * Builds an About window whose background image label carries a GridBagLayout that holds five text
 * rows parsed from a semicolon-separated string. The last row is a clickable web address. Fonts
 * come from UIManager defaults and are capped at 22 points before any row label is styled, so
 * recalculateFontSelected must run before the labels are created. Every text label is focusable
 * and gets a white curved border while focused. Escape, pressed anywhere in the window, hides the
 * dialog through an input map installed on the background label.
 */
package de.dalrefen.ecard.client.gui.dialog;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.action.InfoAction;
import de.dalrefen.ecard.client.gui.IconScalingUtils;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ActionMapUIResource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AboutDialog extends JDialog {


	private static final Logger LOG = LogManager.getLogger(AboutDialog.class);
	private static final long serialVersionUID = 1L;

	private String hyperlink = null;
	/**
	 * Header labels use boldSelected and all other labels use plainSelected;
	 * recalculateFontSelected may replace both.
	 */
	private Font plainSelected = (Font) UIManager.get("Label.font");
	private Font boldSelected = (Font) UIManager.get("TitledBorder.font");

	public AboutDialog(JFrame parent, String text) {
		super(parent, true);
		initComponents(text);
		setLocationRelativeTo(parent);
		setResizable(false);
	}

	/**
	 * The super call always asks for a modal dialog, but setModal right after makes the modal
	 * argument decide.
	 */
	public AboutDialog(JFrame parent, String text, boolean modal, boolean alwaysOnTop) {
		super(parent, true);
		setModal(modal);
		initComponents(text);
		setLocationRelativeTo(parent);
		setResizable(false);
		setAlwaysOnTop(alwaysOnTop);
	}

	/**
	 * Creates the lines of the About dialog from the given text.
	 * @param text the entries separated by ';', the first three as "label:value"
	 */
	private void initComponents(String text) {
		setAboutTitle(System.getProperty("about.title"));
		JLabel aboutBackground = createAboutBackground();
		aboutBackground.setLayout(new GridBagLayout());
		recalculateFontSelected();
	
		String[] about = text.split(";");
        
		JLabel versionLabel = new JLabel(about[0].split(":")[0] + ":   ");
		// Only the text between the first and second colon is kept, e.g. "Version:1:2" shows "1".
		JLabel version = new JLabel(about[0].split(":")[1]);
		makeHeaderAndDataRowAccessible(versionLabel, version);
		JLabel licenceLabel = new JLabel(about[1].split(":")[0] + ":   ");
		JLabel licence = new JLabel(about[1].split(":")[1]);
		makeHeaderAndDataRowAccessible(licenceLabel, licence);
		JLabel mcardLabel = new JLabel(about[2].split(":")[0] + ":   ");
		JLabel mcardVersion = new JLabel(about[2].split(":")[1]);
		makeHeaderAndDataRowAccessible(mcardLabel, mcardVersion);
		JLabel nameLabel = new JLabel("<html>&copy; " + about[3] + "</html>");
		makeAccessible(nameLabel);
		hyperlink = about[4];
		String www = about[4].split("//")[1];
		JLabel hyperlinkLabel = createHyperlinkLabel(www);
		
		
		
		//the placement of the different lines of the text in the window
		int row = 1;
		int column = 1;
		// Column 1 right-aligns the labels and column 2 left-aligns the values. The 80 top inset
		// here and the 90 bottom inset on row 5 keep the text off the image edges, and the
		// LAST_LINE, LINE and FIRST_LINE anchors draw rows 1 to 3 together vertically.
		aboutBackground.add(versionLabel, new GridBagConstraints(column, row, 1, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_END,
				GridBagConstraints.NONE, new Insets(80, 0, 0, 0), 0, 0));
		aboutBackground.add(version, new GridBagConstraints(column+1, row, 1, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_START,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		row = 2;
		column = 1;
		aboutBackground.add(licenceLabel, new GridBagConstraints(column, row, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_END,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		aboutBackground.add(licence, new GridBagConstraints(column+1, row, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		row = 3;
		column = 1;
		aboutBackground.add(mcardLabel, new GridBagConstraints(column, row, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_END,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		aboutBackground.add(mcardVersion, new GridBagConstraints(column+1, row, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		row = 4;
        column = 1;
		// Rows 4 and 5 span both columns and are therefore centred under the pairs.
		aboutBackground.add(nameLabel, new GridBagConstraints(column, row, 2, 1, 1.0, 1.0, GridBagConstraints.PAGE_END,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		row = 5;
        column = 1;
		aboutBackground.add(hyperlinkLabel, new GridBagConstraints(column, row, 2, 1, 1.0, 1.0, GridBagConstraints.PAGE_START,
				GridBagConstraints.NONE, new Insets(0, 0, 90, 0), 0, 0));

		getContentPane().setLayout(new GridBagLayout());
		// Default constraints centre the background label, and pack sizes the dialog to it.
		getContentPane().add(aboutBackground, new GridBagConstraints());
		pack();
		createEscapeFor(aboutBackground);
	}

	/**
	 * A malformed URL is only logged, so nothing opens and the dialog stays open.
	 */
	private static void openDocument(String url) {
		try {
			Utils.openURL(new URL(url));
		} catch (MalformedURLException ex) {
			LOG.error(ex, ex);
		}
	}


		

	private void createEscapeFor(JLabel aboutBackground) {
		// Because the map is installed for WHEN_IN_FOCUSED_WINDOW, Escape fires whichever
		// component in the window has focus.
		InputMap keyMap = new ComponentInputMap(aboutBackground);
		keyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escapeAction");
		ActionMap actionMap = new ActionMapUIResource();
		actionMap.put("escapeAction", new EscapeAction());
		SwingUtilities.replaceUIActionMap(aboutBackground, actionMap);
		SwingUtilities.replaceUIInputMap(aboutBackground, JComponent.WHEN_IN_FOCUSED_WINDOW, keyMap);
	}

	private class EscapeAction extends AbstractAction {

		private static final long serialVersionUID = -6051099652941609482L;

		@Override
		public void actionPerformed(ActionEvent event) {
			// Hides rather than disposes, so the same instance can be shown again.
			setVisible(false);
		}
	}

	private JLabel createHyperlinkLabel(String www) {
		final JLabel hyperlinkLabel = new JLabel();
		// Starts underlined. Hover or focus removes the underline, and leaving or losing focus
		// restores it. Moving the mouse out while the label keeps focus therefore underlines it
		// again.
		styleFocusless(hyperlinkLabel, www);
		// make hyperlink accessible
		makeAccessible(hyperlinkLabel);
		final MouseListener mouseAdapter = new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (hyperlink == null) {
					dispose();
				} else {
					openDocument(hyperlink);
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				styleFocused(hyperlinkLabel, www);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				styleFocusless(hyperlinkLabel, www);
			}
		};
		final KeyListener keyAdapter = new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				final int keyCode = e.getKeyCode();
				// Only Enter and Space act; other keys are ignored.
				switch (keyCode) {
					case KeyEvent.VK_ENTER:
					case KeyEvent.VK_SPACE:
						if (hyperlink == null) {
							dispose();
						} else {
							openDocument(hyperlink);
						}
						break;
				}
			}
		};
		final FocusListener focusListener = new FocusListener(){

			@Override
			public void focusGained(FocusEvent e) {
				styleFocused(hyperlinkLabel, www);
			}

			@Override
			public void focusLost(FocusEvent e) {
				styleFocusless(hyperlinkLabel, www);
			}
		};

		hyperlinkLabel.addMouseListener(mouseAdapter);
		hyperlinkLabel.addKeyListener(keyAdapter);
		hyperlinkLabel.addFocusListener(focusListener);

		hyperlinkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		return hyperlinkLabel;
	}

	private JLabel createAboutBackground() {
		JLabel aboutBackground = new JLabel();

		// load about's background image and apply to aboutBackground label
		String background = System.getProperty("about.background");
		// A non-empty about.background property selects a multi-resolution image set. Any
		// exception while loading it falls back to the bundled image named by the message key.
		if (background != null && !background.isEmpty()) {
			try {
				aboutBackground.setIcon(
						IconScalingUtils.createMultiResIconFromImgSet("about.background"));
			} catch (Exception e) {
				aboutBackground.setIcon(new ImageIcon(InfoAction.class
					  .getResource(Messages.getString("dialog.about.background"))));
			}
		} else {
			aboutBackground.setIcon(new ImageIcon(InfoAction.class
					.getResource(Messages.getString("dialog.about.background"))));
		}

		return aboutBackground;
	}
	private void setAboutTitle(String title) {
		// A missing or empty about.title falls back to the localized dialog.about.title text.
		if (title == null || title.isEmpty()) {
			title = Messages.getString("dialog.about.title");
		}
		setTitle(title);
	}

	private void styleFocused(JLabel label, String www) {
		// Plain text without HTML, i.e. no underline.
		label.setText(www);
	}

	private void styleFocusless(JLabel label, String www) {
		label.setText("<html><u>" + www + "</u></html>");
	}

	private void makeHeaderAndDataRowAccessible(JLabel header, JLabel data) {
		makeAccessible(header);
		makeAccessible(data);
		// Set after makeAccessible, so the header ends up bold while the data label stays plain.
		header.setFont(boldSelected);
	}

	private void makeAccessible(final JLabel label) {
		label.setFocusable(true);
		label.setFont(plainSelected);
		label.setForeground(Color.WHITE);
		label.setBorder(CurvedBorder.EMPTY_BORDER);
		label.addFocusListener(ComponentUtils.createFocusListenerFor(
				label, CurvedBorder.EMPTY_BORDER, CurvedBorder.BORDER_WHITE));
	}
	
	private void recalculateFontSelected() {
		// limit the font size to 22 points
		if (plainSelected.getSize() > 22) {
			plainSelected = new Font(plainSelected.getFamily(), Font.PLAIN, 22);
		    boldSelected = new Font(plainSelected.getFamily(), Font.BOLD, 22);
		}
	}
}
