package de.dalrefen.ecard.client.gui.view.component.textfields;

import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;

import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.net.URL;

import javax.accessibility.AccessibleContext;
import javax.swing.JEditorPane;

/**
 * Editor pane whose accessible name and description follow its text, and which draws a curved
 * border while it has focus. It is read-only but can take focus, so screen readers can reach it.
 */
public class AccessibleJEditorPane extends JEditorPane {

	private static final long serialVersionUID = 1L;
	CurvedBorder focusCurvedBorder = CurvedBorder.createFocused();

	public AccessibleJEditorPane() {
		initGUI();
	}

	private void initGUI() {
		setFocusable(true);
		setEditable(false);
		focusCurvedBorder.setLineWidth(2);

		// Focus changes repaint the pane so paintComponent can add or drop the focus border.
		this.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				repaint();
			}

			@Override
			public void focusGained(FocusEvent e) {
				repaint();
			}
		});
	}

	private void setAccessiableText() {
		String textHtml = getText();
		setAccessibleContext(textHtml, getAccessibleContext());
	}

	/**
	 * Every constructor that takes content derives the accessible name and description from it,
	 * and setText does the same on every later change.
	 */
	public AccessibleJEditorPane(String type, String text) {
		super(type, text);
		initGUI();
		setAccessiableText();
	}

	public AccessibleJEditorPane(String url) throws IOException {
		super(url);
		initGUI();
		setAccessiableText();
	}

	public AccessibleJEditorPane(URL initialPage) throws IOException {
		super(initialPage);
		initGUI();
		setAccessiableText();
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		setAccessiableText();
	}

	/**
	 * Updates the properties of the AccessibleContext so that screen readers
	 * will read AccessibleName and AccessibleDescription separately:
	 * 
	 * Put everything between the html tag <h1> and </h1> into the
	 * AccessibleName of the AccessibleContext. Put the full textHtml string,
	 * except the <h1></h1> part, into the AccessibleDescription of the
	 * AccessibleContext.
	 */
	public static void setAccessibleContext(String textHtml,
		AccessibleContext accessibleContext) {
		// Null text leaves the accessible context unchanged.
		if (textHtml == null)
			return;

		String header = "";
		// Only the first <h1> and the first </h1> are used, and both must be present. Otherwise
		// the name becomes empty and the whole text becomes the description. The offsets 4 and 5
		// are the lengths of "<h1>" and "</h1>". For example, "a<h1>T</h1>b" gives the name "T"
		// and the description "ab".
		if (textHtml.indexOf("<h1>") != -1 && textHtml.indexOf("</h1>") != -1) {
			header = textHtml.substring(textHtml.indexOf("<h1>") + 4,
				textHtml.indexOf("</h1>"));
			textHtml = textHtml.substring(0, textHtml.indexOf("<h1>"))
				+ textHtml.substring(textHtml.indexOf("</h1>") + 5);
		}

		accessibleContext.setAccessibleName(header);
		accessibleContext.setAccessibleDescription(textHtml);
	}

	/**
	 * removes the html tags named by string from textHtml. To remove the <h1>
	 * and </h1> tag from the html file, one can use: removeHTMLTAG(textHtml, "h1");
	 */
	public static String removeHTMLTAG(String textHtml, String string) {
		if (textHtml == null)
			return null;

		// Replacement is literal and case-sensitive, and every occurrence is replaced. Tags with
		// attributes or other casing stay in place. For example, ("<b>x</b>", "b") gives "x".
		textHtml = textHtml.replace(new StringBuilder("<" + string + ">"),
			new StringBuilder(""));
		textHtml = textHtml.replace(new StringBuilder("</" + string + ">"),
			new StringBuilder(""));
		textHtml = textHtml.replace(new StringBuilder("<" + string + "/>"),
			new StringBuilder(""));

		return textHtml;
	}

	/**
	 * repaints/marks the focus of the compoment with the CurvedBorder when the
	 * component has focus.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		// The border is drawn only while the pane holds focus, over the pane's own painting. The
		// focus listener's repaint makes it appear and disappear.
		super.paintComponent(g);
		if (hasFocus())
			focusCurvedBorder.paintBorder(this, g, 0, 0, this.getSize().width,
				this.getSize().height);
	}
}
