package de.dalrefen.ecard.client.gui.view.component;

import de.dalrefen.ecard.client.Messages;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * The description panel is a special panel that loads its description text from
 * some property bundle file.
 *
 */
public class DescriptionPanel extends JPanel {

	private static final long serialVersionUID = -8190504052599840048L;

	private JLabel header;

	private JLabel description;

	/**
	 * Creates a new description panel with the given key.
	 * <p>
	 * With the given key a suffix will be added for different fields. Which are:
	 * <ul>
	 * <li><tt>.description.header</tt> for the header line.</li>
	 * <li><tt>.description.text</tt> for the description text.</li>
	 * </ul>
	 *
	 * @param stepDescriptionKey key for description
	 */
	public DescriptionPanel(final String stepDescriptionKey) {
		// The labels are created here, before they are added below. Adding them earlier would add
		// null components.
		this.setText(stepDescriptionKey);
		final BorderLayout layout = new BorderLayout();
		this.setLayout(layout);
		this.add(this.header, BorderLayout.NORTH);
		this.add(this.description, BorderLayout.CENTER);
	}

	private void setText(final String stepDescriptionKey) {
		// Both labels get the key plus ".description" and append ".header" or ".text" themselves.
		this.header = new HeaderLabel(stepDescriptionKey + ".description");
		this.description = new DescriptionTextLabel(stepDescriptionKey + ".description");

		// Reloads both texts through reinitGUI, so the description also passes through
		// MessageFormat.
		this.reinitGUI(stepDescriptionKey);
	}

	private static class HeaderLabel extends JLabel {

		private static final long serialVersionUID = 1L;

		private CurvedBorder focusCurvedBorder = CurvedBorder.FOCUSED_BORDER;

		public HeaderLabel(final String stepDescriptionKey) {
			super(Messages.getString(stepDescriptionKey + ".header"));
			this.setFont(UIManager.getFont("DescriptionHeader.font"));
			this.setOpaque(false);
			this.setHorizontalAlignment(SwingConstants.CENTER);
			this.setHorizontalTextPosition(SwingConstants.CENTER);
			// The empty border's insets keep the text clear of the focus ring that paintComponent
			// draws over the full size.
			this.setBorder(CurvedBorder.EMPTY_BORDER);
			this.setFocusable(true);
			// Repaints on every focus change because the ring is drawn in paintComponent, not by
			// the border.
			this.addFocusListener(new FocusListener() {

				@Override
				public void focusLost(final FocusEvent e) {
					HeaderLabel.this.repaint();
				}

				@Override
				public void focusGained(final FocusEvent e) {
					HeaderLabel.this.repaint();
				}
			});
		}

		@Override
		protected void paintComponent(final Graphics g) {
			super.paintComponent(g);
			if (this.hasFocus()) {
				this.focusCurvedBorder.paintBorder(this, g, 0, 0, this.getSize().width, this.getSize().height);
			}
		}
	}

	/**
	 * Returns the header label.
	 *
	 * @return header label
	 */
	public JLabel getHeader() {
		return this.header;
	}

	/**
	 * Returns the text label.
	 *
	 * @return text label
	 */
	public JLabel getText() {
		return this.description;
	}

	public void reinitGUI(final String stepDescriptionKey) {
		// The cast passes a null array, not an array holding one null. Placeholders like {0} then
		// stay literal, but apostrophes are still treated as MessageFormat quotes.
		this.reinitGUI(stepDescriptionKey, (Object[]) null);
	}

	public void reinitGUI(final String stepDescriptionKey, final Object... argument) {
		this.header.setText(Messages.getString(stepDescriptionKey + ".description.header"));
		final String s = Messages.getString(stepDescriptionKey + ".description.text");
		// Any text starting with "!" is shown as an empty description.
		final String text = s.startsWith("!") ? "" : s;
		this.description.setText(MessageFormat.format(text, argument));
	}

	@Override
	public void requestFocus() {
	}

	/**
	 * Removes the opening, closing and self-closing forms of the tag exactly as written. For
	 * example, ("<b>x</b>", "b") gives "x". Tags with attributes, a different case or a space such
	 * as "<b />" stay. Null input gives null.
	 */
	public static String removeHTMLTAG(final String textHtml, final String string) {
		if (textHtml == null) {
			return null;
		}
		StringBuilder filter = new StringBuilder("<" + string + ">");
		String targetString = textHtml.replace(filter, new StringBuilder(""));
		filter = new StringBuilder("</" + string + ">");
		targetString = targetString.replace(filter, new StringBuilder(""));
		filter = new StringBuilder("<" + string + "/>");
		targetString = targetString.replace(filter, new StringBuilder(""));
		return targetString;
	}
}
