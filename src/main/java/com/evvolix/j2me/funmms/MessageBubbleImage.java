package com.evvolix.j2me.funmms;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Creates a MessageBubble that contains text, an optional title and an optional icon.
 * <br>
 * The body text starts with a 20 character header that specifies text formatting
 * in the following format:
 * <br>
 * <br>aaabbbccccccddddddee
 * <br>
 * <br>
 * <br> a = 3 digit font face and size code
 * <br> b = 3 digit font style code
 * <br> c = 6 hex digit background RGB color
 * <br> d = 6 hex digit text RGB color
 * <br> e = 2 digit effect mode
 */
public final class MessageBubbleImage {
    private FunSMS funSms;
    private Vector lines;         //used to store each word of the body text
    private Font bodyFont = Font.getDefaultFont();        //font for our body text
    private Font titleFont = Font.getDefaultFont();       //font for our title text
    /**
     * As an example, the header 162129FFFFFF00000004 gives the system medium font, plain text with
     * a solid stroke, a white background, black text and effect mode 4. headerText stays null when
     * the body text is shorter than 20 characters.
     */
    private String headerText;    /* the string containing the header portion of
                                   * the message bubble */
    private int fontFace = 1;     //font face used to render the text in the MessageBubble
    private int fontSize = 1;     //font size used to render the text in the MessageBubble
    private int fontStyle = 1;    //font style used to render the text in the MessageBubble
    private int strokeStyle = Graphics.DOTTED; //stroke style for the MessageBubble
    private int fillRed = 255;           //background color of the MessageBubble
    private int fillGreen = 255;         //background color of the MessageBubble
    private int fillBlue = 255;          //background color of the MessageBubble
    private int textRed = 0;             //text color
    private int textGreen = 0;           //text color
    private int textBlue = 0;            //text color
    private String bodyText;             //text to display inside the body of the MessageBubble
    private int bubbleWidth = 10;        //width of the MessageBubble
    private int bubbleHeight = 10;       //height of the MessageBubble
    private int lineCount = 1;           //number of lines to be wrapped
    private Font defaultFont;            //the default font
    private int textX = 0;               //x position to draw text
    private int textY = 0;               //y position to draw text
    private LineWrapEnumeration textLines; //iterator used for wrapping lines
    private int effectMode = 0;          /* value of 4 = translucent background
                                          * where the display supports alpha
                                          */
    private int pixels[];
    /**
     * Only used in the translucent path, where drawBubble rebuilds it from alpha and the fill
     * colour; the 0xFFFF0000 set in the constructor is overwritten there.
     */
    private int fillArgb;
    private int alpha = 255;
    private Image canvasImage;
    private Graphics canvasGraphics;
    private Image resultImage;
    private Image icon;                  //icon image to be displayed the MessageBubble
    private String titleText = null;     //text of the title for the MessageBubble
    private int titleHeight = 0;         //height of the title text

    /**
     *
     * @param icon icon or avatar to be displayed on the message bubble
     * @param titleText text to be displayed on the title of the bubble
     * @param bodyText header followed by the text to be displayed on the body of the bubble
     * @param funSms Reference to the top level calling midlet, FunSMS. This is used to query the display.
     * @param logScreen Reference to the displayable that is inserting the message bubble; its width
     * sets the width of the bubble
     */
    public MessageBubbleImage(Image icon, String titleText, String bodyText, FunSMS funSms, ChatSession logScreen) {

        this.funSms = funSms;
        // The bubble always takes the full width of logScreen; its height is computed below.
        bubbleWidth = logScreen.getWidth();

        this.icon = icon;
        this.titleText = titleText;

        //strip off any newline or return characters in the body text
        String altBodyText = normalizeNewlines(bodyText);
        String styleBodyText = "";  //for storing the text portion of the MessageBubbleImage

        //extract the body text and the header text from the body text

        String stripped = altBodyText;
        new Placeholder(this);

        // If the text is shorter than 20 characters, headerText stays null and the body becomes
        // empty, because the second substring also throws. Text of exactly 20 characters gives an
        // empty body.
        try {
            headerText = stripped.substring(0, 20);
        } catch (Exception e) {
        }

        try {
            styleBodyText = stripped.substring(20, stripped.length());
        } catch (Exception e) {
        }

        this.bodyText = styleBodyText;

         //now we've extracted the header portion of the MessageBubbleImage if it exists
        parseStyle(headerText);

        //calculate the height of the MessageBubbleImage
        fillArgb = 0xFFFF0000;
        // An empty body skips the line count, so bubbleHeight keeps its initial 10 before the icon
        // and title are added.
        if (this.bodyText.length() >= 1) {
            splitWords(this.bodyText);

            bodyFont = Font.getFont(fontFace, fontStyle, fontSize);

            int fontHeight = bodyFont.getHeight();  //get the height of the current font in pixels

            //factor in extra space for wrapped lines
            if (bodyFont.stringWidth(this.bodyText) > bubbleWidth -10) {
                // Worked example: text 350 px wide in a 170 px bubble gives 350 / 160 = 2 extra
                // lines, and the remainder of 30 adds one more. lineCount goes from 1 to 4, and
                // bubbleHeight becomes 4 * fontHeight + 4. Text that fits still gets lineCount 2,
                // which leaves one spare line.
                lineCount += bodyFont.stringWidth(this.bodyText) / (bubbleWidth-10);
                if (bodyFont.stringWidth(this.bodyText) % (bubbleWidth-10) != 0) ++lineCount;
            } else {
                ++lineCount;
            }

            bubbleHeight = fontHeight * lineCount + 4;     //a little bit of margin at the bottom
            //give enough space to display the avatar if it exists
        } //--check if text exists

        if (icon != null) {
            bubbleHeight += icon.getHeight();
        }

        //calculate the space needed for the title
        if (titleText != null) {
            //create a bold font for the text
            titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            titleHeight = titleFont.getHeight();
            bubbleHeight += titleHeight;
        }

        int imageWidth = bubbleWidth;
        // The 40 extra rows cover the fixed offsets that drawBubble adds and bubbleHeight does not
        // count: the title at y 14, the icon at 20 + titleHeight, and the text 30 below the top of
        // the icon area.
        int imageHeight = bubbleHeight + 40;

        // A mutable image is needed for drawing; Image.createImage(canvasImage) below makes the
        // immutable copy that getImage returns.
        canvasImage = Image.createImage(imageWidth, imageHeight);
        canvasGraphics = canvasImage.getGraphics();

        //now actually begin rendering our MessageBubbleImage
        drawBubble(canvasGraphics, imageWidth, imageHeight);

        //wrap things up
        try {
            // If the copy fails, resultImage stays null and getImage returns null.
            resultImage = Image.createImage(canvasImage);
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
    }


    /**
     *
     * @param text text to process
     * @return String text string with newlines and return characters stripped out
     * and replaced with whitespace
     */
    private static String normalizeNewlines(String text) {
        String newText = text;
        //nuke any \n characters first
        int index = 0;
        // Each pass replaces one '\n' (and later one '\r') with a space, so the length never
        // changes; "a\r\nb" becomes "a  b" with two spaces. text must not be null, because indexOf
        // is called on it.
        while (index != -1) {
            if ((index = newText.indexOf("\n")) != -1) {
                //create a new buffer
                StringBuffer altBuffer = new StringBuffer(newText);
                altBuffer.setCharAt(index, ' ');
                newText = new String(altBuffer);
            }
        }

        //nuke any \r characters next
        index = 0;
        while (index != -1) {
            if ((index = newText.indexOf("\r")) != -1) {
                StringBuffer altBuffer = new StringBuffer(newText);
                altBuffer.setCharAt(index, ' ');
                newText = new String(altBuffer);

            }
        }
        return newText;
    }

    /**
     * Splits a string by space characters and stores each word in lines
     * @param phrase
     */
    private void splitWords(String phrase) {
        //the second o is a dummy character is used to force the appending
        //of the last buffer
        String holder = phrase + " o";
        // The appended " o" makes sure the last real word is followed by a space and gets added,
        // while the trailing o stays in the buffer. For example, "hi there" yields "hi" and
        // "there". Repeated spaces add empty strings.
        boolean whiteSpaceFound = false;
        lines = new Vector();
        StringBuffer buffer = new StringBuffer(); //a temp buffer to hold our phrases
        for (int m = 0; m <= holder.length() - 1; m++) {
            if (holder.charAt(m) != ' ')
            {
                buffer.append(holder.charAt(m));
            } else {
                lines.addElement(new String(buffer));
                buffer = new StringBuffer();                  //Reinitialize the buffer
                whiteSpaceFound = true;
            }
        }

        if (!whiteSpaceFound) {
            lines.addElement(new String(buffer));
        }
        return;
    }


    /**
     * Draws a message bubble
     *
     * @param messerGraphics
     * @param imageWidth
     * @param imageHeight
     */
    private void drawBubble(Graphics messerGraphics, int imageWidth, int imageHeight) {
        messerGraphics.setStrokeStyle(Graphics.SOLID);
        messerGraphics.setColor(0, 0, 0);         //start with black


        //translucent fill when the display supports alpha and effect mode 4 is set
        if (funSms.display.numAlphaLevels() > 2 && effectMode == 4) {

            // numAlphaLevels() above 2 means the display can do more than fully opaque and fully
            // transparent. An alpha of 100 out of 255 over the fill colour turns white into
            // 0x64FFFFFF.
            alpha = 100;
            fillArgb = (alpha << 24) | (fillRed << 16) | (fillGreen << 8) | fillBlue;
            // One ARGB value per pixel, width * height ints. drawRGB with processAlpha true blends
            // them onto the image.
            pixels = new int[imageWidth * imageHeight];

            for (int i = 0; i <= imageWidth * imageHeight - 1; ++i) {
                pixels[i] = fillArgb;
            }

            //this draws the pixels
            messerGraphics.drawRGB(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight, true);
            messerGraphics.setColor(textRed, textGreen, textBlue);
            messerGraphics.setFont(bodyFont);
            messerGraphics.setStrokeStyle(strokeStyle);
        } else {
            //draw a cool gradient background!
            messerGraphics.setColor(fillRed, fillGreen, fillBlue);
            // The fill colour is read back as 0xRRGGBB and serves as the base for the shades
            // below.
            int i = messerGraphics.getColor();
            int step = 120;

            // The base is the fill darkened by 120 per channel and clamped at 0. White gives
            // 0x878787, and 0x800000 gives 0x080000.
            messerGraphics.setColor(
                    ((Math.max(0, (i >> 16 & 0xFF) - step) << 16) & 0x00ff0000) |
                    ((Math.max(0, (i >> 8 & 0xFF) - step) << 8) & 0x0000ff00) |
                    (Math.max(0, (i & 0xFF) - step)) & 0x000000ff);
            messerGraphics.fillRect(0, 0, imageWidth, imageHeight);

            // Nine overlapping rects use offsets 80 down to 40, each one row shorter than the
            // last. Only row 0 and column 0 keep the dark base, and the bottom 8 rows show offsets
            // 45 to 80, getting lighter downward.
            for (int offset = 80, h = 1; offset >= 40; offset -= 5) {
                messerGraphics.setColor(brighten(i, offset));
                messerGraphics.fillRect(1, 1, imageWidth, imageHeight - h++);
            }

            //easy lighting effect
            for (int offset = 80, h = 10; h >= 1; --h, offset += 10) {
                messerGraphics.setColor(brighten(i, offset));
                messerGraphics.fillRect(4, 2, imageWidth - 8, h);
            }

            messerGraphics.setColor(textRed, textGreen, textBlue);
            messerGraphics.setStrokeStyle(strokeStyle);
        }

        //draw the title text
        messerGraphics.setFont(titleFont);
        // The title is centred horizontally at y 14.
        if (titleText != null) {
            messerGraphics.drawString(titleText, bubbleWidth / 2, 14, Graphics.TOP | Graphics.HCENTER);
        }

        //draw the body text
        //set the font properties for the message
        messerGraphics.setFont(bodyFont);

        textX = 10;

        if (icon != null) {
            //draw the avatar
            messerGraphics.drawImage(icon, bubbleWidth / 2, 20 + titleHeight, Graphics.TOP | Graphics.HCENTER);
            // The text starts 10 pixels below the icon, whose top is at 20 + titleHeight.
            textY = 30 + icon.getHeight() + titleHeight;
        } else if (titleText != null) {
            // below the title, where the icon would start
            textY = 20 + titleHeight;
        } else {
            textY = 8;
        }


        // Lines wrap at bubbleWidth - 20 and the text starts at x 10, leaving a 10 pixel margin on
        // each side.
        textLines = new LineWrapEnumeration(this, bodyFont, bodyText, bubbleWidth - 20);

        while (textLines.hasMoreElements()) {
            messerGraphics.drawString(textLines.nextElement().toString(), textX, textY, Graphics.TOP | Graphics.LEFT);
            textY += bodyFont.getHeight();                //increment the y-coordinate to draw
        }
    }

    public final Image getImage() {
        Image result = null;
        result = resultImage;
        return result;
    }

    /**
     * Returns a lighter shade of the specified color
     *
     * @param color
     * @param offset
     * @return int lighter shade
     */
    private static int brighten(int color, int offset) {
        // Adds offset to each channel and clamps at 255. For example, a channel of 0x80 with
        // offset 80 gives 0xD0, and 255 stays 255.
        return ((Math.min(0x000000FF, (color >> 16 & 0xFF) + offset) << 16) & 0x00ff0000) |
                ((Math.min(0x000000FF, (color >> 8 & 0xFF) + offset) << 8) & 0x0000ff00) |
                (Math.min(0x000000FF, (color & 0xFF) + offset)) & 0x000000ff;
    }

    /**
     * Parses the style code and loads the values into the style variables
     *
     * @param code style code to be parsed
     * @return int always 1
     */
    private int parseStyle(String code) {
        // The font, style and colour parts each fall back to defaults when their substring is
        // missing or not a number.
        int fontCode = 0;
        int styleCode = 0;
        String colors = " ";

        //extract the font attributes
        try {
            fontCode = Integer.valueOf(code.substring(0, 3)).intValue();
        } catch (Exception e) {
        }

        // Codes 137 and 140, any unlisted code, and an unparsable code (which leaves fontCode at 0)
        // all use the device default font's face and size.
        switch(fontCode) {
            //each of the styles represents a specific set of font characteristics
            case 161:
                fontFace = Font.FACE_SYSTEM;
                fontSize = Font.SIZE_LARGE;
                break;
            case 162:
                fontFace = Font.FACE_SYSTEM;
                fontSize = Font.SIZE_MEDIUM;
                break;
            case 164:
                fontFace = Font.FACE_SYSTEM;
                fontSize = Font.SIZE_SMALL;
                break;
            case 145:
                fontFace = Font.FACE_PROPORTIONAL;
                fontSize = Font.SIZE_LARGE;
                break;
            case 146:
                fontFace = Font.FACE_PROPORTIONAL;
                fontSize = Font.SIZE_MEDIUM;
                break;
            case 148:
                fontFace = Font.FACE_PROPORTIONAL;
                fontSize = Font.SIZE_SMALL;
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
            case 137:
            case 140:
            default:
                defaultFont = Font.getDefaultFont();
                fontFace = defaultFont.getFace();
                fontSize = defaultFont.getSize();
                break;
        }

        //extract the font style
        try {
            //get a 3 character string representing the style
            styleCode = Integer.valueOf(code.substring(3, 6)).intValue();
        } catch (Exception e) {
        }

        // Unlisted or unparsable style codes give plain text with a solid stroke.
        switch(styleCode) {
            //each of the styles represents a specific set of font characteristics
            case 129:
                fontStyle = Font.STYLE_PLAIN;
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
            case 132:
                fontStyle = Font.STYLE_ITALIC;
                strokeStyle = Graphics.DOTTED;
                break;
            case 133:
                fontStyle = Font.STYLE_ITALIC;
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

            default:
                fontStyle = Font.STYLE_PLAIN;
                strokeStyle = Graphics.SOLID;
                break;
        }

        //next extract the background color
        try {
            colors = code.substring(6, 18);  //12 characters for the color-- 6 for background
            //and 6 for text
        } catch (Exception e) {
        }

        // One bad hex pair resets all six channels to a white background and black text, not just
        // that channel.
        try {
            fillRed = Integer.valueOf(colors.substring(0, 2), 16).intValue();
            fillGreen = Integer.valueOf(colors.substring(2, 4), 16).intValue();
            fillBlue = Integer.valueOf(colors.substring(4, 6), 16).intValue();
            textRed = Integer.valueOf(colors.substring(6, 8), 16).intValue();
            textGreen = Integer.valueOf(colors.substring(8, 10), 16).intValue();
            textBlue = Integer.valueOf(colors.substring(10, 12), 16).intValue();
        } catch (Exception e) {
            fillRed = 255;
            fillGreen = 255;
            fillBlue = 255;
            textRed = 0;
            textGreen = 0;
            textBlue = 0;
        }

        // This is the two-digit effect mode; drawBubble acts only on the value 4. A missing or
        // unparsable mode leaves it as it was.
        try {
            effectMode = Integer.valueOf(code.substring(18, 20)).intValue();
        } catch (Exception e) {
        }
        return 1;
    }
}
