/*
 * Drives the message box's Effects list end to end through the Harness. Each test composes from
 * the chat, opens an effect's screen and fires its commands as the soft keys would. It then checks
 * the markup that lands in the box, the record stores and app fields written, and what the chat
 * shows once the message is sent to this phone's own number and comes back. The last two tests
 * build bubbles directly with MarkupParser to check header parsing, animation and wrapping. All
 * tests share one app started once per class, so each resets the box text first.
 */
package com.evvolix.j2me.funmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Effects list of the message box, what each effect puts in the message and in the chat. */
public class EffectsTest {

    @BeforeClass
    public static void start() throws Exception {
        // Starts the app once for the whole class, through splash and ad to the chat; every test
        // reuses that instance.
        Harness.startToChat();
    }

    /**
     * Returns to the chat and opens the SMS composer; effects append their codes to whatever text
     * this box holds.
     */
    static MessageTextBox compose() {
        Harness.toChat();
        Harness.fire("SMS");
        return Harness.waitFor(MessageTextBox.class);
    }

    /**
     * Only works while the composer is current, since "Effects" is a command of that screen.
     */
    static EffectsList effects() {
        Harness.fire("Effects");
        return Harness.waitFor(EffectsList.class);
    }

    /** Sends the box's message to this phone's own number and waits for it to come back. */
    static ChatSession sendToSelf(MessageTextBox box, String shows) {
        // The box may sit under an effect screen or alert, so it is shown first; 5550100 is the
        // inbox the Harness spool uses for this phone, so the message returns as a received one.
        Harness.show(box);
        Harness.fire("Send");
        PhoneNumberBox number = Harness.waitFor(PhoneNumberBox.class);
        number.setString("5550100");
        Harness.fire("Send");
        ChatSession chat = Harness.waitFor(ChatSession.class);
        // Waiting for text, not just the screen, ensures the sent message has actually been drawn.
        Harness.waitText(chat, shows);
        return chat;
    }

    static int images(Form form, int width) {
        int count = 0;
        for (int i = 0; i < form.size(); i++) {
            // The null check skips image items with no image set; matching width keeps the count
            // to images of one size, 16 for the smileys here.
            if (form.get(i) instanceof ImageItem && ((ImageItem) form.get(i)).getImage() != null
                    && ((ImageItem) form.get(i)).getImage().getWidth() == width) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void smileysAndBubbleFontAddTheirCodesAndShowInTheChat() {
        MessageTextBox box = compose();
        box.setString("hi");
        Harness.select(effects(), "Smileys");
        SmileyForm smileys = Harness.waitFor(SmileyForm.class);
        assertEquals("Smileys", smileys.getTitle());
        assertEquals(30, smileys.size());
        // Grid item 1 carries the command "2"; its code is appended to the box, as checked below.
        Harness.fireItem(smileys.get(1), "2");
        assertEquals("Smiley Added", Harness.waitFor(Alert.class).getString());
        Harness.waitFor(SmileyForm.class);
        Harness.fire("Back");
        Harness.select(Harness.waitFor(EffectsList.class), "Bubble Font");
        SmileyForm letters = Harness.waitFor(SmileyForm.class);
        assertEquals("Alphabets", letters.getTitle());
        assertEquals(27, letters.size());
        // Letter grid item 5 fires "6"; after both picks the box reads "hi*s12*s75", both codes
        // appended straight after the typed text with no separator.
        Harness.fireItem(letters.get(5), "6");
        assertEquals("hi*s12*s75", box.getString());
        ChatSession chat = sendToSelf(box, "Me:");
        // The sender's line appears only with the received copy, so this wait means both copies
        // are in the chat.
        Harness.waitText(chat, "5550100:");
        // Gives the smiley images time to be placed after their text appears.
        Harness.pause(300);
        // Four 16-wide images: the message holds two codes and is shown twice, once as sent and
        // once as received.
        assertEquals(4, images(chat, 16));
    }

    @Test
    public void bannerWithColoursPreviewAndSend() {
        MessageTextBox box = compose();
        box.setString("");
        Harness.select(effects(), "Banner");
        BannerForm banner = Harness.waitFor(BannerForm.class);
        ((TextField) banner.get(0)).setString("Party time");
        ((ChoiceGroup) banner.get(1)).setSelectedIndex(3, true);
        ((ChoiceGroup) banner.get(2)).setSelectedIndex(1, true);
        ((ChoiceGroup) banner.get(3)).setSelectedIndex(2, true);
        // Item 4 is the background's Change; chooser item 6 with OK stores that choice in "backg"
        // as 255, 0, 0.
        Harness.fireItem(banner.get(4), "Change");
        ColorChooserForm chooser = Harness.waitFor(ColorChooserForm.class);
        Harness.fireItem(chooser.get(6), "OK");
        Harness.waitFor(BannerForm.class);
        assertEquals("[255, 0, 0]", java.util.Arrays.asList(Harness.app.dbCenter.readAllRecords("backg")).toString());
        Harness.fireItem(banner.get(5), "Change");
        chooser = Harness.waitFor(ColorChooserForm.class);
        // Chooser item 0 opens the RGB picker; accepting it unchanged writes 255, 128, 128 to
        // "foreg".
        Harness.fireItem(chooser.get(0), "Choose RGB");
        Harness.waitFor(ColorPickerForm.class);
        Harness.fire("OK");
        Harness.waitFor(BannerForm.class);
        assertEquals("[255, 128, 128]", java.util.Arrays.asList(Harness.app.dbCenter.readAllRecords("foreg")).toString());
        // Rechecking the background shows the foreground chooser writes only its own store.
        assertEquals("[255, 0, 0]", java.util.Arrays.asList(Harness.app.dbCenter.readAllRecords("backg")).toString());
        // The spec carries both chosen colours as hex, ff0000 then ff8080, followed by the banner
        // text and a trailing "-".
        assertEquals("196137ff0000ff808002Party time-", banner.getSpec());

        Harness.fire("Preview");
        PreviewForm preview = Harness.waitFor(PreviewForm.class);
        // Preview shows the text as a bubble, which Harness.text renders in brackets.
        assertEquals("[Party time] ", Harness.text(preview));
        Harness.fire("Back");
        Harness.waitFor(BannerForm.class);
        Harness.fire("Add");
        assertEquals("Banner Added", Harness.waitFor(Alert.class).getString());
        // The alert returns to the effects list by itself; the box then holds a placeholder, not
        // the spec.
        Harness.waitFor(EffectsList.class, 3000);
        assertEquals("<<banner>>", box.getString());
        // The received bubble shows the banner text, so the spec travels with the message although
        // the box shows only the placeholder.
        sendToSelf(box, "[Party time]");
    }

    @Test
    public void soundsAreAddedAndPlayed() {
        MessageTextBox box = compose();
        box.setString("");
        Harness.select(effects(), "Sounds");
        SoundList sounds = Harness.waitFor(SoundList.class);
        assertEquals(41, sounds.size());
        Harness.select(sounds, "Bomb");
        assertEquals("Bomb Added", Harness.waitFor(Alert.class).getString());
        // Choosing a sound appends its code, "*t11" for Bomb, to the empty box.
        assertEquals("*t11", box.getString());
        Harness.waitFor(SoundList.class, 3000);
        // Clears the play log so only the next plays are matched.
        Harness.played.setLength(0);
        // Row 40 is the last of the 41 sounds.
        sounds.setSelectedIndex(40, true);
        Harness.fire("Play");
        // waitPlayed also empties the log, so the second Play is checked on its own.
        Harness.waitPlayed("t51\n");
        // Keeps the first player, read from the list's private field, to check its state after the
        // next Play.
        javax.microedition.media.Player first = (javax.microedition.media.Player) Harness.field(sounds, "player");
        Harness.fire("Play");
        Harness.waitPlayed("t51\n");
        // A second Play closes the earlier player rather than leaving it open beside the new one.
        assertEquals(javax.microedition.media.Player.CLOSED, first.getState());
    }

    @Test
    public void weblinksNewEditUseAndDelete() {
        MessageTextBox box = compose();
        box.setString("look ");
        Harness.select(effects(), "Weblink");
        LinkList links = Harness.waitFor(LinkList.class);
        Harness.select(links, "New Link");
        LinkEditForm edit = Harness.waitFor(LinkEditForm.class);
        // Saving with both fields empty is refused, and the form returns after the alert.
        Harness.fire("Save");
        assertEquals("Invalid Data, TRY AGAIN", Harness.waitFor(Alert.class).getString());
        Harness.waitFor(LinkEditForm.class, 3000);
        ((TextField) edit.get(0)).setString("News");
        ((TextField) edit.get(1)).setString("http://127.0.0.1:9/news.txt");
        // A valid save both stores the link and adds it: the box gains "<<link>>" and the app's
        // link data holds the address wrapped as "*l00...#".
        Harness.fire("Save");
        assertEquals("News is Saved and Added", Harness.waitFor(Alert.class).getString());
        assertEquals("look <<link>>", box.getString());
        assertEquals("*l00http://127.0.0.1:9/news.txt#", Harness.app.getLinkData());

        Harness.show(links);
        // Row 0 is "New Link", so the first saved link is row 1.
        assertEquals("News", links.getString(1));
        links.setSelectedIndex(1, true);
        Harness.fire("Edit");
        edit = Harness.waitFor(LinkEditForm.class);
        ((TextField) edit.get(0)).setString("Daily");
        Harness.fire("Save");
        // Saving an existing link updates its record in place; the row keeps its index under the
        // new name.
        assertEquals("Record for Daily is Updated", Harness.waitFor(Alert.class).getString());
        assertEquals("Daily", Harness.waitFor(LinkList.class, 3000).getString(1));
        // The box still holds "<<link>>", so a second link is refused: only one per message.
        Harness.select(links, "Daily");
        assertEquals("Only one Weblink can be added,remove <<link>> from the message to add a new link",
                Harness.waitFor(Alert.class).getString());
        // Clearing the text removes the placeholder, so the same link can be added again and its
        // name becomes the alias.
        box.setString("");
        Harness.show(links);
        Harness.select(Harness.waitFor(LinkList.class), "Daily");
        assertEquals("Daily is Added", Harness.waitFor(Alert.class).getString());
        assertEquals("<<link>>", box.getString());
        assertEquals("Daily", Harness.app.getLinkAlias());

        Harness.show(links);
        links.setSelectedIndex(1, true);
        Harness.fire("Edit");
        Harness.waitFor(LinkEditForm.class);
        // Deleting leaves only the "New Link" row, and the store reads null once empty.
        Harness.fire("Delete");
        Harness.waitFor(Alert.class);
        assertEquals(1, Harness.waitFor(LinkList.class, 3000).size());
        assertNull(Harness.app.dbCenter.readAllRecords("melinks"));
    }

    @Test
    public void vibrationFlashAndCallRequest() {
        MessageTextBox box = compose();
        box.setString("");
        EffectsList list = effects();
        // Vibration and flash append "*v00" and "*f00" in the order chosen.
        Harness.select(list, "Vibration");
        assertEquals("Vibration Added", Harness.waitFor(Alert.class).getString());
        Harness.waitFor(EffectsList.class, 3000);
        Harness.select(list, "Flash");
        assertEquals("Flashlight Added", Harness.waitFor(Alert.class).getString());
        Harness.waitFor(EffectsList.class, 3000);
        Harness.select(list, "Call Request");
        CallRequestForm call = Harness.waitFor(CallRequestForm.class);
        ((TextField) call.get(2)).setString("5551234");
        // Item 2 of the form holds the number; the call request fills the same link slot a weblink
        // uses, as "<<link>>" with a "tel:" address.
        Harness.fire("Add");
        assertEquals("A call request for 5551234 is Added", Harness.waitFor(Alert.class).getString());
        assertEquals("*v00*f00<<link>>", box.getString());
        assertEquals("*l00tel:5551234#", Harness.app.getLinkData());
    }

    @Test
    public void bubbleEffectsAnimateOnceShown() {
        ChatSession chat = Harness.toChat();
        // The two headers differ only in the pair before the text, 01 and 03, which selects the
        // effect.
        TextBubbleItem blink = new MarkupParser("", chat).createBubbles("196129ffffff00000001blink", Harness.app, chat)[0];
        TextBubbleItem words = new MarkupParser("", chat).createBubbles("196129ffffff00000003one two", Harness.app, chat)[0];
        // An off-screen image gives a Graphics to paint on without the display.
        Graphics g = javax.microedition.lcdui.Image.createImage(176, 60).getGraphics();
        assertTrue(!((Font) Harness.field(blink, "font")).isBold());
        // Painting starts the effects; before it the blink font is not bold.
        blink.paint(g, 176, 60);
        words.paint(g, 176, 60);
        Harness.pause(250);
        // After 250 ms the blink effect has switched the font to bold.
        assertTrue(((Font) Harness.field(blink, "font")).isBold());
        assertEquals("one", Harness.field(words, "firstSegment"));
        // The word effect shows one word at a time: "one" first, "two" about a second later.
        Harness.pause(1050);
        assertEquals("two", Harness.field(words, "firstSegment"));
    }

    @Test
    public void bubbleHeaderAndWrapping() {
        ChatSession chat = Harness.toChat();
        TextBubbleItem bubble = new MarkupParser("", chat).createBubbles("193132a0b0c0010203031st word\nsecond", Harness.app, chat)[0];
        Font font = (Font) Harness.field(bubble, "font");
        assertEquals(Font.FACE_MONOSPACE, font.getFace());
        assertEquals(Font.SIZE_LARGE, font.getSize());
        assertEquals(Font.STYLE_ITALIC, font.getStyle());
        assertEquals(Graphics.DOTTED, Harness.field(bubble, "strokeStyle"));
        assertEquals(0xa0, Harness.field(bubble, "red"));
        assertEquals(0xc0, Harness.field(bubble, "blue"));
        assertEquals(0x03, Harness.field(bubble, "textBlue"));
        assertEquals(3, Harness.field(bubble, "effectType"));
        // Two font lines, because the text has one newline, plus fixed extras of 4, 10 and 15
        // added by the item.
        assertEquals(font.getHeight() * 2 + 4 + 10 + 15, bubble.getMinContentHeight());

        // A header that isn't valid hex falls back to defaults: red 255 and the default font face.
        TextBubbleItem plain = new MarkupParser("", chat).createBubbles("999999zzzzzzzzzzzz00hi", Harness.app, chat)[0];
        assertEquals(255, Harness.field(plain, "red"));
        assertEquals(Font.getDefaultFont().getFace(), ((Font) Harness.field(plain, "font")).getFace());

        Vector<String> lines = new Vector<String>();
        Font small = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The width fits exactly "aaaa bbbb", so the break comes at the next space.
        TextWrapEnumeration wrap = new TextWrapEnumeration(null, small, "aaaa bbbb cccc", small.stringWidth("aaaa bbbb"));
        while (wrap.hasMoreElements()) {
            lines.add((String) wrap.nextElement());
        }
        // The space at the break starts the next piece, so the pieces join back into the text
        // unchanged.
        assertEquals("[aaaa bbbb,  cccc]", lines.toString());

        // Covers a word shorter than the limit, a newline, and a word wider than the limit that
        // must be split.
        String[] texts = { "x", "one\ntwo", "abcdefgh ij" };
        for (int t = 0; t < texts.length; t++) {
            // Only TextWrapEnumeration must keep each piece within the width of "abc";
            // LineWrapEnumeration is checked just for keeping every character.
            java.util.Enumeration[] wraps = { new TextWrapEnumeration(null, small, texts[t], small.stringWidth("abc")),
                    new LineWrapEnumeration(null, small, texts[t], small.stringWidth("abcd")) };
            for (int w = 0; w < wraps.length; w++) {
                StringBuffer all = new StringBuffer();
                // The cap of 20 pieces ends the loop if an enumeration never runs out.
                for (int n = 0; n < 20 && wraps[w].hasMoreElements(); n++) {
                    String piece = (String) wraps[w].nextElement();
                    assertTrue(piece, w == 1 || small.stringWidth(piece) <= small.stringWidth("abc"));
                    all.append(piece);
                }
                // Joined pieces must give back the input exactly, newline included.
                assertEquals(texts[t], all.toString());
            }
        }
    }
}
