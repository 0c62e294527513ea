/*
 * Form that shows a gauge image and a progress Gauge while a SmileyForm picker is filled with one
 * entry per gauge step. The constructor schedules a GaugeTask to run once, 50 ms later, on a Timer
 * thread. Either showSmileys or showAlphabets builds the picker, cancels that timer and hands the
 * picker to the app for display. isSmileyMode exposes the flag given at construction so callers
 * can tell which of the two applies.
 */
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
	private MessageTextBox messageBox;
	private EffectsList effectsList;
	private SmileyForm picker;
	private int progress;
	private Gauge progressGauge;
	private boolean smileyMode;
	private Timer timer;
	/**
	 * Pre-increment, so the first call sets the gauge to 1 and the n-th call to n.
	 */
	private void advanceGauge() {
		progressGauge.setValue(++progress);
	}
	public final void showAlphabets() {
		picker = new SmileyForm("Alphabets", app, messageBox, effectsList, true);
		int i;
		// Adds 27 entries (70 to 96 inclusive), so the gauge ends at 27 when it started at 0.
		for(i = 70;i <= 96;i++) {
			picker.addSmiley(i);
			advanceGauge();
		}
		timer.cancel();
		app.setDisplayable(picker);
	}
	static boolean isSmileyMode(ProgressForm form) {
		return form.smileyMode;
	}
	static void showSmileys(ProgressForm form) {
		// Requests a collection before building the 30-entry picker (11 to 40 inclusive).
		System.gc();
		form.picker = new SmileyForm("Smileys", form.app, form.messageBox, form.effectsList, false);
		int i;
		for(i = 11;i <= 40;i++) {
			form.picker.addSmiley(i);
			form.advanceGauge();
		}
		form.timer.cancel();
		form.app.setDisplayable(form.picker);
	}
	public ProgressForm(FunSMS app, MessageTextBox messageBox, EffectsList effectsList, String title, String label, int count, int maxValue, boolean smileyMode) {
		super(title);
		this.app = app;
		this.messageBox = messageBox;
		this.effectsList = effectsList;
		progress = 0;
		this.smileyMode = smileyMode;
		progressGauge = new Gauge(label, false, maxValue, 0);
		try {
			gaugeImage = Image.createImage("/gauge.png");
		} catch(IOException io) {}
		// If the image failed to load, gaugeImage is still null here.
		append(new ImageItem(null, gaugeImage, Item.LAYOUT_CENTER, null));
		append(progressGauge);
		GaugeTask task = new GaugeTask(this);
		timer = new Timer();
		// One-shot schedule; the task runs on the timer's thread, not inside the constructor.
		timer.schedule(task, 50L);
	}
}
