package de.dalrefen.ecard.client.gui.dialog;

import javax.swing.JTextArea;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Document for one four-character block of a licence key. Overflow is handed to the next text
 * area, and focus goes back to the previous one.
 */
public class LicenceDocument extends PlainDocument implements Document {

	private static final long serialVersionUID = 1L;

	private JTextArea prevTextArea;

	private JTextArea nextTextArea;

	/**
	 * @param prevTextArea Previous text field which receives focus when text is
	 *                     removed at this field's start position
	 * @param nextTextArea Next text field which receives focus on tab or when this
	 *                     field is full
	 */
	public LicenceDocument(JTextArea prevTextArea, JTextArea nextTextArea) {
		super();
		this.prevTextArea = prevTextArea;
		this.nextTextArea = nextTextArea;
	}

	/**
	 *
	 * @param content document content
	 */
	public LicenceDocument(AbstractDocument.Content content) {
		// With this constructor there are no neighbours, so focus never moves to another area.
		super(content);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.text.PlainDocument#insertString(int, java.lang.String,
	 * javax.swing.text.AttributeSet)
	 */
	@Override
	public void insertString(int i, String string, AttributeSet attri) throws BadLocationException {
		// limitize length of text fields
		// prevents user from overwriting a character
		if (getLength() > i) {
			// Text, including pasted text, is accepted only at the end of the field.
			return;
		}
		StringBuilder strBuilder = new StringBuilder(string);
		int offset = i;
		// Example: pasting "ABCD-EFGH" into an empty field keeps "ABCD" and inserts "-EFGH" at
		// offset 0 of the next field. That field's own document drops the hyphen and keeps "EFGH".
		// If the next field is not empty, the rule above drops the whole remainder. In the last
		// field, characters beyond four are lost.
		while (strBuilder.length() > 0) {
			// On entry this catches a field that is already full.
			if (offset == 4) {
				if (nextTextArea != null) {
					// next area receives focus and stores all remaining characters
					nextTextArea.requestFocus();
					nextTextArea.insert(strBuilder.toString(), 0);
				}
				return;
			}
			char[] buffer = new char[1];
			strBuilder.getChars(0, 1, buffer, 0); // get removed characters going to the buffer
			// cut removed characters from string builder
			strBuilder.deleteCharAt(0);
			// hyphens are skipped
			if (buffer[0] == '-') {
				continue;
			}
			if (buffer[0] == '\t') {
				// next area receives focus and stores all remaining characters
				if (nextTextArea != null) {
					nextTextArea.requestFocus();
					nextTextArea.insert(strBuilder.toString(), 0);
				}
				return;
			}
			super.insertString(offset++, "" + buffer[0], attri);
			// Checked right after the fourth character, so focus moves on as soon as the field
			// fills, even when nothing remains.
			if (offset == 4) {
				if (nextTextArea != null) {
					// next area receives focus and stores all remaining characters
					nextTextArea.requestFocus();
					nextTextArea.insert(strBuilder.toString(), 0);
				}
				return;
			}
		}
	}

	@Override
	protected void removeUpdate(DefaultDocumentEvent chng) {
		super.removeUpdate(chng);
		// Offset == 0 focuses the previous field
		if (chng.getOffset() == 0) {
			if (prevTextArea != null) {
				prevTextArea.requestFocus();
			}
		}
	}
}
