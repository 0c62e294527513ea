/*
 * Paints a rounded swatch in the color a ColorPickerForm holds, reading its size and red, green
 * and blue through that form's static accessors; setColor writes the components back into the form
 * before repainting, so both share one color.
 */
package com.evvolix.j2me.funmms;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;

final class ColorPreviewItem extends CustomItem {

    private final ColorPickerForm picker;

    public ColorPreviewItem(ColorPickerForm picker) {
        super(" ");
        this.picker = picker;
    }

    public final int getMinContentHeight() {
        return ColorPickerForm.getPreviewHeight(picker);
    }

    public final int getMinContentWidth() {
        return ColorPickerForm.getPreviewWidth(picker);
    }

    /**
     * Preferred size ignores the offered dimension and equals the minimum size.
     */
    public final int getPrefContentHeight(int width) {
        return getMinContentHeight();
    }

    public final int getPrefContentWidth(int height) {
        return getMinContentWidth();
    }

    public final void paint(Graphics g, int w, int h) {
        g.setColor(ColorPickerForm.getRed(picker),
                ColorPickerForm.getGreen(picker),
                ColorPickerForm.getBlue(picker));

        g.fillRoundRect(0, 0, w, h, 2, 2);
    }

    public final void setColor(int red, int green, int blue) {
        ColorPickerForm.setRed(picker, red);
        ColorPickerForm.setGreen(picker, green);
        ColorPickerForm.setBlue(picker, blue);
        repaint();
    }
}
