package com.evvolix.j2me.funmms;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * Grid of smiley buttons; choosing one appends a "*s" code for that smiley to the message box.
 * With useAltOffset the button numbers are index minus 69 instead of index minus 10.
 */
public final class SmileyForm extends Form implements CommandListener,
        ItemCommandListener {

    private FunSMS midlet;
    private MessageTextBox messageBox;
    private EffectsList effectsMenu;
    private ImageItem smileyItem;
    private Image smileyImage;
    private String imagePath;
    private boolean useAltOffset;
    //commands
    private Command backCommand;

    /** Creates a new instance of SmileyForm */
    public SmileyForm(String title, FunSMS midlet, MessageTextBox messageBox, EffectsList effectsMenu, boolean useAltOffset) {
        super(title);
        this.midlet = midlet;
        this.messageBox = messageBox;
        this.effectsMenu = effectsMenu;
        this.useAltOffset = useAltOffset;

        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);

        setCommandListener(this);
    }

    /**
     *
     * @param index number of the smiley image to add
     */
    public final void addSmiley(int index) {
        try {
            // Resource path is "/s" + index + ".png", e.g. index 12 gives "/s12.png".
            imagePath = "s" + String.valueOf(index);
            imagePath = "/" + imagePath + ".png";

            smileyImage = Image.createImage(imagePath);
        } catch (IOException exc) {
            // On a failed load smileyImage keeps the previous call's image, or null on the first
            // call, and the item is still appended.
            exc.printStackTrace();
        }
        // The command label carries the number that commandAction parses back, so it must stay a
        // plain integer. Each branch subtracts the offset that commandAction adds again: with
        // useAltOffset, index 75 gives label "6" and later "*s75".
        if (useAltOffset) {
            int effectNum = index - 69;
            String label = String.valueOf(effectNum);

            Command aniCommand = new Command(label, Command.ITEM, 1);

            // In this mode the button shows no text, only the image.
            smileyItem = new ImageItem("", smileyImage, Item.LAYOUT_DEFAULT, null, Item.BUTTON);
            smileyItem.setDefaultCommand(aniCommand);
            smileyItem.setItemCommandListener(this);

            // Every call appends a new item; smileyItem only holds the latest one.
            append(smileyItem);
        } else {
            int effectNum = index - 10;
            String label = String.valueOf(effectNum);

            Command aniCommand = new Command(label, Command.ITEM, 1);

            smileyItem = new ImageItem(label, smileyImage, Item.LAYOUT_DEFAULT, null, Item.BUTTON);
            smileyItem.setDefaultCommand(aniCommand);
            smileyItem.setItemCommandListener(this);

            append(smileyItem);
        }
    }

    /**
     * Called by the system to notify a change has occurred in a
     * <code>Displayable</code>'s state.  Some Displayables will be considered
     * more active than others at a given time.  This method is always called
     * on the listener of the most active <code>Displayable</code>.
     *  <p>
     *  A <code>Displayable</code> is considered to have become the more active
     *  <code>Displayable</code> for calling of this method if the application
     *  has requested the showing of an {@link Alert} which the implementation
     *  implicitly displays, returning to the application's previous context
     *  when the <code>Alert</code> is dismissed.
     *  In this case, the previous current <code>Displayable</code>
     *  becomes active again and its associated
     *  <code>Displayable</code>'s <code>CommandListener</code> is notified.
     *  <p>
     *
     * @param c              the <code>Command</code> that activated this method
     *  @param d             the Displayable on which this event has occurred
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            midlet.setDisplayable(effectsMenu);
        }
    }

    /**
     *	The implementation calls this method to indicate that a
     *  command has been invoked on a particular item.
     *
     * @param c              the <code>Command</code> that was invoked
     * @param i              the <code>Item</code> on which the command was invoked
     */
    public final void commandAction(Command c, Item i) {
        // The label is the number set in addSmiley; a non-numeric label throws
        // NumberFormatException here.
        String label = c.getLabel();
        int num = Integer.valueOf(label);

        // Must use the same offset as addSmiley, e.g. label "2" without useAltOffset gives 12 and
        // the text "*s12".
        if (useAltOffset) {
            num += 69;
        } else {
            num += 10;
        }

        String numStr = String.valueOf(num);

        String smileyText = "*s" + numStr;

        messageBox.appendText(smileyText);

        // The confirmation appears only in the default mode.
        if (!useAltOffset) {
            midlet.AlertMe("Effects", "Smiley Added", null, AlertType.INFO, 1000, this);
        }
    }
}
