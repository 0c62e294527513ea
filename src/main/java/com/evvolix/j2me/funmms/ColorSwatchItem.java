/*
 * A button-like image item that shows one solid colour square, a fifth of the picker's size on
 * each side. Choosing OK sends the picker's selected colour to the previous screen as background
 * or foreground and returns there. Choosing Choose RGB opens a ColorPickerForm seeded with that
 * colour.
 */
package com.evvolix.j2me.funmms;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

final class ColorSwatchItem extends ImageItem implements ItemCommandListener {
  private int red, green, blue;
  private Command chooseCommand, okCommand;
  private ColorPickerForm rgbChooser;
	private final ColorChooserForm picker;
  private int size;

  public ColorSwatchItem(final ColorChooserForm picker, final int r, final int g, final int b) {
		super(null, null, ImageItem.LAYOUT_LEFT, null, Item.BUTTON);
		this.picker = picker;
    red = r;
    green = g;
    blue = b;
    size = ColorChooserForm.getSize(picker) / 5;
    final int[] data = new int[size * size];
    // The channels are packed as 0xAARRGGBB. Because createRGBImage is called with processAlpha
    // false, the alpha byte is ignored and the square is opaque. A channel above 255 would spill
    // into the next one.
    final int color = (100 << 24) | (red << 16) | (green << 8) | blue;
    for (int i = 0; i <= data.length -1; i++) {
      data[i] = color;
    }
    setImage(Image.createRGBImage(data, size, size, false));

    chooseCommand = new Command("Choose RGB", Command.ITEM, 1);
    okCommand = new Command("OK", Command.ITEM, 1);
    addCommand(okCommand);
	  // OK is the default command, so selecting the item directly applies the colour.
	  setDefaultCommand(okCommand);
    addCommand(chooseCommand);
    setItemCommandListener(this);
  }

  public final void commandAction(final Command c, final Item item) {
    final ColorSwatchItem swatch = (ColorSwatchItem) item;
		// In both branches, the swatch is handed to the picker before the picker's selected colour
		// fields are read below.
		ColorChooserForm.selectSwatch(picker, swatch);
    if (c == chooseCommand) {
			System.gc();
      rgbChooser = new ColorPickerForm(ColorChooserForm.getFunSms(picker), ColorChooserForm.getPreviousScreen(picker), picker.selectedRed,picker.selectedGreen, picker.selectedBlue, !picker.forBackground);
      ColorChooserForm.getFunSms(picker).setDisplayable(rgbChooser);
		} else {
	    // forBackground decides whether the chosen colour goes to the background or the foreground.
	    if (picker.forBackground) {
	      ColorChooserForm.getPreviousScreen(picker).setBackgroundColor(picker.selectedRed, picker.selectedGreen, picker.selectedBlue);
	    } else {
	      ColorChooserForm.getPreviousScreen(picker).setForegroundColor(picker.selectedRed, picker.selectedGreen, picker.selectedBlue);
	    }
		  ColorChooserForm.getFunSms(picker).setDisplayable(ColorChooserForm.getPreviousScreen(picker));
		}
  }
}
