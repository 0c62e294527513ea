/*
 * Timer task that animates a TextBubbleItem according to a fixed action code. Code 1 switches the
 * font between bold and plain. Code 2 picks a random colour with its complement for the text, then
 * steps to the next text segment. Code 3 only steps the segment. Any other code changes nothing,
 * and every run ends by refreshing the item. All state is read and written through static
 * accessors on TextBubbleItem.
 */
package com.evvolix.j2me.funmms;

import java.util.TimerTask;

import javax.microedition.lcdui.Font;

final class AnimationTask extends TimerTask {
	public final void run() {
		switch(action) {
			case 1:
				// Face and size are read before the font is replaced, so the new font differs only
				// in style.
				final int face = TextBubbleItem.getFont(owner).getFace();
				final int size = TextBubbleItem.getFont(owner).getSize();
				TextBubbleItem.clearStartDelay(owner, 0L);
				TextBubbleItem.setPeriod(owner, 500L);
				if(TextBubbleItem.getFont(owner).isBold()) {
					// Face and size are kept.
					TextBubbleItem.setFont(owner, Font.getFont(face, Font.STYLE_PLAIN, size));
				} else {
					TextBubbleItem.setFont(owner, Font.getFont(face, Font.STYLE_BOLD, size));
				}
				break;
			case 2:
				// Each channel is 0 to 255 and the text uses its complement, so a red of 200 gives
				// a text red of 55.
				TextBubbleItem.setRed(owner, TextBubbleItem.getRandom(owner).nextInt(256));
				TextBubbleItem.setTextRed(owner, 255 - TextBubbleItem.getRed(owner));
				TextBubbleItem.setGreen(owner, TextBubbleItem.getRandom(owner).nextInt(256));
				TextBubbleItem.setTextGreen(owner, 255 - TextBubbleItem.getGreen(owner));
				TextBubbleItem.setBlue(owner, TextBubbleItem.getRandom(owner).nextInt(256));
				TextBubbleItem.setTextBlue(owner, 255 - TextBubbleItem.getBlue(owner));
				// falls through: a colour change also moves to the next segment
			case 3:
				TextBubbleItem.nextCounter(owner);
				// The counter wraps to the first segment. With 3 segments a counter of 2 steps to
				// 3, which resets to 0.
				if(TextBubbleItem.getCounter(owner) >= TextBubbleItem.getSegments(owner).size())
					TextBubbleItem.resetCounter(owner, 0);
				TextBubbleItem.setFirstSegment(owner, (String)TextBubbleItem.getSegments(owner).elementAt(TextBubbleItem.getCounter(owner)));
				break;
		}
		// Runs for every action code, including unknown ones, so each tick redraws the item.
		TextBubbleItem.refresh(owner);
	}
	private final TextBubbleItem owner;
	private int action;
	AnimationTask(TextBubbleItem owner, int action) {
		this.owner = owner;
		this.action = action;
	}
}
