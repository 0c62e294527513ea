/*
 * Shows a live camera viewfinder inside a form and turns one captured frame into a picture for the
 * compose screen. The constructor builds and starts the capture Player and its video item. Capture
 * takes a snapshot, scales it, hands it to the compose screen and closes the player. Back closes
 * the player without capturing. In both cases the player and video control are then nulled, so
 * later commands skip them.
 */
package com.evvolix.j2me.funmms;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraCaptureForm extends Form implements CommandListener,
        ItemCommandListener {

    private FunSMS midlet;

    private ComposeMmsForm returnScreen;

    /**
     * Last scaled capture; reset to null whenever camera setup or capture fails.
     */
    private Image scaledImage = null;

    // Camera Repated Resources
    private Command captureCommand = null;

    private Command backCommand = null;

    /**
     * Set only when the player was realized and prefetched; capture relies on it being non-null.
     */
    private VideoControl videoControl = null;

    private Player player = null;

    // Image scaling variables
    private float scale;

    private float targetWidth;

    private float targetHeight;

    private Image snapshot = null;

    private Item videoItem = null;

    public CameraCaptureForm(FunSMS midlet, ComposeMmsForm returnScreen) {

        super("MMS Picture");

        this.midlet = midlet;

        this.returnScreen = returnScreen;

        this.scaledImage = null;

        this.videoControl = null;

        this.captureCommand = new Command("Capture", Command.ITEM, 1);

        // Realize comes before prefetch and getControl, since a player's controls are only
        // available once it is realized. Any failure leaves the form without a video item and
        // shows an alert, passing this form. Execution then still falls through to add Back.
        try {
            // Create Player for Capture
            this.player = Manager.createPlayer("capture://video");

            // Realize the player
            player.realize();

            // Pre-Fetch media data
            player.prefetch();

            // Obtain Player type Control for VideoControl
            videoControl = (VideoControl) ((VideoControl) (player.getControl("VideoControl")));

            // InitDisplayMode
            videoItem = (Item) videoControl.initDisplayMode(
                    VideoControl.USE_GUI_PRIMITIVE, null);

            // Packingsettings
            videoItem.setLayout(Item.LAYOUT_CENTER);

            // Add `VideoItem` to Current
            this.append(videoItem);

            // Add `Capture` Command
            videoItem.addCommand(captureCommand);
            // The item listener routes Capture to the item commandAction, separate from the
            // form-level Back handler.
            videoItem.setItemCommandListener(this);

            player.start();

        } catch (IllegalArgumentException e) {
            this.scaledImage = null;

            midlet.AlertMe("Sorry", "Camera is not available", null,
                    AlertType.INFO, 5000, this);

        } catch (IOException e) {
            this.scaledImage = null;

            midlet.AlertMe("Sorry", "I/O Error while accessing Camera", null,
                    AlertType.INFO, 5000, this);

        } catch (MediaException e) {
            this.scaledImage = null;

            midlet.AlertMe("Sorry", "Camera is not available", null,
                    AlertType.INFO, 5000, this);

        } catch (SecurityException e) {
            // Access Restricted
            this.scaledImage = null;

            midlet.AlertMe("Sorry",
                    "Camera is not available due to access restriction",
                    null, AlertType.INFO, 5000, this);
        }

        // Back is added outside the try, so it exists even when camera setup failed.
        backCommand = new Command("Back", Command.BACK, 1);
        this.addCommand(backCommand);

        this.setCommandListener(this);
    }

    // handling commands
    /*
     * (non-Javadoc)
     * 
     * @see javax.microedition.lcdui.ItemCommandListener#commandAction(javax.microedition.lcdui.Command,
     *      javax.microedition.lcdui.Item)
     */
    public final void commandAction(Command c, Item item) {

        if (c == captureCommand) {
            try {

                //Get a snapshot
                 byte[] rawImageData = videoControl.getSnapshot(null);

                 // getSnapshot(null) asks for the device's default encoding, and the returned
                 // bytes are decoded as an encoded image.
                 snapshot = Image.createImage(rawImageData, 0, rawImageData.length);

                // Calculate Scaling values for current form
                targetWidth = snapshot.getWidth();
                targetHeight = snapshot.getHeight();
                // scale is the long side over the short side, so it is at least 1. For a 640x480
                // snapshot on a 240-wide form, scale is 1.333 and the target width is 160. The
                // frame is landscape, so the height is 160/1.333 = 120. A 480x640 portrait frame
                // gives 160*1.333, cut to 213.
                scale = targetWidth > targetHeight ? (targetWidth / targetHeight)
                        : (targetHeight / targetWidth);
                targetWidth = getWidth() / 1.5F;
                targetHeight = snapshot.getWidth() > snapshot.getHeight() ? targetWidth
                        / scale
                        : targetWidth * scale;

                // Scale Image and set it to return screen
                scaledImage = midlet.scaleImage(snapshot,
                        (int) targetWidth, (int) targetHeight);

                if (scaledImage != null) {
                    this.returnScreen.setPicture(scaledImage);
                }

                // The player is closed only after switching screens. Closing releases the camera,
                // and the nulling makes Back skip close later.
                midlet.setDisplayable(this.returnScreen);

                if (player != null) {
                    player.close();
                    player = null;
                    videoControl = null;
                }

            } catch (MediaException e1) {
                // A failed snapshot keeps the player open, so the user can try again or press
                // Back.
                this.scaledImage = null;

                midlet.AlertMe("Sorry", "Image not acquired", null,
                        AlertType.INFO, 3000, this);

            }
        }
    }

    // Handling videoCapture screen commands
    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            // player is null if setup failed or a capture already closed it.
            if (player != null) {
                player.close();
            }
            player = null;
            videoControl = null;
            midlet.setDisplayable(returnScreen);
        }
    }

}
