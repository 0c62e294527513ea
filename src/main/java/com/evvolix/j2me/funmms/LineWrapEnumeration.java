package com.evvolix.j2me.funmms;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.lcdui.Font;

        /**
     * An Enumeration class for get substrings of <code>String text</code> that
     * will fit on lines of width <code>width</code>.
     */
    final class LineWrapEnumeration implements Enumeration {

        private String text;

        private Font font;

        private int segmentStart = 0;

        private int lineStart;

        private int maxWidth;

        private int textLength;

        public LineWrapEnumeration(MessageBubbleImage bubble,Font font, String text, int width) {
            this.font = font;
            this.text = text;
            this.maxWidth = width;
            textLength = text.length();
        }

        /**
         * Empty text yields no lines.
         */
        public final boolean hasMoreElements() {
            if (lineStart < textLength) {
                return true;
            } else {
                return false;
            }
            
        }

        /**
         * Scans on from the character after lineStart while the prefix lineStart..i still fits
         * maxWidth. It remembers the last space and stops early at '\n' or '\r'. The break
         * character is not consumed; the next line starts at it, and takes it as its first.
         */
        public final Object nextElement() {
            try {
            String temp = text;
            int lastBreak = -1;
            int start = segmentStart;
            int i = lineStart + 1;
            while ((i < textLength)
                    && (font.stringWidth(text.substring(lineStart, i))
                    <= maxWidth)) {

                if (text.charAt(i) == ' ') {

                    lastBreak = i;
                } else if (text.charAt(i) == '\n') {

                    lastBreak = i;
                    break;
                } else if (text.charAt(i) == '\r') {

                    lastBreak = i;
                    break;
                }
                i++;
            }
            if (i == textLength) {

                lineStart = i;
            } else if (lastBreak <= lineStart) {

                lineStart = i;
            } else {

                lineStart = lastBreak;
            }
            segmentStart = lineStart;
            return temp.substring(start, segmentStart);
            } catch (IndexOutOfBoundsException e) {
            
                // Every failure is reported as NoSuchElementException, the one exception the
                // Enumeration contract allows here.
                throw new NoSuchElementException(e.getMessage());
            } catch (Exception e) {
            
                throw new NoSuchElementException(e.getMessage());
            }
        }
    }
