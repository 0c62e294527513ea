/*
 * Splash form that shows a logo, scaled to fit, for 3 seconds through a one-shot timer that runs a
 * ScheduledTask. advance then chooses the next screen: a registration AdForm when the constructor
 * was given true, otherwise a PasswordForm when Setting[4] is "Enabled", otherwise the menu
 * screen. The static getters hand out the font and logo image.
 */
package com.evvolix.j2me.funmms;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public final class SplashForm extends Form {
	private Image logoImage;
	private FunSMS app;
	private int height;
	private int width;
	private LogoItem logoItem;
	private Font font;
	private Timer timer;
	private ChatSession menuScreen;
	private PasswordForm settingsScreen;
	private boolean showRegistration;
	/**
	 * logoItem is null until the constructor creates it, so resize calls before then are ignored.
	 */
	protected final void sizeChanged(int w, int h) {
		if(logoItem != null)
			LogoItem.setSize(logoItem, w, h);
	}
	static void advance(SplashForm form) {
		if(form.showRegistration) {
			final AdForm register = new AdForm(form.app, form.menuScreen);
			form.app.setDisplayable(register);
			return;
		}
		if(form.app.Setting[4].equals("Enabled")) {
			form.settingsScreen = new PasswordForm(form.app, form.menuScreen);
			form.app.setDisplayable(form.settingsScreen);
			return;
		} else {
			form.app.setDisplayable(form.menuScreen);
		}
	}
	static Font getFont(SplashForm form) {
		return form.font;
	}
	static Image getLogoImage(SplashForm form) {
		return form.logoImage;
	}
	public SplashForm(FunSMS app, ChatSession menuScreen, boolean reg) {
		super(null);
		logoItem = null;
		showRegistration = false;
		this.app = app;
		this.menuScreen = menuScreen;
		setTicker(null);
		width = getWidth();
		// 20 pixels of height are held back from the logo area.
		height = getHeight() - 20;
		showRegistration = reg;
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		try {
			logoImage = Image.createImage("/logo.png");
		} catch(IOException e) {}
		// Uses the shorter side. On a 176 by 188 screen the height becomes 168, so a
		// 200-pixel-wide logo is scaled to 168 by 168.
		int dim = width >= height ? height : width;
		if(dim < logoImage.getWidth())
			logoImage = app.scaleImage(logoImage, dim, dim);
		logoItem = new LogoItem(this, width, height);
		append(logoItem);
		ScheduledTask task = new ScheduledTask(this);
		timer = new Timer();
		// Runs the task once, 3000 ms later, on the timer's thread.
		timer.schedule(task, 3000L);
	}
}
