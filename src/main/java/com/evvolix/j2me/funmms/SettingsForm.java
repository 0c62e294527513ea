/*
 * Builds one control per settings entry in index order, so controls[i] always edits Setting[i].
 * Index 5 becomes a four-digit numeric password field. Index 6 becomes an interactive gauge from 0
 * to 100, seeded by parsing the stored string. Every other index becomes a popup whose selection
 * is the stored string's position in VALUES. Save turns each control back into a string,
 * overwrites "setlkgs" with the whole array and alerts. Back leaves the settings untouched.
 */
package com.evvolix.j2me.funmms;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * Edits the 14 entries of FunSMS.Setting, one control each, and stores them in "setlkgs". Entry 5
 * is the password field and entry 6 the volume gauge; every other entry is a choice among the
 * values that the code compares.
 */
public final class SettingsForm extends Form implements CommandListener {

    /**
     * LABELS[i] captions the control for Setting[i].
     */
    private static final String[] LABELS = { "Messages from", "Sounds", "Vibration", "Flashlight",
            "Password Lock", "Password", "Volume", "Reserved", "Follow Weblinks", "Open Weblinks in",
            "Save Chat on Exit", "Save Received Links", "Colour Bubbles", "Show Senders as" };

    /**
     * Rows 5 and 6 are null because those entries are not choices; the string saved for any other
     * entry is exactly one of its row's values, such as "Both" for row 13.
     */
    private static final String[][] VALUES = { { "Everyone", "Friends" }, { "On", "Off" },
            { "On", "Off" }, { "On", "Off" }, { "Enabled", "Disabled" }, null, null, { "On", "Off" },
            { "Yes", "No" }, { "Application", "Browser" }, { "Yes", "No" }, { "Yes", "No" },
            { "Yes", "No" }, { "Pictures", "Names", "Both" } };

    private FunSMS app;
    private ChatSession chatSession;
    /**
     * Save casts each slot to the type the constructor chose for that index, so both branch orders
     * must stay in step.
     */
    private Item[] controls = new Item[14];
    private Command saveCommand;
    private Command backCommand;

    public SettingsForm(FunSMS app, ChatSession chatSession) {
        super("Settings");
        this.app = app;
        this.chatSession = chatSession;
        for (int i = 0; i < controls.length; i++) {
            if (i == 5) {
                controls[i] = new TextField(LABELS[i], app.Setting[i], 4, TextField.NUMERIC | TextField.PASSWORD);
            } else if (i == 6) {
                // Setting[6] must hold a decimal integer, or parseInt throws and the form is never
                // built.
                controls[i] = new Gauge(LABELS[i], true, 100, Integer.parseInt(app.Setting[i]));
            } else {
                ChoiceGroup group = new ChoiceGroup(LABELS[i], ChoiceGroup.POPUP, VALUES[i], null);
                // When no value equals the stored string, the popup keeps its default selection,
                // and Save then writes that value in place of the old string.
                for (int j = 0; j < VALUES[i].length; j++) {
                    if (VALUES[i][j].equals(app.Setting[i])) {
                        group.setSelectedIndex(j, true);
                    }
                }
                controls[i] = group;
            }
            append(controls[i]);
        }
        saveCommand = new Command("Save", Command.OK, 1);
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == saveCommand) {
            for (int i = 0; i < controls.length; i++) {
                if (i == 5) {
                    app.Setting[i] = ((TextField) controls[i]).getString();
                } else if (i == 6) {
                    app.Setting[i] = String.valueOf(((Gauge) controls[i]).getValue());
                } else {
                    // The selected index maps straight back to text, for example "Names" selected
                    // in the last popup saves "Names".
                    app.Setting[i] = VALUES[i][((ChoiceGroup) controls[i]).getSelectedIndex()];
                }
            }
            // The whole array is written, so every entry is stored on each Save.
            app.dbCenter.overwriteRecords("setlkgs", app.Setting);
            app.AlertMe("Settings", "Settings are Saved", null, AlertType.INFO, 2000, chatSession);
        } else if (c == backCommand) {
            app.setDisplayable(chatSession);
        }
    }
}
