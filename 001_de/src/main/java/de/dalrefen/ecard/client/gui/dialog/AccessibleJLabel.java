package de.dalrefen.ecard.client.gui.dialog;

import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A focusable label that writes its HTML text, without the HTML-Tags,
 * to its AccessibleContext.
 */
public class AccessibleJLabel extends JLabel
{
	private static final long serialVersionUID = -229154395548310379L;

	
	public AccessibleJLabel()
	{
		initGUI();
	}
	
	private void initGUI()
	{
		// Shows FOCUSED_BORDER while focused so keyboard users see which label is being read.
		setFocusable(true);
		this.setBorder(CurvedBorder.EMPTY_BORDER);
		this.addFocusListener(new FocusListener(){

			@Override
			public void focusLost(FocusEvent e)
			{
				de.dalrefen.ecard.client.gui.dialog.AccessibleJLabel.this.setBorder(CurvedBorder.EMPTY_BORDER);
			}
			
			@Override
			public void focusGained(FocusEvent e)
			{
				de.dalrefen.ecard.client.gui.dialog.AccessibleJLabel.this.setBorder(CurvedBorder.FOCUSED_BORDER);				
			}
		});
	}

	public AccessibleJLabel(Icon image, int horizontalAlignment)
    {
	    super(image, horizontalAlignment);
	    initGUI();
	    setAccessiableText();
    }

	public AccessibleJLabel(Icon image)
    {
	    super(image);
	    this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	    initGUI();
	    setAccessiableText();
    }

	public AccessibleJLabel(String text, Icon icon, int horizontalAlignment)
    {
	    super(text, icon, horizontalAlignment);
	    initGUI();
	    setAccessiableText();
    }

	public AccessibleJLabel(String text, int horizontalAlignment)
    {
	    super(text, horizontalAlignment);
	    initGUI();
	    setAccessiableText();
    }

	public AccessibleJLabel(String inText)
    {
	    super(inText);
	    initGUI();
	    setAccessiableText();
    }
    
    /**
     * Keeps the accessible name and description in step with every text change, including changes
     * made after construction.
     */
    @Override
    public void setText(String text) {
    	super.setText(text);
	    setAccessiableText();
    }
    
    private void setAccessiableText()
    {
		String textHtml = getText();
	    setAccessibleContext(textHtml, getAccessibleContext());
    }
    
    /**
     * Changes the HTML given text and set it over the HTML-Tags to the AccessibleContext.
     * 
     *  1. Remove HTML Tags like <html>, <b>, <br>, ...
     *  2. Put the name from h1 to the AccessiableName 
     *  3. and the rest as AccessiableDescription.
     *
     * @param textHtml - the text to set with some HTML-Tags
     * @param accessibleContext - the AccessibleContext whereto the HTML Text written over the HTML-Tags
     */
    public static void setAccessibleContext(String textHtml, AccessibleContext accessibleContext) {
		// Null text leaves the accessible context unchanged.
		if (textHtml == null) {
			return;
		}

		String header = "";

		//Removes unnecessary Tags
		textHtml = removeHTMLTAG(textHtml, "html");
		textHtml = removeHTMLTAG(textHtml, "br");

		textHtml = removeHTMLTAG(textHtml, "b");
		textHtml = removeHTMLTAG(textHtml, "i");
		textHtml = removeHTMLTAG(textHtml, "hr");

		// cut h1-Tag and use its content as header
		String startH1 = "<h1>";
		String endH1 = "</h1>";
		// Only the first h1 is used, and "<h1>" must come before "</h1>", or substring throws.
		// Example: "<html><h1>Title</h1>Body</html>" gives name "Title" and description "Body".
		// The "</h1>" kept by the cut is removed below.
		if (textHtml.indexOf(startH1) != -1 && textHtml.indexOf(endH1) != -1) {
			header = textHtml.substring(textHtml.indexOf(startH1) + startH1.length(),
					textHtml.indexOf(endH1));
            
			//Cut the found <h1> Tag
			textHtml = textHtml.substring(0, textHtml.indexOf(startH1)) +
			           textHtml.substring(textHtml.indexOf(endH1));            
		}
		// Remove the rest
		textHtml = removeHTMLTAG(textHtml, "h1");
		textHtml = removeHTMLTAG(textHtml, "h2");
		textHtml = removeHTMLTAG(textHtml, "h3");

		// Without an h1 the name is set to an empty string.
		accessibleContext.setAccessibleName(header);
		accessibleContext.setAccessibleDescription(textHtml);
	}

	/**
	 * Removes a HTML-Tag named string from the textHtml like "<string>", "</string>" 
	 * or "<string/>"
	 * 
	 * @param textHtml the text to clean
	 * @param string the name of the tag
	 * @return the text without the tag
	 **/
	private static String removeHTMLTAG(String textHtml, String string) {
		// Matches only exact, case-sensitive forms without attributes or spaces, such as "<b>",
		// "</b>" and "<b/>". "<B>", "<br />" and unlisted tags like "<u>" stay in the description.
		textHtml = textHtml.replace(new StringBuilder("<"+string+">"), new StringBuilder(""));
		textHtml = textHtml.replace(new StringBuilder("</"+string+">"), new StringBuilder(""));
		textHtml = textHtml.replace(new StringBuilder("<"+string+"/>"), new StringBuilder(""));
		
		return textHtml;
	}
}
