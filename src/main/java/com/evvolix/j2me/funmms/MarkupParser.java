package com.evvolix.j2me.funmms;

/**
 * Builds the bubble items for one "*b" body: a 20-character style header followed by the text.
 * It is the only creator of TextBubbleItem. Has no state; the constructor ignores its arguments.
 */
final class MarkupParser {

    MarkupParser(String body, ChatSession chatSession) {
    }

    /**
     * One bubble for the whole body. Every newline in the text asks the bubble for one extra row,
     * since the width estimate in TextBubbleItem only counts wrapped lines.
     */
    final TextBubbleItem[] createBubbles(String body, FunSMS funSms, ChatSession chatSession) {
        int extraRows = 0;
        for (int i = 20; i < body.length(); i++) {
            if (body.charAt(i) == '\n') {
                extraRows++;
            }
        }
        TextBubbleItem[] bubbles = new TextBubbleItem[1];
        bubbles[0] = new TextBubbleItem(this, body, funSms, chatSession, extraRows);
        return bubbles;
    }
}
