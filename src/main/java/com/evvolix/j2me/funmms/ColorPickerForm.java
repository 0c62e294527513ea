package com.evvolix.j2me.funmms;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Edits one color with three 0..255 gauges and a live preview. OK writes the color to the settings
 * form as foreground or background; Cancel drops it.
 */
public final class ColorPickerForm extends Form implements CommandListener,
        ItemStateListener {

    private FunSMS midlet;
    private BannerForm bannerForm;

    //commands
    private Command okCommand, cancelCommand;

    //dimensions
    private int previewWidth = 20;
    private int previewHeight = 40;

    //color components
    private int red = 0;
    private int green = 0;
    private int blue = 0;
    //items
    private ColorPreviewItem preview;
    private Gauge redGauge, greenGauge, blueGauge;

    //foreground or background picker?
    private boolean isForeground;

    public ColorPickerForm(FunSMS parent, BannerForm bannerForm, int red, int green, int blue, boolean isFore) {
        super("Color");

        midlet = parent;
        this.bannerForm = bannerForm;

        // Components start from the constructor arguments, not from the gauges, so OK without
        // moving any gauge writes back the original color.
        this.red = red;
        this.green = green;
        this.blue = blue;

        isForeground = isFore;

        // The preview is as wide as the form and 40 high. Set before the preview is appended,
        // since it reads its size through the accessors below.
        previewWidth = getWidth();

        preview = new ColorPreviewItem(this);

        append("\n");
        append(preview);
        append("\n");

        // Gauge maximum 255 matches one 8-bit color channel.
        redGauge = new Gauge("Red", true, 255, red);
        greenGauge = new Gauge("Green", true, 255, green);
        blueGauge = new Gauge("Blue", true, 255, blue);

        append(redGauge);
        append(greenGauge);
        append(blueGauge);

        // The listener is set after all gauges exist, so every state change maps to one of them.
        setItemStateListener(this);

        okCommand = new Command("OK", Command.OK, 1);
        cancelCommand = new Command("Cancel", Command.BACK, 1);

        addCommand(okCommand);
        addCommand(cancelCommand);

        setCommandListener(this);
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
        if (c == okCommand) {
            // isForeground picks which setter receives the color; both branches then return to the
            // settings form.
            if (isForeground) {
                bannerForm.setForegroundColor(red, green, blue);
            } else {
                bannerForm.setBackgroundColor(red, green, blue);
            }
            midlet.setDisplayable(bannerForm);
        } else if (c == cancelCommand) {
            midlet.setDisplayable(bannerForm);
        }
    }

    /**
     *	The implementation calls this method to indicate that
     *  the state of an interactive item has been changed by the user.
     *
     * @param item           the <code>Gauge</code> or <code>ChoiceGroup</code> whose state was changed
     */
    public final void itemStateChanged(Item item) {
        // Only the changed gauge is read; the other components keep their stored values.
        if (item == redGauge) {
            red = redGauge.getValue();
        } else if (item == greenGauge) {
            green = greenGauge.getValue();
        } else if (item == blueGauge) {
            blue = blueGauge.getValue();
        }
        // Stores all three components back through the preview and repaints it.
        preview.setColor(red, green, blue);
    }

    //accessors used by the preview item
    static int getPreviewHeight(ColorPickerForm form) {
        // These static accessors let the preview item read and write this form's private state.
        // Setters return the value they stored.
        return form.previewHeight;
    }

    static int getPreviewWidth(ColorPickerForm form) {
        return form.previewWidth;
    }

    static int getRed(ColorPickerForm form) {
        return form.red;
    }

    static int getGreen(ColorPickerForm form) {
        return form.green;
    }

    static int getBlue(ColorPickerForm form) {
        return form.blue;
    }

    static int setRed(ColorPickerForm form, int red) {
        form.red = red;
        return red;
    }

    static int setGreen(ColorPickerForm form, int green) {
        form.green = green;
        return green;
    }

    static int setBlue(ColorPickerForm form, int blue) {
        form.blue = blue;
        return blue;
    }
}
