package com.evvolix.j2me.funmms;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

public final class ProgressForm extends Form {
	private Image gaugeImage;
	private FunSMS app;
	private MessageTextBox menu;
	private EffectsList settings;
	private SmileyForm picker;
	private int progress;
	private Gauge progressGauge;
	private boolean alphabetMode;
	private Timer timer;
	/**
	 * Each step raises the gauge by one, so its maximum should cover the loop that calls it: 27
	 * steps for alphabets (70 to 96), 30 for smileys (11 to 40).
	 */
	private void advanceGauge() {
		progressGauge.setValue(++progress);
	}
	public final void showAlphabets() {
		picker = new SmileyForm("Alphabets", app, menu, settings, true);
		int i;
		for(i = 70;i <= 96;i++) {
			picker.addSmiley(i);
			advanceGauge();
		}
		timer.cancel();
		app.setDisplayable(picker);
	}
	static boolean isAlphabetMode(ProgressForm form) {
		return form.alphabetMode;
	}
	/**
	 * Requests a garbage collection before the smiley form and its 30 entries are built.
	 */
	static void showSmileys(ProgressForm form) {
		final ProgressForm pf = form;
		System.gc();
		pf.picker = new SmileyForm("Smileys", pf.app, pf.menu, pf.settings, false);
		int i;
		for(i = 11;i <= 40;i++) {
			pf.picker.addSmiley(i);
			pf.advanceGauge();
		}
		pf.timer.cancel();
		pf.app.setDisplayable(pf.picker);
	}
	public ProgressForm(FunSMS a, MessageTextBox m, EffectsList s, String f, String g, int count, int j, boolean p) {
		super(f);
		app = a;
		menu = m;
		settings = s;
		progress = 0;
		alphabetMode = p;
		progressGauge = new Gauge(g, false, j, 0);
		try {
			gaugeImage = Image.createImage("/gauge.png");
		} catch(IOException io) {}
		append(new ImageItem(null, gaugeImage, Item.LAYOUT_CENTER, null));
		append(progressGauge);
		final ProgressForm pf = this;
		GaugeTask task = new GaugeTask(pf);
		pf.timer = new Timer();
		// One-shot run of GaugeTask 50 ms after construction.
		pf.timer.schedule(task, 50L);
	}
}
