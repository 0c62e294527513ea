/*
 * Empty class whose constructor takes a MessageBubbleImage and keeps nothing.
 */
package com.evvolix.j2me.funmms;

final class Placeholder {
	Placeholder(MessageBubbleImage messagebubbleimage) {
	}
}
