/*
 * A J2ME list screen that offers eight message effects, each shown with its label and an icon
 * loaded from "/s<code>.png" and passed through midlet.getListImage. Picking an entry either opens
 * a sub-screen built with this list and the MessageTextBox, or, for vibration and flash, appends a
 * marker to the message text and shows a one-second alert. Back returns to the message box.
 */
package com.evvolix.j2me.funmms;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class EffectsList extends List implements CommandListener {
	private MessageTextBox effectSender;

	private Command backCommand;

	private SoundList soundsForm;

	private ProgressForm loadingForm;

	private Image listImage;

	private String itemLabel;

	private LinkList weblinkForm;

	private BannerForm bannerForm;

	private ChatSession chatSession;

	private CallRequestForm callRequestForm;

	private FunSMS midlet;

	
	/**
	 * labels and soundCodes are parallel arrays. Index i pairs a label with its icon file, so
	 * index 0 gives "Sounds" with "/s203.png".
	 */
	private String[] labels = { "Sounds", "Smileys", "Banner", "Weblink",
			"Bubble Font", "Vibration", "Flash", "Call Request" };

	
	private String[] soundCodes = { "203", "202", "204", "201", "205", "206",
			"207", "213" };

	public EffectsList(FunSMS midlet, ChatSession chatSession,
			MessageTextBox effectSender) {
		// Choosing an entry fires SELECT_COMMAND.
		super("Effects", List.IMPLICIT);
		int i;
		i = 0;
		this.midlet = midlet;
		this.chatSession = chatSession;
		this.effectSender = effectSender;
		// The bound 7 covers the eight entries of both arrays.
		while (i <= 7) {
			try {
				String s = "/s" + soundCodes[i] + ".png";
				itemLabel = labels[i];
				listImage = Image.createImage(s);
				listImage = midlet.getListImage(listImage);
			} catch (IOException ioexception) {
				ioexception.printStackTrace();
			}
			append(itemLabel, listImage);
			i++;
		}

		backCommand = new Command("Back", Command.BACK, 1);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Selected indices follow the labels order. For example, index 3 is "Weblink" and opens a
		// LinkList.
		if (command == SELECT_COMMAND) {
			if (getSelectedIndex() == 3) {
				weblinkForm = new LinkList(midlet, effectSender, this);
				midlet.setDisplayable(weblinkForm);
			} else if (getSelectedIndex() == 1) {
				System.gc();
				loadingForm = new ProgressForm(midlet, effectSender, this,
						"Smileys", "Loading", 0, 29, true);
				midlet.setDisplayable(loadingForm);
			} else if (getSelectedIndex() == 0) {
				soundsForm = new SoundList(midlet, effectSender, this);
				midlet.setDisplayable(soundsForm);
			} else if (getSelectedIndex() == 2) {
				bannerForm = new BannerForm(midlet, chatSession,
						effectSender, this);
				midlet.setDisplayable(bannerForm);
			} else if (getSelectedIndex() == 4) {
				loadingForm = new ProgressForm(midlet, effectSender, this,
						"Bubble Font", "Loading", 0, 26, false);
				midlet.setDisplayable(loadingForm);
			} else if (getSelectedIndex() == 5) {
				// Vibration and flash open no screen. They add a short marker to the message and
				// confirm with a 1000 ms INFO alert, passing this list as the last argument.
				effectSender.appendText("*v00");
				midlet.AlertMe("Effects", "Vibration Added", null,
						AlertType.INFO, 1000, this);
			} else if (getSelectedIndex() == 6) {
				effectSender.appendText("*f00");
				midlet.AlertMe("Effects", "Flashlight Added", null,
						AlertType.INFO, 1000, this);
			} else if (getSelectedIndex() == 7) {
				callRequestForm = new CallRequestForm(midlet,
						effectSender, this);
				midlet.setDisplayable(callRequestForm);
			}
		} else if (command == backCommand)
			midlet.setDisplayable(effectSender);
	}
}
