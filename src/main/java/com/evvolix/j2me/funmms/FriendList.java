/*
 * Lists the saved friends from the "mepals" store, each with its image, below a fixed "New Friend"
 * row at position 0. An entry's name is its text before the first ')', and its image is looked up
 * by that name and then sized by the midlet. Selecting any row opens a FriendEditForm with the row
 * index, and Back shows the ChatSession it was built with. reload repeats the constructor's list
 * building.
 */
package com.evvolix.j2me.funmms;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class FriendList extends List implements CommandListener {

    private FunSMS midlet;
    private Command backCommand;
    private ChatSession backScreen;
    private RecordStoreHelper recordStore;
    private FriendEditForm detailScreen;
    private int selectedIndex;
    private int friendCount;
    /**
     * Set by parseFriendName and read right after it by the loop that appends rows.
     */
    private String friendName;
    private ImageStore imageStore;
    private Image friendImage;
    private Image newFriendImage;

    public FriendList(FunSMS midlet, ChatSession backScreen) {
        super("Friends", List.IMPLICIT);
        this.midlet = midlet;
        this.backScreen = backScreen;
        newFriendImage = loadNewFriendIcon();
        this.append("New Friend", newFriendImage);
        System.gc();

        this.recordStore = new RecordStoreHelper(this.midlet);
        this.recordStore.setAlertDisplayable(this);
        this.imageStore = new ImageStore();

        String[] friendList = this.recordStore.readAllRecords("mepals");
        if (friendList != null) {
            friendCount = friendList.length;
        }

        // Rows follow the order readAllRecords returns, so row k, counted from 1, shows the k-th
        // entry.
        if (friendCount != 0) {
            for (int i = 0; i <= (friendCount - 1); i++) {
                this.parseFriendName(friendList[i]);
                this.friendImage = ImageStore.loadImage(friendName);
                this.friendImage = midlet.getListImage(this.friendImage);
                this.append(this.friendName, this.friendImage);
            }
        }

        this.backCommand = new Command("Back", Command.BACK, 1);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }


    private Image loadNewFriendIcon() {
        // Returns null after an alert if the icon cannot be read; the New Friend row is then
        // appended with no image.
        Image defaultImage = null;
        try {
            defaultImage = Image.createImage("/s208.png");
            defaultImage = midlet.getListImage(defaultImage);
        } catch (IOException ioe) {
            midlet.AlertMe("Sorry", "An I/O error has occured", null, AlertType.INFO, 5000, this);
        }
        return defaultImage;
    }


    public final void reload() {
        // Clears every row and rebuilds them as the constructor does. friendCount is reset to 0
        // here when there are no entries, while the constructor relies on the field's default
        // value.
        this.deleteAll();
        newFriendImage = loadNewFriendIcon();
        this.append("New Friend", newFriendImage);

        String[] friendList = this.recordStore.readAllRecords("mepals");
        if (friendList != null) {
            friendCount = friendList.length;
        } else {
            friendCount = 0;
        }
        if (friendCount != 0) {
            for (int i = 0; i <= (friendCount - 1); i++) {
                this.parseFriendName(friendList[i]);
                this.friendImage = ImageStore.loadImage(friendName);
                this.friendImage = midlet.getListImage(this.friendImage);
                this.append(this.friendName, this.friendImage);
            }
        }
    }

    //the list shows the text before ')'; the rest of the entry is cut out but not used
    private void parseFriendName(String entry) {
        // Each entry must contain ')'. For "Ann)extra" the name is "Ann".
        int len = (entry.length() - 1);
        int index = entry.indexOf(")");
        friendName = entry.substring(0, index);
        entry.substring(index + 1, len);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == List.SELECT_COMMAND) {
            selectedIndex = this.getSelectedIndex();
            // The index is passed unchanged, so 0 means the New Friend row and k the k-th friend.
            detailScreen = new FriendEditForm(midlet, recordStore, this, selectedIndex);
            midlet.setDisplayable(detailScreen);
        } else if (command == backCommand) {
            midlet.setDisplayable(this.backScreen);
        }
    }
}
