/*
 * Builds a grid of 25 preset color swatches from a flat RGB table and records which one the user
 * picks in the public selectedRed, selectedGreen and selectedBlue fields. Each swatch item is
 * created with a reference to this form, and selectSwatch maps a chosen swatch back to its palette
 * entry by object identity. The constructor fixes the table order, the swatch order and the
 * display order together, so the 25 fields, the 25 construction steps and the 25 branches of
 * selectSwatch must all stay in step. The Back command hands the display back to the BannerForm
 * passed in. The form's size, its FunSMS and its previous screen are reachable through static
 * package-level accessors.
 */
package com.evvolix.j2me.funmms;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * ColorChooserForm shows a simple color chooser that allows you to select a color
 * from a color palette
 *
 * @see ColorSwatchItem
 */
public final class ColorChooserForm extends Form implements CommandListener {


    private FunSMS funSms;
    /**
     * Screen shown again when Back is pressed. It is also handed out by getPreviousScreen.
     */
    private BannerForm previousScreen;
    private Command backCommand;
    //the set of swatches of predefined colors
    //available to the user
    private ColorSwatchItem swatch1;
    private ColorSwatchItem swatch2;
    private ColorSwatchItem swatch3;
    private ColorSwatchItem swatch4;
    private ColorSwatchItem swatch5;
    private ColorSwatchItem swatch6;
    private ColorSwatchItem swatch7;
    private ColorSwatchItem swatch8;
    private ColorSwatchItem swatch9;
    private ColorSwatchItem swatch10;
    private ColorSwatchItem swatch11;
    private ColorSwatchItem swatch12;
    private ColorSwatchItem swatch13;
    private ColorSwatchItem swatch14;
    private ColorSwatchItem swatch15;
    private ColorSwatchItem swatch16;
    private ColorSwatchItem swatch17;
    private ColorSwatchItem swatch18;
    private ColorSwatchItem swatch19;
    private ColorSwatchItem swatch20;
    private ColorSwatchItem swatch21;
    private ColorSwatchItem swatch22;
    private ColorSwatchItem swatch23;
    private ColorSwatchItem swatch24;
    private ColorSwatchItem swatch25;

    //selected colors
    public int selectedRed = 128;
    public int selectedGreen = 128;
    public int selectedBlue = 128;
    /**
     * Stored as passed to the constructor and not read anywhere in this class. It is public so
     * that other code can tell whether the pick is meant for a background or not.
     */
    public boolean forBackground;
    /**
     * Set once in the constructor to the smaller of the form's width and height, and read through
     * getSize.
     */
    private int size;    //size of the smallest dimension of our new form
    /**
     * Holds 75 values, one R,G,B triple per swatch, each from 0 to 255. Swatch n uses indices
     * 3(n-1) to 3(n-1)+2. For example, swatch1 is (255,128,128) and swatch10 reads indices 27 to
     * 29, giving (128,128,0xc0). Adding or removing a color means changing this array, the fields,
     * the constructor and selectSwatch together.
     */
    private int[] paletteRgb = {255, 128, 128, 255, 255, 128, 0, 255, 128,
        128, 255, 255, 0, 128, 255, 255, 128, 255, 255, 0, 0, 255, 255, 0,
        0, 128, 0xc0, 128, 128, 0xc0, 128, 0x40, 0x40, 255, 128, 0x40,
        0, 0x40, 128, 128, 128, 255, 128, 0, 64, 128, 0, 0, 255, 128, 0,
        0, 0, 255, 64, 0, 0, 0, 64, 64, 0, 0, 64, 128, 128, 128, 64,
        0, 64, 0xff, 0xff, 0xff, 0, 0, 0
    };


    /**
     * The initial selection is the mid-grey 128,128,128 from the field initializers until
     * selectSwatch is called.
     */
    public ColorChooserForm(FunSMS funSms, BannerForm parentScreen, boolean forBackground) {

        super("Choose Color");
        this.funSms = funSms;
        previousScreen = parentScreen;
        this.forBackground = forBackground;
        backCommand = new Command("Back", Command.BACK, 1);

        //the maximum dimension for the swatch is the smallest dimension
        //of the form.
        size = getWidth() >= getHeight() ? getHeight() : getWidth();

        // Requests a garbage collection just before the 25 swatch items are allocated.
        System.gc();

        //initialize the swatches
        swatch1 = new ColorSwatchItem(this, paletteRgb[0], paletteRgb[1], paletteRgb[2]);
        // Each swatch is created with its palette triple and a back reference to this form, then
        // appended at once. Append order is display order, so swatch1 shows first and swatch25
        // last.
        append(swatch1);
        swatch2 = new ColorSwatchItem(this, paletteRgb[3], paletteRgb[4], paletteRgb[5]);
        append(swatch2);
        swatch3 = new ColorSwatchItem(this, paletteRgb[6], paletteRgb[7], paletteRgb[8]);
        append(swatch3);
        swatch4 = new ColorSwatchItem(this, paletteRgb[9], paletteRgb[10], paletteRgb[11]);
        append(swatch4);
        swatch5 = new ColorSwatchItem(this, paletteRgb[12], paletteRgb[13], paletteRgb[14]);
        append(swatch5);
        swatch6 = new ColorSwatchItem(this, paletteRgb[15], paletteRgb[16], paletteRgb[17]);
        append(swatch6);
        swatch7 = new ColorSwatchItem(this, paletteRgb[18], paletteRgb[19], paletteRgb[20]);
        append(swatch7);
        swatch8 = new ColorSwatchItem(this, paletteRgb[21], paletteRgb[22], paletteRgb[23]);
        append(swatch8);
        swatch9 = new ColorSwatchItem(this, paletteRgb[24], paletteRgb[25], paletteRgb[26]);
        append(swatch9);
        swatch10 = new ColorSwatchItem(this, paletteRgb[27], paletteRgb[28], paletteRgb[29]);
        append(swatch10);
        swatch11 = new ColorSwatchItem(this, paletteRgb[30], paletteRgb[31], paletteRgb[32]);
        append(swatch11);
        swatch12 = new ColorSwatchItem(this, paletteRgb[33], paletteRgb[34], paletteRgb[35]);
        append(swatch12);
        swatch13 = new ColorSwatchItem(this, paletteRgb[36], paletteRgb[37], paletteRgb[38]);
        append(swatch13);
        swatch14 = new ColorSwatchItem(this, paletteRgb[39], paletteRgb[40], paletteRgb[41]);
        append(swatch14);
        swatch15 = new ColorSwatchItem(this, paletteRgb[42], paletteRgb[43], paletteRgb[44]);
        append(swatch15);
        swatch16 = new ColorSwatchItem(this, paletteRgb[45], paletteRgb[46], paletteRgb[47]);
        append(swatch16);
        swatch17 = new ColorSwatchItem(this, paletteRgb[48], paletteRgb[49], paletteRgb[50]);
        append(swatch17);
        swatch18 = new ColorSwatchItem(this, paletteRgb[51], paletteRgb[52], paletteRgb[53]);
        append(swatch18);
        swatch19 = new ColorSwatchItem(this, paletteRgb[54], paletteRgb[55], paletteRgb[56]);
        append(swatch19);
        swatch20 = new ColorSwatchItem(this, paletteRgb[57], paletteRgb[58], paletteRgb[59]);
        append(swatch20);
        swatch21 = new ColorSwatchItem(this, paletteRgb[60], paletteRgb[61], paletteRgb[62]);
        append(swatch21);
        swatch22 = new ColorSwatchItem(this, paletteRgb[63], paletteRgb[64], paletteRgb[65]);
        append(swatch22);
        swatch23 = new ColorSwatchItem(this, paletteRgb[66], paletteRgb[67], paletteRgb[68]);
        append(swatch23);
        swatch24 = new ColorSwatchItem(this, paletteRgb[69], paletteRgb[70], paletteRgb[71]);
        append(swatch24);
        swatch25 = new ColorSwatchItem(this, paletteRgb[72], paletteRgb[73], paletteRgb[74]);
        append(swatch25);

        // Only a Back command is added, so leaving the form goes through commandAction. Picking a
        // color goes through the swatch items.
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Any command other than backCommand is ignored.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) { //back to the previous screen
            // This only switches the displayed screen. The selected color fields keep whatever the
            // last selectSwatch call stored.
            funSms.setDisplayable(previousScreen);
        }
    }

    /**
     * Static, package-level accessor for the private size field, taking the form as an argument
     * rather than being an instance method.
     */
    static int getSize(ColorChooserForm form) {
        return form.size;
    }

    /**
     * Copies the palette color of the selected swatch into the selected colors
     *
     * @param form the form holding the swatches
     * @param swatch The swatch that was selected
     * @return int always 0
     */
    static int selectSwatch(ColorChooserForm form, ColorSwatchItem swatch) {
        // Matches by reference, not by color, so two swatches with equal RGB values are still told
        // apart. A swatch that matches none of the 25 fields, including null, leaves the current
        // selection unchanged. For swatch24, indices 69 to 71 are all 0xff, so the selection
        // becomes 255,255,255.
        if (swatch == form.swatch1) {
            form.selectedRed = form.paletteRgb[0];
            form.selectedGreen = form.paletteRgb[1];
            form.selectedBlue = form.paletteRgb[2];
        } else if (swatch == form.swatch2) {
            form.selectedRed = form.paletteRgb[3];
            form.selectedGreen = form.paletteRgb[4];
            form.selectedBlue = form.paletteRgb[5];
        } else if (swatch == form.swatch3) {
            form.selectedRed = form.paletteRgb[6];
            form.selectedGreen = form.paletteRgb[7];
            form.selectedBlue = form.paletteRgb[8];
        } else if (swatch == form.swatch4) {
            form.selectedRed = form.paletteRgb[9];
            form.selectedGreen = form.paletteRgb[10];
            form.selectedBlue = form.paletteRgb[11];
        } else if (swatch == form.swatch5) {
            form.selectedRed = form.paletteRgb[12];
            form.selectedGreen = form.paletteRgb[13];
            form.selectedBlue = form.paletteRgb[14];
        } else if (swatch == form.swatch6) {
            form.selectedRed = form.paletteRgb[15];
            form.selectedGreen = form.paletteRgb[16];
            form.selectedBlue = form.paletteRgb[17];
        } else if (swatch == form.swatch7) {
            form.selectedRed = form.paletteRgb[18];
            form.selectedGreen = form.paletteRgb[19];
            form.selectedBlue = form.paletteRgb[20];
        } else if (swatch == form.swatch8) {
            form.selectedRed = form.paletteRgb[21];
            form.selectedGreen = form.paletteRgb[22];
            form.selectedBlue = form.paletteRgb[23];
        } else if (swatch == form.swatch9) {
            form.selectedRed = form.paletteRgb[24];
            form.selectedGreen = form.paletteRgb[25];
            form.selectedBlue = form.paletteRgb[26];
        } else if (swatch == form.swatch10) {
            form.selectedRed = form.paletteRgb[27];
            form.selectedGreen = form.paletteRgb[28];
            form.selectedBlue = form.paletteRgb[29];
        } else if (swatch == form.swatch11) {
            form.selectedRed = form.paletteRgb[30];
            form.selectedGreen = form.paletteRgb[31];
            form.selectedBlue = form.paletteRgb[32];
        } else if (swatch == form.swatch12) {
            form.selectedRed = form.paletteRgb[33];
            form.selectedGreen = form.paletteRgb[34];
            form.selectedBlue = form.paletteRgb[35];
        } else if (swatch == form.swatch13) {
            form.selectedRed = form.paletteRgb[36];
            form.selectedGreen = form.paletteRgb[37];
            form.selectedBlue = form.paletteRgb[38];
        } else if (swatch == form.swatch14) {
            form.selectedRed = form.paletteRgb[39];
            form.selectedGreen = form.paletteRgb[40];
            form.selectedBlue = form.paletteRgb[41];
        } else if (swatch == form.swatch15) {
            form.selectedRed = form.paletteRgb[42];
            form.selectedGreen = form.paletteRgb[43];
            form.selectedBlue = form.paletteRgb[44];
        } else if (swatch == form.swatch16) {
            form.selectedRed = form.paletteRgb[45];
            form.selectedGreen = form.paletteRgb[46];
            form.selectedBlue = form.paletteRgb[47];
        } else if (swatch == form.swatch17) {
            form.selectedRed = form.paletteRgb[48];
            form.selectedGreen = form.paletteRgb[49];
            form.selectedBlue = form.paletteRgb[50];
        } else if (swatch == form.swatch18) {
            form.selectedRed = form.paletteRgb[51];
            form.selectedGreen = form.paletteRgb[52];
            form.selectedBlue = form.paletteRgb[53];
        } else if (swatch == form.swatch19) {
            form.selectedRed = form.paletteRgb[54];
            form.selectedGreen = form.paletteRgb[55];
            form.selectedBlue = form.paletteRgb[56];
        } else if (swatch == form.swatch20) {
            form.selectedRed = form.paletteRgb[57];
            form.selectedGreen = form.paletteRgb[58];
            form.selectedBlue = form.paletteRgb[59];
        } else if (swatch == form.swatch21) {
            form.selectedRed = form.paletteRgb[60];
            form.selectedGreen = form.paletteRgb[61];
            form.selectedBlue = form.paletteRgb[62];
        } else if (swatch == form.swatch22) {
            form.selectedRed = form.paletteRgb[63];
            form.selectedGreen = form.paletteRgb[64];
            form.selectedBlue = form.paletteRgb[65];
        } else if (swatch == form.swatch23) {
            form.selectedRed = form.paletteRgb[66];
            form.selectedGreen = form.paletteRgb[67];
            form.selectedBlue = form.paletteRgb[68];
        } else if (swatch == form.swatch24) {
            form.selectedRed = form.paletteRgb[69];
            form.selectedGreen = form.paletteRgb[70];
            form.selectedBlue = form.paletteRgb[71];
        } else if (swatch == form.swatch25) {
            form.selectedRed = form.paletteRgb[72];
            form.selectedGreen = form.paletteRgb[73];
            form.selectedBlue = form.paletteRgb[74];
        }
        // The result is the constant 0 whether or not a swatch matched, so it cannot tell a caller
        // whether the selection changed.
        return 0;
    }

    /**
     * Static, package-level accessor for the FunSMS reference held by the given form.
     */
    static FunSMS getFunSms(ColorChooserForm form) {
        return form.funSms;
    }

    /**
     * Static, package-level accessor for the screen that the given form returns to on Back.
     */
    static BannerForm getPreviousScreen(ColorChooserForm form) {
        return form.previousScreen;
    }
}
