/*
 * Runs one session from the first start to Exit and the next start. NAME_ASCENDING keeps a_ to f_
 * in order, and the static chat found in a_ is used by the later tests. The first start shows
 * splash, ad, then chat; Exit stores the ad interval, and the next start shows splash then chat
 * with no ad.
 */
package com.evvolix.j2me.funmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs of one session from the first start to Exit and the next start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    static ChatSession chat;

    @Test
    public void a_firstStartGoesSplashAdThenChat() throws Exception {
        // Starts with an ad; the splash must show within 2 s, then the ad, whose "Skip" command
        // appears later.
        Harness.start(Harness.AD);
        Harness.waitFor(SplashForm.class, 2000);
        AdForm ad = Harness.waitFor(AdForm.class);
        Harness.waitForCommand("Skip");
        assertEquals("Test ticker", ad.getTicker().getString());
        assertNotNull(((ImageItem) ad.get(0)).getImage());
        assertEquals(160, ((ImageItem) ad.get(0)).getImage().getWidth());
        assertTrue(((StringItem) ad.get(1)).getText().indexOf("Test ad message") != -1);
        Harness.fire("Skip");
        chat = Harness.waitFor(ChatSession.class);
        assertEquals("[SMS, MMS, Clear, Chats, Friends, Settings, Register, Help, About, Exit]",
                Harness.labels().toString());
        // The item before last is the welcome bubble, which Clear must keep.
        assertTrue(chat.get(chat.size() - 2) instanceof TextBubbleItem);
        // A 100x400 picture fitted into 160x80 ends at most 80 high. A 2000x1 picture keeps height
        // 1, so scaling does not round it down to 0.
        assertTrue(Harness.app.rescaleImage(javax.microedition.lcdui.Image.createImage(100, 400), 160, 80).getHeight() <= 80);
        assertEquals(1, Harness.app.rescaleImage(javax.microedition.lcdui.Image.createImage(2000, 1), 160, 80).getHeight());
    }

    @Test
    public void b_clearLeavesOnlyTheWelcomeBubble() {
        chat.appendMessage("Me", new java.util.Date(), "hello", null, false, false);
        assertTrue(Harness.text(chat).indexOf("[hello]") != -1);
        Harness.fire("Clear");
        String shown = Harness.text(chat);
        // Only one "[" is left after Clear, the one of the welcome bubble.
        assertEquals(shown.indexOf('['), shown.lastIndexOf('['));
        assertTrue(shown.indexOf("hello") == -1);
    }

    @Test
    public void c_helpAndSystemInfo() {
        Harness.fire("Help");
        HelpForm help = Harness.waitFor(HelpForm.class);
        Harness.fire("System");
        SystemInfoForm info = Harness.waitFor(SystemInfoForm.class);
        assertEquals("Media Formats", info.get(1).getLabel());
        assertTrue(((StringItem) info.get(2)).getText().indexOf("capture") != -1);
        Harness.fire("Back");
        // Back from system info returns to the same Help form, not to a new one.
        assertEquals(help, Harness.waitFor(HelpForm.class));
        Harness.fire("Back");
        Harness.waitFor(ChatSession.class);
    }

    @Test
    public void d_about() {
        Harness.fire("About");
        AboutForm about = Harness.waitFor(AboutForm.class);
        assertEquals("\nFunSMS v7.0MMS", ((StringItem) about.get(2)).getText());
        Harness.fire("Back");
        Harness.waitFor(ChatSession.class);
    }

    @Test
    public void e_registerWithAKeyIsRefused() {
        Harness.fire("Register");
        RegistrationForm form = Harness.waitFor(RegistrationForm.class);
        ((javax.microedition.lcdui.TextField) form.get(2)).setString("12345678");
        Harness.fire("Register");
        Alert alert = Harness.waitFor(Alert.class);
        assertTrue(alert.getString().startsWith("Registration Failed.You are using an invalid license code"));
        // A refused key leaves the status at "demo". The test then puts chat back on screen by
        // hand for the next test.
        assertEquals("demo", Harness.app.regStatus());
        Harness.app.setDisplayable(chat);
    }

    @Test
    public void f_exitKeepsTheAdIntervalAndTheNextStartSkipsTheAd() {
        Harness.waitFor(ChatSession.class);
        Harness.fire("Exit");
        // Exit stores "1" as the first "adtime" record.
        assertEquals("1", Harness.app.dbCenter.readAllRecords("adtime")[0]);
        // The restart gives a new app whose inbox is a new screen. That start goes from splash to
        // chat within 6 s, with no ad.
        FunSMS next = Harness.restart();
        assertTrue(next != null && next.inbox != chat);
        Harness.waitFor(SplashForm.class, 2000);
        ChatSession shown = Harness.waitFor(ChatSession.class, 6000);
        // Pausing and starting again must show the same inbox screen, not a new one.
        next.pauseApp();
        next.startApp();
        assertEquals(shown, next.inbox);
    }
}
