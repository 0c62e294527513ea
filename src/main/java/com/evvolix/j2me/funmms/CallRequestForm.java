package com.evvolix.j2me.funmms;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

/**
 * CallRequestForm displays a form that allows you to specify a request that
 * can be used to trigger the calling of a phone number in FunSMS.
 */
public final class CallRequestForm extends Form implements CommandListener {

    private FunSMS funSms;
    private MessageTextBox messageTextBox;
    private EffectsList returnScreen; //stores the object that called
    //this screen so we can return back to it
    private Command backCommand;
    private Command addItemCommand;
    private Image image;
    private TextField phoneField;


    public CallRequestForm(FunSMS funSms, MessageTextBox messageTextBox, EffectsList effectsList) {
        super("Call Request");
        this.funSms = funSms;
        this.messageTextBox = messageTextBox;
        returnScreen = effectsList;

        addItemCommand = new Command("Add", Command.OK, 1);
        backCommand = new Command("Back", Command.BACK, 1);

        // The field holds at most 30 characters and uses the phone number input constraint.
        phoneField = new TextField("Phone #:", null, 30, TextField.PHONENUMBER);

        // If the image cannot be loaded, image stays null. ImageItem accepts a null image, so the
        // form still opens without it.
        try {
            image = Image.createImage("/s213.png");
        } catch (IOException e) {
        }
        append(new ImageItem(null, image, ImageItem.LAYOUT_CENTER, null));
        append("\n");
        append(phoneField);
        addCommand(addItemCommand);
        addCommand(backCommand);

        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            funSms.setDisplayable(returnScreen);
            return;
        }

        if (c == addItemCommand) {
            String callLink = null;
            String phoneNumber = "";
            //ensure the phone number is at least 2 characters
            if ((phoneNumber = phoneField.getString()) != null && phoneNumber.length() >= 2) {
                // The number is placed between a fixed prefix and a trailing '#'. The message text
                // only receives a <<link>> marker, while FunSMS keeps the link data and uses the
                // number as its alias.
                callLink = "*l00tel:"+phoneNumber+'#';
                messageTextBox.appendText("<<link>>");
                funSms.setLinkData(callLink);
                funSms.setLinkAlias(phoneNumber);
                //show an alert that the call request was added
                funSms.AlertMe("Call Request", new StringBuffer().append("A call request for ").append(phoneNumber).append(" is Added").toString(), null, AlertType.INFO, 2000, returnScreen);
            }
        }
    }
}
