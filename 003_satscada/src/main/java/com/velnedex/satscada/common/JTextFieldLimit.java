/*
 * Caps a Swing text document's length: an insert goes through only when the whole string fits, so
 * text past the limit is dropped entirely, not cut.
 */
package com.velnedex.satscada.common;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field document that refuses text past the limit.
 */
public class JTextFieldLimit extends PlainDocument {

	private final int limit;

	public JTextFieldLimit(int limit) {
		this.limit = limit;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str != null && getLength() + str.length() <= limit)
			super.insertString(offs, str, a);
	}
}
