/*
 * Displays a composed MMS image with a single Back command that returns to the same ComposeMmsForm
 * instance, so its entered fields remain.
 */
package com.evvolix.j2me.funmms;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public final class MmsPreviewForm extends Form implements CommandListener {

    private FunSMS app;
    private Command backCommand = null;
    private ComposeMmsForm composeForm = null;
    

    public MmsPreviewForm(FunSMS app,ChatSession mainMenu,ComposeMmsForm composeForm,Image mms) {

        super("MMS Preview");
        this.app = app;
        this.composeForm=composeForm;

        backCommand = new Command("Back", Command.BACK, 1);

        // The image is appended as an image item under the form title.
        append(mms);

        addCommand(backCommand);
        setCommandListener(this);

    }

    public final void commandAction(Command command, Displayable d) {

        if (command == backCommand) {
            app.setDisplayable(composeForm);
        }
    }

}
