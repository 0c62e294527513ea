/*
 * Builds a button-styled image item showing one color swatch whose components persist in the
 * midlet's record store under the key dbValue. The constructor loads three stored strings, or
 * seeds defaults and saves them when none exist, then fills a w by h pixel array with that color.
 * updateColor saves the current red, green and blue fields and redraws; those fields are changed
 * through the static setters. Activating the Change command asks the banner form to open the color
 * picker.
 */
package com.evvolix.j2me.funmms;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

final class StoredColorItem extends ImageItem implements ItemCommandListener {

    //color components
    private int red;
    private int green;
    private int blue;
    //the app midlet
    private FunSMS midlet;
    private final BannerForm bannerForm;
    //commands
    private Command changeCommand;
    //database values
    private String[] colorValues;
    private int width, height;

    //create an image item for the given color.
    public StoredColorItem(BannerForm bannerForm, FunSMS parent, int w, int h, String altText, String dbValue) {
        super(altText, null, Item.LAYOUT_LEFT, altText, Item.BUTTON);
        this.bannerForm = bannerForm;
        red = 0;
        green = 0;
        blue = 0;
        midlet = parent;
        width = w;
        height = h;
        // A null result means no color is stored yet; otherwise the first three entries are parsed
        // as red, green and blue.
        colorValues = midlet.dbCenter.readAllRecords(dbValue);
        if (colorValues != null) {
            red = Integer.valueOf(colorValues[0]).intValue();
            green = Integer.valueOf(colorValues[1]).intValue();
            blue = Integer.valueOf(colorValues[2]).intValue();
        } else {
            colorValues = new String[3];

            // The key "foreg" seeds white; any other key seeds dark red (128, 0, 0).
            if (dbValue.equals("foreg")) {
                red = 255;
                green = 255;
                blue = 255;
            } else {
                red = 128;
                green = 0;
                blue = 0;
            }

            colorValues[0] = String.valueOf(red);
            colorValues[1] = String.valueOf(green);
            colorValues[2] = String.valueOf(blue);

            midlet.dbCenter.appendRecords(dbValue, colorValues);
        }
        // One int per pixel, so a 20 by 10 swatch gives 200 entries, all set to the same value.
        int[] rgb = new int[width * height];

        // These locals shadow the fields and hold shifted values, not plain components: alpha 100
        // in the top byte with red 128, green 0, blue 0 gives 0x64800000. The alpha is ignored
        // because createRGBImage is called with processAlpha false.
        int transparency = 100 << 24;
        int red = Integer.parseInt(colorValues[0]) << 16;
        int green = Integer.parseInt(colorValues[1]) << 8;
        int blue = Integer.parseInt(colorValues[2]);

        int colorVal = transparency | red | green | blue;

        for (int index = 0; index <= rgb.length - 1; index++) {
            rgb[index] = colorVal;
        }

        setImage(Image.createRGBImage(rgb, width, height, false));

        changeCommand = new Command("Change", Command.OK, 1);

        addCommand(changeCommand);
        setDefaultCommand(changeCommand);
        setItemCommandListener(this);
    }

    //update color swatch
    public final void updateColor(String dbValue) {
        // Stores the fields, which the static setters may have changed, before rebuilding the
        // image from those same strings.
        colorValues[0] = String.valueOf(red);
        colorValues[1] = String.valueOf(green);
        colorValues[2] = String.valueOf(blue);
        midlet.dbCenter.overwriteRecords(dbValue, colorValues);
        int[] rgb = new int[width * height];
        int transparency = 100 << 24;
        int red = Integer.parseInt(colorValues[0]) << 16;
        int green = Integer.parseInt(colorValues[1]) << 8;
        int blue = Integer.parseInt(colorValues[2]);
        int colorVal = transparency | red | green | blue;
        for (int index = 0; index <= rgb.length - 1; index++) {
            rgb[index] = colorVal;
        }
        setImage(Image.createRGBImage(rgb, width, height, false));
    }

    //command handler
    public final void commandAction(Command c, Item item) {
        // Foreground or background is decided by identity against the banner form's items; any
        // other item does nothing.
        if (item == BannerForm.getForegroundItem(bannerForm)) {
            bannerForm.openPicker(true);
        } else if (item == BannerForm.getBackgroundItem(bannerForm)) {
            bannerForm.openPicker(false);
        }
    }

    //accessors for the color components
    static int setRed(StoredColorItem item, int red) {
        // Each setter only changes the field and returns the value given; updateColor must follow
        // to store it and redraw the swatch.
        item.red = red;
        return red;
    }

    static int setGreen(StoredColorItem item, int green) {
        item.green = green;
        return green;
    }

    static int setBlue(StoredColorItem item, int blue) {
        item.blue = blue;
        return blue;
    }

    static int getRed(StoredColorItem item) {
        return item.red;
    }

    static int getGreen(StoredColorItem item) {
        return item.green;
    }

    static int getBlue(StoredColorItem item) {
        return item.blue;
    }
}
