/*
 * Builds the help screen: the constructor fills the form once with a logo image, an intro
 * paragraph, and then a bold heading and small-font description for each menu command, with blank
 * lines between entries. The Register entry is added only when the app does not report
 * "Registered". The form listens to its own commands: Back shows the chat session passed in at
 * construction, and System opens a new SystemInfoForm that is given this form so it can return
 * here.
 */
package com.evvolix.j2me.funmms;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class HelpForm extends Form implements CommandListener {
	private FunSMS app;
	/**
	 * Screen that Back shows again; the form never changes it after construction.
	 */
	private ChatSession returnScreen;

	private Command systemCommand, backCommand;
	/**
	 * Replaced by a new instance on each System press, so no state carries over between visits.
	 */
	private SystemInfoForm systemScreen;

	private Image image;
	private String introText;
	private Font smallFont, boldFont;

	public HelpForm(FunSMS app, ChatSession returnScreen) {
		super ("Help");
		this.app = app;
		this.returnScreen = returnScreen;

		systemCommand = new Command("System",Command.OK,1);
		backCommand = new Command("Back",Command.BACK,1);
		try {
			// If the resource cannot be read, image stays null and the ImageItem below is created
			// with no image.
			image = Image.createImage("/s210.png");
		} catch (IOException e) {
		}

		// Added at the end of the detail paragraph; its leading space and newlines separate it
		// from the text before it.
		introText = " \n\nThis is premium version of FunSMS.";
		ImageItem ii = new ImageItem(null, image, Item.LAYOUT_DEFAULT, null);
		append(ii);
		smallFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

		// Built as one string so the whole introduction wraps as a single StringItem in the small
		// font.
		String detail = "\nFunSMS is a SMS chat software that allows you to exchange cool smileys, animations,colorful banners, online videos, online music and much more with your friends."+
		"You can also save,delete and modify your secret contacts list as well as SMS Chats done with them." +
		"\n\nIMPORTANT:In order to use SMS features of FunSMS, both message sender and receiver should have FunSMS installed on their mobilephones," +
		"The available features and look and feel may vary between different models of mobilephones.Please download and read FunSMS User Manual from our website to enjoy the real cool features of this software." +
		"To avoid prompts, please open App.Manager on your handset and set all permissions for FunSMS as allowed and always allowed." + introText;
		StringItem detailItem = new StringItem(null, detail);
		detailItem.setFont(smallFont);
		append(detailItem);
	    // Each append(String) adds a separate string item, so two newline items leave a visible
	    // gap before the command list.
	    append("\n");
        append("\n");
        // Headings use the bold small font and descriptions use smallFont, so the two differ only
        // in weight.
        boldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
		StringItem sms = new StringItem(null, "New SMS");
		sms.setFont(boldFont);

		StringItem mms = new StringItem(null, "New MMS");
		mms.setFont(boldFont);

		StringItem clear = new StringItem(null, "Clear");
		clear.setFont(boldFont);

		StringItem chats = new StringItem(null, "Chats");
		chats.setFont(boldFont);

        StringItem friends = new StringItem(null, "Friends");
        friends.setFont(boldFont);

        StringItem settings = new StringItem(null, "Settings");
        settings.setFont(boldFont);

		StringItem help = new StringItem(null, "Help");
		help.setFont(boldFont);

		StringItem exit = new StringItem(null, "Exit");
		exit.setFont(boldFont);

		StringItem about = new StringItem(null, "About");
		about.setFont(boldFont);

		StringItem register = new StringItem(null,"Register");
		register.setFont(boldFont);

		// Every description begins with "\n" so that it starts on the line below its heading
		// rather than running on after it.
		StringItem sreg = new StringItem(null, "\nRegister command is used to unlock the software.License Key can be purchased from www.shop.example using Paypal and other payment methods.");
		sreg.setFont(smallFont);

		StringItem ssms = new StringItem(null, "\nNew SMS command is used to compose a new message in a textbox. " +
				"To add your own picture in SMS chat please add a new friend by the name Me and put your own picture and phone number");
		ssms.setFont(smallFont);

		StringItem smms = new StringItem(null, "\nNew MMS allows you to send colorful messages to any user.Just add your message, picture and give it a nice title. Even users without FunSMS on their mobile will receive this message. You can also send it to an Email address");
		smms.setFont(smallFont);


		StringItem sclear = new StringItem(null, "\nClear command clears the screen of the active chat session. It is strongly recommended to use Clear command after every few messages ");
		sclear.setFont(smallFont);

		StringItem schats = new StringItem(null, "\nAllows to save,load or delete a chat session ");
		schats.setFont(smallFont);

		StringItem sfriends = new StringItem(null, "\nAllows to add,delete or modify friends cellphone numbers.In order to display your own picture in the chat sessions, you must create a friend called Me with your own number and picture.");
		sfriends.setFont(smallFont);

		StringItem ssettings = new StringItem(null,"\nUsers can enable or disable sounds,vibrations,flashlight or password.You can also adjust the volume of the sound effects.Password can be changed using Settings menu as well.");
		ssettings.setFont(smallFont);

		StringItem shelp = new StringItem(null, "\nDisplays this help screen.");
		shelp.setFont(smallFont);

		StringItem sabout = new StringItem(null, "\nDisplays product version and copyrights information.");
		sabout.setFont(smallFont);

		StringItem sexit = new StringItem(null, "\nQuits the FunSMS Application.");
		sexit.setFont(smallFont);

		// The order of these appends is the order shown on screen: each heading comes just before
		// its description, followed by two newline items as a spacer.
		append (sms);
		append (ssms);
		append ("\n");
		append ("\n");
		append (mms);
		append (smms);
		append ("\n");
		append ("\n");
		append (clear);
		append (sclear);
		append ("\n");
		append ("\n");
		append (chats);
		append (schats);
		append ("\n");
		append ("\n");
		append (friends);
        append (sfriends);
        append ("\n");
        append ("\n");
		append (settings);
        append (ssettings);
        append ("\n");
        append ("\n");
		// Registration status is read only here, so a form built before registering still lists
		// Register until a new HelpForm is created.
		if (! app.regStatus().equals("Registered")) {
			append (register);
			append (sreg);
			append ("\n");
			append ("\n");
		}
		append (help);
		append (shelp);
		append ("\n");
		append ("\n");
		append (about);
		append (sabout);
		append ("\n");
		append ("\n");
		append (exit);
		append (sexit);
		addCommand(systemCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	/**
	 * Commands are matched by identity against the two fields, and any other command is ignored.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand)
			app.setDisplayable(returnScreen);
		else if (c == systemCommand) {
			// Passing this as the return screen lets the system form come back to this help form
			// instead of the chat.
			systemScreen = new SystemInfoForm(app, this);
			app.setDisplayable(systemScreen);
		}
	}
}
