/*
 * Extends JLabel so it can take keyboard focus, draws a curved border while focused, and derives
 * its accessible name and description from the label's HTML-style text. The constructors and each
 * setText call send the current text through setAccessibleContext. That method strips simple tags,
 * moves the first h1 content into the accessible name and puts the rest into the description. The
 * focus listeners only trigger repaints. paintComponent then reads hasFocus to decide whether to
 * draw the border, so no focus state is stored.
 */
package de.dalrefen.ecard.client.gui.view.component.label;

import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;

import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * 
 * A {@link JLabel} which uses a better focus mechanism to clearly mark the
 * component in focus. Also it uses the HTML enhanced text to
 * set the Accessible name and description from the tag h1 in the commented
 * text.
 * 
 * 
 */
public class AccessibleJLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * One border per label, drawn only while the label has focus; initGUI sets its line width to
	 * 2.
	 */
	CurvedBorder focusCurvedBorder = CurvedBorder.createFocused();

	public AccessibleJLabel() {
		super();
		initGUI();
	}

	private void initGUI() {
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Lets the label receive keyboard focus, without which the focused border in
		// paintComponent is never drawn.
		this.setFocusable(true);

		focusCurvedBorder.setLineWidth(2);

		// Both handlers just repaint, because the border depends on hasFocus at paint time.
		this.addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {
				de.dalrefen.ecard.client.gui.view.component.label.AccessibleJLabel.this.repaint();
			}

			public void focusGained(FocusEvent e) {
				de.dalrefen.ecard.client.gui.view.component.label.AccessibleJLabel.this.repaint();
			}
		});

	}

	public AccessibleJLabel(Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
		initGUI();
		setAccessiableText();
	}

	public AccessibleJLabel(Icon image) {
		super(image);
		initGUI();
		setAccessiableText();
	}

	public AccessibleJLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
		initGUI();
		setAccessiableText();
	}

	public AccessibleJLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
		initGUI();
		setAccessiableText();
	}

	public AccessibleJLabel(String inText) {
		super(inText);
		initGUI();
		setAccessiableText();
	}

	/**
	 * Keeps the accessible name and description in step with every text change.
	 */
	public void setText(String text) {
		super.setText(text);
		setAccessiableText();
	}

	private void setAccessiableText() {
		String textHtml = getText();
		
		AccessibleContext accessibleContext= getAccessibleContext();		
		setAccessibleContext(textHtml, accessibleContext);
	}

	/**
	 * Null text returns early and leaves the context untouched. Example:
	 * "<html><h1>Title</h1>Body<br>text</html>" becomes "<h1>Title</h1>Bodytext" after the html
	 * and br removal. The header is "Title" and the rest is "</h1>Bodytext", which the h1 removal
	 * turns into "Bodytext". So the name is "Title" and the description is "Bodytext".
	 */
	public static void setAccessibleContext(String textHtml, AccessibleContext accessibleContext) {
		if (textHtml == null) {
			return;
		}
		
		// Stays empty when there is no h1 pair, so the accessible name is then set to an empty
		// string.
		String header = "";
		
		textHtml = removeHTMLTAG(textHtml, "html");
		textHtml = removeHTMLTAG(textHtml, "br");
		textHtml = removeHTMLTAG(textHtml, "b");
		textHtml = removeHTMLTAG(textHtml, "i");
		textHtml = removeHTMLTAG(textHtml, "hr");
		
		// Only the first h1 pair is used. The second substring keeps the closing tag, which the h1
		// removal below strips.
		if (textHtml.indexOf("<h1>") != -1 && textHtml.indexOf("</h1>") != -1) {
			header = textHtml.substring(textHtml.indexOf("<h1>") + 4, textHtml.indexOf("</h1>"));
			textHtml = textHtml.substring(0, textHtml.indexOf("<h1>")) + textHtml.substring(textHtml.indexOf("</h1>"));
		}
		
		textHtml = removeHTMLTAG(textHtml, "h1");
		textHtml = removeHTMLTAG(textHtml, "h2");
		textHtml = removeHTMLTAG(textHtml, "h3");
		
		accessibleContext.setAccessibleName(header);
		accessibleContext.setAccessibleDescription(textHtml);
	}

	/**
	 * Removes every exact occurrence of "<t>", "</t>" and "<t/>". Tags with attributes or inner
	 * spaces are not matched.
	 */
	private static String removeHTMLTAG(String textHtml, String string) {
		textHtml = textHtml.replace(new StringBuilder("<" + string + ">"),
				new StringBuilder(""));
		textHtml = textHtml.replace(new StringBuilder("</" + string + ">"),
				new StringBuilder(""));
		textHtml = textHtml.replace(new StringBuilder("<" + string + "/>"),
				new StringBuilder(""));
		return textHtml;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The border is painted before the label content, so text and icon appear on top of it.
		if (hasFocus()) {
			focusCurvedBorder.paintBorder(this, g, 0, 0,
					this.getSize().width, this.getSize().height);
		}
		super.paintComponent(g);
	}

}
