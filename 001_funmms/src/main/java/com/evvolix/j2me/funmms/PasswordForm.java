/*
 * Guards the ChatSession behind a numeric password. OK compares the typed digits with
 * midlet.Setting[5] and either shows the session or alerts and stays; Exit ends the application.
 */
package com.evvolix.j2me.funmms;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class PasswordForm extends Form implements CommandListener {

	private FunSMS midlet;
	private ChatSession nextScreen;
	private Image lockImage;
	private ImageItem lockItem;
	private TextField passwordField;
	private Command okCommand;
	private Command exitCommand;

	public PasswordForm(FunSMS midlet, ChatSession nextScreen) {
		super("Password");
		this.midlet=midlet;
		this.nextScreen=nextScreen;

		okCommand = new Command("OK", Command.OK, 1);
		exitCommand = new Command("Exit", Command.EXIT, 1);

		// If the lock image cannot be read, an alert shows the exception text and the ImageItem is
		// built with a null image.
		try {
			lockImage=Image.createImage("/lock.png");
		} catch (IOException e) {

			this.midlet.AlertMe("Code:P1", e.toString(),
					null, AlertType.INFO, 2000,this);
		}

		lockItem = new ImageItem(null,lockImage,
				ImageItem.LAYOUT_DEFAULT, null,Item.BUTTON);

		// LAYOUT_2 and centring are added to the item's existing layout instead of replacing it.
		lockItem.setLayout(lockItem.getLayout() | Item.LAYOUT_2 | Item.LAYOUT_CENTER);
		// At most four digits can be typed, so only a stored password of up to four characters can
		// ever match.
		passwordField = new TextField("Enter Password", null, 4, TextField.PASSWORD|TextField.NUMERIC);

		this.append(lockItem);
		this.append(passwordField);

		this.addCommand(okCommand);
		this.addCommand(exitCommand);
		this.setCommandListener(this);	

	}

	@Override
	public final void commandAction(Command c, Displayable d) {

		String Enteredpassword;

		if (c == exitCommand){

			this.midlet.exitApp();

		} else if (c == okCommand){

			Enteredpassword=passwordField.getString();

			// The match is exact string equality, and a wrong entry is left in the field after the
			// alert.
			if (Enteredpassword.equals(midlet.Setting[5])){
				this.midlet.setDisplayable(this.nextScreen);
			} else {
				this.midlet.AlertMe("WRONG PASSWORD", "Incorrect Password,Please try again",
						null, AlertType.INFO, 2000,this);
			}
		}
	}
}
