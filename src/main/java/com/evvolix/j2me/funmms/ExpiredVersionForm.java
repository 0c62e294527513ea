package com.evvolix.j2me.funmms;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * ExpiredVersionForm is used to invite the user to download a new version of
 * this application
 */
public final class ExpiredVersionForm extends Form implements CommandListener {
    private FunSMS funSms;                           //use this variable to refer to the midlet
    private Command exitCommand = null;


    /**
     * Only Exit is offered, so this screen has no path back into the application.
     */
    public ExpiredVersionForm(FunSMS funSms) {
        super("Download Next Version");
        this.funSms = funSms;
        exitCommand = new Command("Exit", Command.EXIT, 1);

        append("\nThis version of FunSMS has expired. Please download a new version from www.downloads.example");
        append("\nPlease remove/uninstall this version before you install the new version or else the new version will not work");
        addCommand(exitCommand);

        setCommandListener(this);
    }


    /**
     * Any command other than Exit is ignored.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            funSms.exitApp();
        }

    }
}
