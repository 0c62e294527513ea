/*
 * Lists saved web links by alias under a fixed New Link row. From it the user can add one link to
 * the message being composed, edit a link, or open one in the platform browser. Records in the
 * melinks store have the form alias)url. The constructor and reload read them all, keep them in
 * linkEntries and append one row per alias. Row i of the list matches linkEntries[i - 1], since
 * row 0 is New Link. parseLink writes into the shared linkAlias and linkUrl fields, which each
 * caller reads right after calling it.
 */
package com.evvolix.j2me.funmms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class LinkList extends List implements CommandListener {

    private FunSMS midlet;
    private EffectsList previousScreen;
    private MessageTextBox messageBody;
    private LinkEditForm linkEditForm;
    private Command backCommand;
    private Command editCommand;
    private Command previewCommand;
    private int selectedIndex;
    private RecordStoreHelper database; // Database Helper
    private Image listIcon;
    private int linkCount;
    private String linkAlias;
    private String linkUrl;
    /**
     * Raw alias)url records in store order, offset by one from the list rows.
     */
    private String[] linkEntries;

    public LinkList(FunSMS midlet, MessageTextBox messageBody, EffectsList prev) {
        // IMPLICIT mode makes selecting a row fire List.SELECT_COMMAND, handled in commandAction.
        super("Links", List.IMPLICIT);
        this.midlet = midlet;
        this.messageBody = messageBody;
        this.previousScreen = prev;
        this.listIcon = loadIcon();

        this.append("New Link", this.listIcon);

        System.gc();

        database = new RecordStoreHelper(this.midlet);
        database.setAlertDisplayable(this);

        // readAllRecords may give null; then linkCount stays at its default 0 and only New Link is
        // shown.
        linkEntries = database.readAllRecords("melinks");

        if (linkEntries != null) {
            linkCount = linkEntries.length;
        }

        // The loop covers indexes 0 to linkCount-1 and appends each alias with the shared icon.
        if (linkCount != 0) {
            for (int i = 0; i <= linkCount - 1; i++) {

                // Extract alias and URL from database records
                parseLink(linkEntries[i]);

                // Append alias to the list
                this.append(linkAlias, this.listIcon);
            }
        }

        backCommand = new Command("Back", Command.BACK, 1);
        editCommand = new Command("Edit", Command.ITEM, 1);
        previewCommand = new Command("Preview", Command.ITEM, 1);
        this.addCommand(backCommand);
        this.addCommand(editCommand);
        this.addCommand(previewCommand);
        this.setCommandListener(this);
    }

    private Image loadIcon() {
        Image icon = null;

        try {

            icon = Image.createImage("/s201.png");
            icon = this.midlet.getListImage(icon);

        } catch (IOException e) {
            this.midlet.AlertMe("Sorry", "An I/O error has occured", null, AlertType.INFO, 5000, this);
        }
        return icon;
    }

    public final void reload() {

        String[] linkRecords = null;

        /* Reload List contents from Database */
        this.deleteAll();

        /* Append New Link icon on top */
        this.append("New Link", this.listIcon);

        // A null result leaves only the New Link row.
        if ((linkRecords = database.readAllRecords("melinks")) != null) {
            linkEntries = linkRecords;
            linkCount = linkRecords.length;
        } else {
            linkCount = 0;
        }

        if (linkCount != 0) {
            for (int i = 0; i <= linkCount - 1; i++) {

                // Extract alias and URL from database records
                parseLink(linkRecords[i]);

                // Append alias to the list
                this.append(linkAlias, this.listIcon);
            }
        }

        // Back and Edit are removed and added again; Preview is not touched and stays from the
        // constructor.
        this.removeCommand(backCommand);
        this.removeCommand(editCommand);
        this.addCommand(backCommand);
        this.addCommand(editCommand);
        this.setCommandListener(this);
    }

    /**
     * Splits at the first ')', so the record Home)abc gives alias Home and url abc. An alias
     * therefore cannot contain ')', while the url may.
     */
    private void parseLink(String link) {

        int cnt = link.length();

        int offset = link.indexOf(")");

        linkAlias = link.substring(0, offset);
        linkUrl = link.substring(offset + 1, cnt);
    }

    public final void commandAction(Command command, Displayable screen) {

        if (command == List.SELECT_COMMAND) {

            // Load Select Form for selected Link
            selectedIndex = this.getSelectedIndex();

            // Row 0 opens the edit form with index 0 instead of an existing entry.
            if (selectedIndex == 0) {
                // Load Link Edit Form for `New Link`
                linkEditForm = new LinkEditForm(midlet, database, this, selectedIndex, previousScreen, messageBody);

                midlet.setDisplayable(linkEditForm);

            } else if (messageBody.contains("<<link>>")) {
                // Raise Alert for Existing Weblinks
                this.midlet.AlertMe(
                        "Sorry", "Only one Weblink can be added,remove <<link>> from the message to add a new link", null,
                        AlertType.INFO, 5000, this);
            } else {
                // Fetch Weblink for Selected Alias
                // Parse Database Entry, and Extract Link
                parseLink(linkEntries[selectedIndex - 1]);

                // Rebuild Link
                String customLink = "*l00" + linkUrl + "#";

                // Append <<link>> token to message
                messageBody.appendText("<<link>>");

                // The message keeps only the <<link>> placeholder; the link, wrapped as *l00 + url
                // + #, and its alias go to the midlet. For url abc the stored data is *l00abc#. A
                // message already holding <<link>> is refused above, so only one link is set at a
                // time.
                midlet.setLinkData(customLink);
                midlet.setLinkAlias(linkAlias);

                // Alert for Selection
                midlet.AlertMe("Web Link", linkAlias + " is Added", null, AlertType.INFO,
                        2000, previousScreen);
            }

        } else {
            if (command == backCommand) {

                // Discard Database Connection
                database = null;
                // Back drops the database helper reference before returning.
                this.midlet.setDisplayable(previousScreen);

            } else if (command == editCommand) {

                // Load Edit Form for selected Link
                selectedIndex = this.getSelectedIndex();

                // Edit ignores the New Link row.
                if (selectedIndex != 0) {

                    linkEditForm = new LinkEditForm(midlet, database, this, selectedIndex, previousScreen, messageBody);

                    this.midlet.setDisplayable(linkEditForm);
                }

            } else if (command == previewCommand) {

                // Retrieve URL for Selected Link
                selectedIndex = this.getSelectedIndex();

                if (selectedIndex != 0) {

                    // Parse Database Entry, and Extract URL
                    parseLink(linkEntries[selectedIndex - 1]);

                    // platformRequest hands the URL to the device. If no handler exists, the
                    // ConnectionNotFoundException is ignored and the list stays shown.
                    try {
                        this.midlet.platformRequest(linkUrl);
                    } catch (ConnectionNotFoundException ex) {
                    }
                }
            }
        }
    }

}
