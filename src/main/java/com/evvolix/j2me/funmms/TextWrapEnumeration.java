package com.evvolix.j2me.funmms;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.lcdui.Font;

/**
 * Splits text into pieces no wider than maxWidth, preferring to break at the last space or
 * newline; that character starts the next piece.
 */
final class TextWrapEnumeration implements Enumeration {
	private String text;
	private int cursor;
	private int segmentStart;
	private int length;
	private Font font;
	private int maxWidth;
	public boolean hasMoreElements() {
		// Ends when the cursor has passed the last character.
		if(cursor < length)
			return true;
		else
			return false;
	}
	public Object nextElement() {
		try {
			String tmpStr = text;
			int segStart = segmentStart;
			int breakPos = -1;
			// The piece takes at least the character at cursor, which may be the break that ended
			// the piece before.
			int i = cursor + 1;
			do {
				if(i >= length)
					break;
				if(text.charAt(i) == ' ')
					breakPos = i;
				else
				if(text.charAt(i) == '\n') {
					breakPos = i;
					break;
				}
				// Width is measured from cursor up to and including i.
				if(font.stringWidth(text.substring(cursor, i + 1)) > maxWidth)
					break;
				i++;
			} while(true);
			// With no space or newline after cursor, the piece is cut at i, possibly mid-word;
			// e.g. for "ab cd" where only "ab c" fits, the piece is "ab" and the next piece starts
			// " cd".
			if(i == length)
				cursor = i;
			else
			if(breakPos <= cursor)
				cursor = i;
			else
				cursor = breakPos;
			segmentStart = cursor;
			String segment = tmpStr.substring(segStart, segmentStart);
			return segment;
		} catch(IndexOutOfBoundsException ioe) {
			throw new NoSuchElementException(ioe.getMessage());
		} catch(Exception e) {
			throw new NoSuchElementException(e.getMessage());
		}
	}
	public TextWrapEnumeration(MarkupParser parser, Font fnt, String txt, int width) {
		segmentStart = 0;
		font = fnt;
		text = txt;
		maxWidth = width;
		length = txt.length();
	}
}
