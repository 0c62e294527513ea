package com.evvolix.j2me.funmms;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;

/**
 * White panel with the logo centered and a text line at the bottom. Its size is fixed by width and
 * height.
 */
final class LogoItem extends CustomItem {

    private int width, height;
    private final SplashForm splash;

    public LogoItem(SplashForm splash, int w, int h) {
        super(null);
        this.splash = splash;
        height = h;
        width = w;
    }

    //draw logo
    public final void paint(Graphics g, int w, int h) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        g.setFont(SplashForm.getFont(splash));
        // The image is centered on the midpoint.
        g.drawImage(SplashForm.getLogoImage(splash), w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0x000000);
        // The text ends 5 pixels above the bottom edge.
        g.drawString("www.samplesoft.example", w / 2, h - 5, Graphics.HCENTER | Graphics.BOTTOM);
    }

    protected final int getMinContentHeight() {
        return height;
    }

    protected final int getMinContentWidth() {
        return width;
    }

    protected final int getPrefContentHeight(int width) {
        return height;
    }

    protected final int getPrefContentWidth(int height) {
        return width;
    }

    /**
     * Changes the requested size, has the form lay the item out again, and repaints.
     */
    static void setSize(LogoItem item, int w, int h) {
        item.width = w;
        item.height = h;
        item.invalidate();
        item.repaint();
    }
}
