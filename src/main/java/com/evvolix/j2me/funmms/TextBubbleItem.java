/*
 * A custom form item that draws one chat message as a coloured rounded bubble. The constructor
 * splits the message into a 20-character header and a body. parseHeader decodes the font, style,
 * bubble and text colours, and effect type from the header, and the bubble height is estimated
 * from the body's pixel width. paint draws either a translucent fill or a shaded bubble with a top
 * gloss, then draws the wrapped text with a black shadow, or only the first word for effect 3.
 * Effects other than 0 and 4 start a Timer with an AnimationTask on the first paint.
 * Package-visible static accessors read and change the fields from outside the instance.
 */
package com.evvolix.j2me.funmms;

import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBubbleItem extends CustomItem {

	private FunSMS midlet;
	
	/**
	 * Words of the body, produced by splitWords.
	 */
	private Vector segments;

	private Font font;

	private String header;

	private int fontFace;

	private int fontSize;

	private int fontStyle;

	private int strokeStyle;

	private int red;

	private int green;

	private int blue;

	private int textRed;

	private int textGreen;

	private int textBlue;

	private String text;

	private int width;

	private int height;

	private int lineCount;

	private Font defaultFont;

	private int textX;

	private int textY;

	private TextWrapEnumeration lineIterator;

	private int effectType;

	/**
	 * Delay and period, in milliseconds, for the animation timer; paint chooses them by effect
	 * type.
	 */
	private long startDelay;

	private long period;

	private int counter;

	/**
	 * Becomes true once a timer is started, so later paints do not schedule another one.
	 */
	private boolean animating;

	private Timer timer;

	private Random random;

	private String firstSegment;

	/**
	 * Buffer of w*h identical ARGB values used for the translucent fill.
	 */
	private int[] pixels;

	private int argb;

	private int alpha;

	private String currentLine;
	
	private final MarkupParser parser;

	public TextBubbleItem(final MarkupParser parser, final String chatmsg, final FunSMS midlet, final ChatSession chatSession, final int extraRows) {
		super(null);
		this.parser = parser;
		
		// These defaults are overridden by parseHeader, and width is overridden by the chat
		// session's width.
		fontFace = 1;
		fontSize = 1;
		fontStyle = 1;
		strokeStyle = Graphics.DOTTED;
		red = 255;
		green = 255;
		blue = 255;
		textRed = 0;
		textGreen = 0;
		textBlue = 0;
		width = 10;
		height = 10;
		lineCount = 1;
		textX = 0;
		textY = 0;
		effectType = 0;
		startDelay = 0;
		period = 0;
		animating = false;
		alpha = 255;
		currentLine = null;
		this.midlet = midlet;
		width = chatSession.getWidth();
		animating = false;
		timer = null;
		random = new Random();
		// For messages shorter than 20 characters, substring throws and header stays null.
		// parseHeader catches each resulting failure and keeps the defaults, and text becomes "".
		try {
			header = chatmsg.substring(0, 20);
		} catch (Exception ex) {
		}
		try {
			text = chatmsg.substring(20, chatmsg.length());
		} catch (Exception ex) {
			text = "";
		}
		parseHeader(header);
		argb = 0xffff0000;
		// With an empty body, font, segments and firstSegment stay null and height stays 10.
		if (text.length() >= 1) {
			splitWords(text);
			firstSegment = (String) segments.elementAt(0);
			int extraLines = 1;
			font = Font.getFont(fontFace,
					fontStyle, fontSize);
			final int lineHeight = font.getHeight();
			// The whole body's pixel width is divided by the usable width, rounding up. With width
			// 124 (usable 120) and a 250 px body, 250/120 is 2 with remainder 10, so extraLines is
			// 3.
			if (font.stringWidth(text) > width - 4) {
				extraLines = font.stringWidth(text)
						/ (width - 4);
				if (font.stringWidth(text) % (width - 4) != 0) {
					extraLines++;
				}
			}
			// lineCount starts at 1, so it ends one above extraLines. In the example it becomes 4.
			lineCount += extraLines;
			int baseHeight;
			height = baseHeight = lineHeight * lineCount + 4;
			// Final height is lineHeight*lineCount + 4, plus 10, plus 15 per extra row. With 15 px
			// lines and no extra rows, 4 lines give 64 + 10 = 74.
			height = baseHeight + 10 + extraRows * 15;
		}
	}

	private void splitWords(final String s) {
		// The appended " o" makes sure the last real word is followed by a space and gets stored.
		// The trailing "o" never reaches a space, so it is dropped. "hi there" yields
		// ["hi","there"]. Repeated spaces yield empty strings, so "a  b" gives ["a","","b"].
		final String padded = s + " o";
		boolean foundSpace = false;
		segments = new Vector();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i <= padded.length() - 1; i++) {
			if (padded.charAt(i) != ' ') {
				buffer.append(padded.charAt(i));
			} else {
				segments.addElement(new String(buffer));
				buffer = new StringBuffer();
				foundSpace = true;
			}
		}

		if (!foundSpace)
			segments.addElement(new String(buffer));
	}

	public final int getMinContentHeight() {
		return height;
	}

	public final int getMinContentWidth() {
		return width;
	}

	/**
	 * The offered width and height are ignored; the size is fixed by the constructor's estimate
	 * and the chat session width.
	 */
	public final int getPrefContentHeight(final int w) {
		return getMinContentHeight();
	}

	public final int getPrefContentWidth(final int h) {
		return getMinContentWidth();
	}

	public final void paint(final Graphics g, final int w, final int h) {
		g.setStrokeStyle(Graphics.SOLID);
		g.setColor(0, 0, 0);
		// The translucent fill needs more than two alpha levels; otherwise effect 4 falls back to
		// the opaque bubble.
		if (midlet.display.numAlphaLevels() > 2
				&& effectType == 4) {
			alpha = 100;
			// Alpha 100 goes in the top byte. A red bubble (255,0,0) gives 0x64FF0000, and drawRGB
			// blends it because processAlpha is true.
			argb = alpha << 24 | red << 16 | green << 8 | blue;
			pixels = new int[w * h];
			for (int k = 0; k <= w * h - 1; k++)
				pixels[k] = argb;

			g.drawRGB(pixels, 0, w, 0, 0, w, h, true);
		} else {
			g.setColor(red, green, blue);
			final int baseColor = g.getColor();
			final int darken = 120;
			// The outline colour is each channel minus 120, floored at 0. For example,
			// (200,150,50) becomes (80,30,0), filled as the full rounded rectangle behind the
			// bubble.
			g.setColor(Math.max(0, (baseColor >> 16 & 0xff) - darken) << 16
					& 0xff0000
					| Math.max(0, (baseColor >> 8 & 0xff) - darken) << 8 & 0xff00
					| Math.max(0, (baseColor & 0xff) - darken) & 0xff);
			g.fillRoundRect(0, 0, w, h, 8, 8);
			int bottomInset = 1;
			// Nine passes, with levels 80 down to 40, each one pixel shorter than the last. Later
			// passes cover the earlier ones except one bottom row each, so the body ends at +40
			// with a brighter rim at the bottom that reaches +80 on the lowest row.
			for (int level = 80; level >= 40; level -= 5) {
				g.setColor(shade(baseColor, level));
				g.fillRoundRect(1, 1, w, h - bottomInset, 8, 8);
				bottomInset++;
			}

			// glossy highlight strip along the top edge
			int glossLevel = 80;
			// The strips shrink from 10 to 1 pixels while brightening from +80 to +170. The
			// topmost rows end up brightest, and the highlight fades downward.
			for (int glossHeight = 10; glossHeight >= 1; glossHeight--) {
				g.setColor(shade(baseColor, glossLevel));
				g.fillRoundRect(4, 2, w - 8, glossHeight, 8, 8);
				glossLevel += 10;
			}

		}
		g.setColor(textRed, textGreen, textBlue);
		g.setFont(font);
		g.setStrokeStyle(strokeStyle);
		if (effectType == 0 || effectType == 1
				|| effectType == 2 || effectType == 4) {
			textX = 4;
			textY = 8;
			// The wrap width w-8 leaves a 4-pixel margin on each side, matching textX.
			lineIterator = new TextWrapEnumeration(parser, font,
					text, w - 8);
			while (lineIterator.hasMoreElements()) {
				currentLine = lineIterator.nextElement().toString();
				final int textColor = g.getColor();
				g.setColor(0, 0, 0);
				// Each line is drawn in black one pixel lower first, as a shadow.
				g.drawString(currentLine, textX, textY + 1, Graphics.TOP | Graphics.LEFT);
				g.setColor(textColor);
				g.drawString(currentLine, textX, textY, Graphics.TOP | Graphics.LEFT);
				textY += font.getHeight();
				// Only the stored height grows when text runs past the estimate; the h of this
				// paint is unchanged.
				if (textY > height)
					height += font.getHeight();
			}

		} else if (effectType == 3) {
			final int textColor = g.getColor();
			g.setColor(0, 0, 0);
			// Effect 3 shows only firstSegment, centred.
			g.drawString(firstSegment, w / 2, h / 2 + 1, Graphics.BOTTOM | Graphics.HCENTER);
			g.setColor(textColor);
			g.drawString(firstSegment, w / 2, h / 2, Graphics.BOTTOM | Graphics.HCENTER);
		}
		// Any effect type other than 0 and 4, including unknown values that reach the default case
		// (500 ms), starts one repeating timer per item.
		if (effectType != 0 && effectType != 4) {
			if (!animating) {
				switch (effectType) {
				case 0:
				default:
					startDelay = 0L;
					period = 500L;
					break;

				case 1:
					startDelay = 0L;
					period = 500L;
					break;

				case 2:
					startDelay = 2000L;
					period = 3000L;
					break;

				case 3:
					startDelay = 1000L;
					period = 1000L;
					break;
				}
				final int type = effectType;
				final AnimationTask animationtask = new AnimationTask(this, type);
				timer = new Timer();
				animating = true;
				timer.schedule(animationtask, startDelay,
						period);
			}
		}
	}

	public final void showNotify() {
		repaint();
	}

	private static int shade(final int color, final int amount) {
		// Adds amount to each channel, capped at 255. For (200,150,50) plus 80 this gives
		// (255,230,130).
		return Math.min(255, (color >> 16 & 0xff) + amount) << 16
				& 0xff0000
				| Math.min(255, (color >> 8 & 0xff) + amount) << 8 & 0xff00
				| Math.min(255, (color & 0xff) + amount) & 0xff;
	}

	public final void hideNotify() {
	}

	/**
	 * Returns false, so the item keeps no internal focus position. It only repaints on each
	 * traversal.
	 */
	public final boolean traverse(final int dir, final int viewportWidth, final int viewportHeight,
			final int visRect[]) {
		repaint();
		return false;
	}

	public final void traverseOut() {
		repaint();
	}

	// Header layout: font code (0-3), style code (3-6),
	// bubble and text colours as hex RGB (6-18), effect type (18-20)
	private int parseHeader(final String s) {
		int fontCode = 0;
		int styleCode = 0;
		String colors = " ";
		try {
			// Three decimal digits select the face and size. For example, "194" gives monospace
			// medium.
			fontCode = Integer.valueOf(s.substring(0, 3));
		} catch (Exception ex) {
		}
		// An unknown or unparsable code falls back to the default font.
		switch (fontCode) {
		case 161:
			fontFace = Font.FACE_SYSTEM;
			fontSize = Font.SIZE_LARGE;
			break;

		case 164:
			fontFace = Font.FACE_SYSTEM;
			fontSize = Font.SIZE_SMALL;
			break;

		case 162:
			fontFace = Font.FACE_SYSTEM;
			fontSize = Font.SIZE_MEDIUM;
			break;

		case 193:
			fontFace = Font.FACE_MONOSPACE;
			fontSize = Font.SIZE_LARGE;
			break;

		case 194:
			fontFace = Font.FACE_MONOSPACE;
			fontSize = Font.SIZE_MEDIUM;
			break;

		case 196:
			fontFace = Font.FACE_MONOSPACE;
			fontSize = Font.SIZE_SMALL;
			break;

		case 145:
			fontFace = Font.FACE_PROPORTIONAL;
			fontSize = Font.SIZE_LARGE;
			break;

		case 148:
			fontFace = Font.FACE_PROPORTIONAL;
			fontSize = Font.SIZE_SMALL;
			break;

		case 146:
			fontFace = Font.FACE_PROPORTIONAL;
			fontSize = Font.SIZE_MEDIUM;
			break;

		// These codes get the same default-font result as any unknown code.
		case 140:
		case 137:
		case 138:
			defaultFont = Font.getDefaultFont();
			fontFace = defaultFont.getFace();
			fontSize = defaultFont.getSize();
			break;

		default:
			defaultFont = Font.getDefaultFont();
			fontFace = defaultFont.getFace();
			fontSize = defaultFont.getSize();
			break;
		}
		try {
			styleCode = Integer.valueOf(s.substring(3, 6));
		} catch (Exception ex) {
		}
		// Unmatched style codes give plain text with a solid stroke.
		switch (styleCode) {
		default:
			fontStyle = Font.STYLE_PLAIN;
			strokeStyle = Graphics.SOLID;
			break;

		case 129:
			fontStyle = Font.STYLE_PLAIN;
			strokeStyle = Graphics.SOLID;
			break;

		case 136:
			fontStyle = Font.STYLE_BOLD;
			strokeStyle = Graphics.DOTTED;
			break;

		case 137:
			fontStyle = Font.STYLE_BOLD;
			strokeStyle = Graphics.SOLID;
			break;

		case 132:
			fontStyle = Font.STYLE_ITALIC;
			strokeStyle = Graphics.DOTTED;
			break;

		case 133:
			fontStyle = Font.STYLE_ITALIC;
			strokeStyle = Graphics.SOLID;
			break;

		case 130:
			fontStyle = Font.STYLE_UNDERLINED;
			strokeStyle = Graphics.DOTTED;
			break;

		case 131:
			fontStyle = Font.STYLE_UNDERLINED;
			strokeStyle = Graphics.SOLID;
			break;
		}

		try {
			colors = s.substring(6, 18);
		} catch (Exception ex) {
		}
		try {
			// Six two-digit hex pairs are parsed. If any pair fails, all six reset to a white
			// bubble with black text, including pairs already parsed. "FF0000000000" gives a red
			// bubble with black text.
			red = Integer.valueOf(colors.substring(0, 2), 16);
			green = Integer.valueOf(colors.substring(2, 4), 16);
			blue = Integer.valueOf(colors.substring(4, 6), 16);
			textRed = Integer.valueOf(colors.substring(6, 8), 16);
			textGreen = Integer.valueOf(colors.substring(8, 10), 16);
			textBlue = Integer.valueOf(colors.substring(10, 12), 16);
		} catch (Exception ex) {
			red = 255;
			green = 255;
			blue = 255;
			textRed = 0;
			textGreen = 0;
			textBlue = 0;
		}

		// effects; a missing or unparsable code leaves effect 0
		try {
			// The two characters are read as decimal, so "03" selects effect 3.
			effectType = Integer.valueOf(s.substring(18, 20));
		} catch (Exception ex) {
		}

		return 1;
	}

	static Font getFont(final TextBubbleItem item) {
		return item.font;
	}

	/**
	 * Ignores value and always clears the delay to 0.
	 */
	static long clearStartDelay(final TextBubbleItem item, final long value) {
		item.startDelay = 0L;
		return 0L;
	}

	static long setPeriod(final TextBubbleItem item, final long value) {
		item.period = value;
		return value;
	}

	static Font setFont(final TextBubbleItem item, final Font font) {
		item.font = font;
		return font;
	}

	static int setRed(final TextBubbleItem item, final int value) {
		item.red = value;
		return value;
	}

	static Random getRandom(final TextBubbleItem item) {
		return item.random;
	}

	static int setTextRed(final TextBubbleItem item, final int value) {
		item.textRed = value;
		return value;
	}

	static int getRed(final TextBubbleItem item) {
		return item.red;
	}

	static int setGreen(final TextBubbleItem item, final int value) {
		item.green = value;
		return value;
	}

	static int setTextGreen(final TextBubbleItem item, final int value) {
		item.textGreen = value;
		return value;
	}

	static int getGreen(final TextBubbleItem item) {
		return item.green;
	}

	static int setBlue(final TextBubbleItem item, final int value) {
		item.blue = value;
		return value;
	}

	static int setTextBlue(final TextBubbleItem item, final int value) {
		item.textBlue = value;
		return value;
	}

	static int getBlue(final TextBubbleItem item) {
		return item.blue;
	}

	/**
	 * Returns the counter's value before incrementing it.
	 */
	static int nextCounter(final TextBubbleItem item) {
		return item.counter++;
	}

	static int getCounter(final TextBubbleItem item) {
		return item.counter;
	}

	static Vector getSegments(final TextBubbleItem item) {
		return item.segments;
	}

	/**
	 * Ignores value and always resets the counter to 0.
	 */
	static int resetCounter(final TextBubbleItem item, final int value) {
		item.counter = 0;
		return 0;
	}

	static String setFirstSegment(final TextBubbleItem item, final String value) {
		item.firstSegment = value;
		return value;
	}

	/**
	 * repaint is protected in CustomItem, so this static helper inside the class lets other
	 * classes trigger a redraw.
	 */
	static void refresh(final TextBubbleItem item) {
		item.repaint();
	}
}
