/*
 * Shows a lock image and a four-digit numeric password field, and lets the user through only when
 * the entry matches the password kept in the app's settings. A match switches to the ChatSession
 * given at construction; a mismatch shows an alert and keeps the prompt. Exit leaves the
 * application.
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

    private Image lockImage;
    private ImageItem lockItem;
    private TextField passwordField;
    private Command okCommand;
    private Command exitCommand;
    private FunSMS app;
    private ChatSession returnScreen;

    /**
     * Builds the password prompt shown before returning to the given screen
     */
    public PasswordForm(FunSMS app, ChatSession returnScreen) {
        super("Password");
        this.app = app;
        this.returnScreen = returnScreen; 
		okCommand = new Command("OK", Command.OK, 1);
		exitCommand = new Command("Exit", Command.EXIT, 1);
        try {
            // If the lock image cannot be loaded, an alert reports it and lockImage stays null, so
            // the ImageItem below is built without an image.
            lockImage = Image.createImage("/lock.png");
        } catch (IOException e) {
            app.AlertMe("Code:P1", e.toString(), null, AlertType.INFO, 2000, this);
        }
        lockItem = new ImageItem(null, lockImage, Item.LAYOUT_DEFAULT, null, Item.BUTTON);
        lockItem.setLayout(lockItem.getLayout() | Item.LAYOUT_2 | Item.LAYOUT_CENTER);
        // PASSWORD combined with NUMERIC hides the input and allows only digits, with a maximum of
        // 4.
        passwordField = new TextField("Enter Password", null, 4, TextField.PASSWORD | TextField.NUMERIC);
        this.append(lockItem);
        this.append(passwordField);
        this.addCommand(okCommand);
        this.addCommand(exitCommand);
        this.setCommandListener(this);
    }

    /**
     * Handles the OK and Exit commands
     *
     * @param c
     * @param s
     */
    public final void commandAction(Command c, Displayable s) {
        if (c == exitCommand) {
         	app.exitApp();
		} else if (c == okCommand) {
            String entered = passwordField.getString();
            // The comparison is against app.Setting[5]; an empty entry or any mismatch takes the
            // alert path.
            if (entered.equals(app.Setting[5])) {
                app.setDisplayable(returnScreen);
            } else {
                app.AlertMe("WRONG PASSWORD", "Incorrect Password,Please try again", null, AlertType.INFO, 2000, this);
            }
        }
    }// commandAction
} // class End
