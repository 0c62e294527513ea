/*
 * Tests the Settings form by changing values, saving, and checking the stored records or the app's
 * behaviour. NAME_ASCENDING runs a_ to d_ in order on one app, so each test starts from the
 * settings the one before left. open, choose and save wrap the form's commands and wait for the
 * screen that follows each step. The first test enables a password and disables it again at its
 * end, so later tests start without the gate.
 */
package com.evvolix.j2me.funmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The Settings form and the code that reads each setting. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    /**
     * Goes to chat first, because "Settings" is fired from there.
     */
    static SettingsForm open() {
        Harness.toChat();
        Harness.fire("Settings");
        return Harness.waitFor(SettingsForm.class);
    }

    /** Chooses a value of a setting on the form. */
    static void choose(SettingsForm form, int index, String value) {
        // Ticks every entry whose text equals value. If no entry matches, the selection stays as
        // it was, and the assertion fails unless that entry already read value.
        ChoiceGroup group = (ChoiceGroup) form.get(index);
        for (int i = 0; i < group.size(); i++) {
            if (group.getString(i).equals(value)) {
                group.setSelectedIndex(i, true);
            }
        }
        assertEquals(value, group.getString(group.getSelectedIndex()));
    }

    /**
     * Waits for the confirming Alert, then up to 3 s for chat to return.
     */
    static void save(SettingsForm form) {
        Harness.fire("Save");
        Harness.waitFor(Alert.class);
        Harness.waitFor(ChatSession.class, 3000);
    }

    @Test
    public void a_passwordGateOnTheNextStartAndAfterTheAd() throws Exception {
        Harness.startToChat();
        SettingsForm form = open();
        // The form has 14 items. Item 6 is a Gauge at 100, item 4 is the password switch and item
        // 5 is the password.
        assertEquals(14, form.size());
        assertEquals(100, ((Gauge) form.get(6)).getValue());
        choose(form, 4, "Enabled");
        ((TextField) form.get(5)).setString("4321");
        save(form);
        // Records 5 and 6 of "setlkgs" hold the switch and the password.
        assertEquals("Enabled", Harness.app.dbCenter.readRecordAt("setlkgs", 5));
        assertEquals("4321", Harness.app.dbCenter.readRecordAt("setlkgs", 6));

        Harness.fire("Exit");
        // After Exit and a restart, the password form must appear within 6 s. A wrong password
        // gives an alert, and the form comes back within 4 s.
        Harness.restart();
        PasswordForm gate = Harness.waitFor(PasswordForm.class, 6000);
        ((TextField) gate.get(1)).setString("1111");
        Harness.fire("OK");
        assertEquals("WRONG PASSWORD", Harness.waitFor(Alert.class).getTitle());
        Harness.waitFor(PasswordForm.class, 4000);
        ((TextField) gate.get(1)).setString("4321");
        Harness.fire("OK");
        Harness.waitFor(ChatSession.class);

        // Runs the ad task directly. Skipping the ad must lead to the password form again, not
        // straight to chat.
        new AdShowTask(Harness.app, Harness.app).run();
        Harness.waitFor(AdForm.class);
        Harness.waitForCommand("Skip");
        Harness.fire("Skip");
        Harness.waitFor(PasswordForm.class);
        form = open();
        choose(form, 4, "Disabled");
        save(form);
    }

    @Test
    public void b_unknownSendersAreDiscardedUnlessEveryone() throws Exception {
        SettingsForm form = open();
        // With "Friends", a message from 5559999 is dropped with an alert and never shown.
        // "Everyone" lets the next one through.
        choose(form, 0, "Friends");
        save(form);
        Harness.drop("5559999", "spam");
        Alert alert = Harness.waitFor(Alert.class);
        assertEquals("Message from 5559999 is discarded", alert.getString());
        ChatSession chat = Harness.toChat();
        assertTrue(Harness.text(chat).indexOf("spam") == -1);
        form = open();
        choose(form, 0, "Everyone");
        save(form);
        Harness.drop("5559999", "welcome");
        Harness.waitText(chat, "5559999:");
    }

    @Test
    public void c_bubblesNamesAndPictures() throws Exception {
        SettingsForm form = open();
        // Item 12 switches bubbles and item 13 picks names or pictures. Without bubbles the text
        // shows after "Me:" with no brackets; with bubbles and pictures it is bracketed and the
        // name is gone.
        choose(form, 12, "No");
        choose(form, 13, "Names");
        save(form);
        ChatSession chat = Harness.toChat();
        Harness.fire("Clear");
        chat.appendMessage("Me", new Date(), "plain words", null, false, false);
        String shown = Harness.text(chat);
        assertTrue(shown.indexOf("Me:") != -1 && shown.indexOf(" plain words") != -1 && shown.indexOf("[plain") == -1);
        form = open();
        choose(form, 12, "Yes");
        choose(form, 13, "Pictures");
        save(form);
        Harness.fire("Clear");
        chat.appendMessage("Me", new Date(), "in a bubble", null, false, false);
        shown = Harness.text(chat);
        assertTrue(shown.indexOf("[in a bubble]") != -1 && shown.indexOf("Me:") == -1);
    }

    @Test
    public void d_soundsPlayOnlyWhenOn() throws Exception {
        ChatSession chat = Harness.toChat();
        Harness.played.setLength(0);
        Harness.drop("5559999", "*t12*t13");
        // Both tunes in one message play in order.
        Harness.waitPlayed("t12\nt13\n");
        SettingsForm form = open();
        choose(form, 1, "Off");
        save(form);
        // With sounds off the text still shows. After 500 ms the log of played tunes must still be
        // empty.
        Harness.drop("5559999", "quiet*t14");
        Harness.waitText(chat, "quiet");
        Harness.pause(500);
        assertEquals("", Harness.played.toString());
    }
}
