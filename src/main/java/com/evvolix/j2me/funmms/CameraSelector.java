package com.evvolix.j2me.funmms;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * The friend-photo camera: a viewfinder whose Capture hands a square snapshot, a quarter of the
 * form width, back to the friend form. The player is closed on Capture or Back.
 */
public final class CameraSelector extends Form implements CommandListener {

    private FunSMS midlet;
    private FriendEditForm friendForm;
    private Player player;
    private VideoControl videoControl;
    private Command captureCommand;
    private Command backCommand;

    public CameraSelector(FunSMS midlet, FriendEditForm friendForm, String friendName) {
        super("Photo of " + friendName);
        this.midlet = midlet;
        this.friendForm = friendForm;
        try {
            // Each step depends on the one before: the control exists only after realize, and the
            // display item only after initDisplayMode.
            player = Manager.createPlayer("capture://video");
            player.realize();
            player.prefetch();
            videoControl = (VideoControl) player.getControl("VideoControl");
            Item videoItem = (Item) videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null);
            videoItem.setLayout(Item.LAYOUT_CENTER);
            append(videoItem);
            player.start();
            captureCommand = new Command("Capture", Command.OK, 1);
            addCommand(captureCommand);
        } catch (Exception e) {
            // captureCommand stays null here, so no command can match it later and Back just
            // closes any half-built player.
            midlet.AlertMe("Sorry", "Camera is not available", null, AlertType.INFO, 5000, this);
        }
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == captureCommand) {
            try {
                byte[] data = videoControl.getSnapshot(null);
                Image snapshot = Image.createImage(data, 0, data.length);
                // Width and height are both getWidth() / 4; a 240-pixel form gives a 60 by 60
                // photo.
                friendForm.setPhoto(midlet.scaleImage(snapshot, getWidth() / 4, getWidth() / 4));
            } catch (Exception e) {
                midlet.AlertMe("Sorry", "Image not acquired", null, AlertType.INFO, 3000, this);
                // Returning skips the close below, so the viewfinder stays live for another try.
                return;
            }
        }
        if (player != null) {
            player.close();
            // Nulling the player makes a later Back skip a second close.
            player = null;
        }
        midlet.setDisplayable(friendForm);
    }
}
