package com.evvolix.j2me.funmms;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Asks for a destination number and sends the prepared message there as an SMS.
 */
public final class PhoneNumberBox extends TextBox implements CommandListener {

    //references
    private FunSMS midlet;
    private ChatSession chatScreen;
    private MessageTextBox messageBox;
    private String defaultPrefix;
    private SmsSender sender;
    private Alert errorAlert;
    private String message;
    private boolean sent;
    //Commands
    private Command backCommand, sendCommand;

    /** Creates a new instance of PhoneNumberBox */
    public PhoneNumberBox(FunSMS midletObj, ChatSession msgScreen, MessageTextBox msgBox, String msgTxt) {
        //init the text box
        super("Enter number?", null, 256, TextField.PHONENUMBER);
        midlet = midletObj;
        chatScreen = msgScreen;
        messageBox = msgBox;
        message = msgTxt;
        // Passed to SmsSender with every send from this box.
        defaultPrefix = "89";
        sent = false;
        backCommand = new Command("Back", Command.EXIT, 2);
        sendCommand = new Command("Send", Command.OK, 1);
        addCommand(backCommand);
        addCommand(sendCommand);
        setCommandListener(this);
        errorAlert = new Alert("SMS", null, null, AlertType.ERROR);
        // The error alert stays on screen for 5000 ms.
        errorAlert.setTimeout(5000);
    }

    /**
     * Called by the system to notify a change has occurred in a
     * <code>Displayable</code>'s state.  Some Displayables will be considered
     * more active than others at a given time.  This method is always called
     * on the listener of the most active <code>Displayable</code>.
     *  <p>
     *  A <code>Displayable</code> is considered to have become the more active
     *  <code>Displayable</code> for calling of this method if the application
     *  has requested the showing of an {@link Alert} which the implementation
     *  implicitly displays, returning to the application's previous context
     *  when the <code>Alert</code> is dismissed.
     *  In this case, the previous current <code>Displayable</code>
     *  becomes active again and its associated
     *  <code>Displayable</code>'s <code>CommandListener</code> is notified.
     *  <p>
     *
     * @param c              the <code>Command</code> that activated this method
     *  @param d             the Displayable on which this event has occurred
     */
    public final void commandAction(Command c, Displayable d) {
        try {
            // Dismissing the error alert is handled like Back and returns to the message box.
            if (c == backCommand || c == Alert.DISMISS_COMMAND) {
                midlet.setDisplayable(messageBox);
            } else if (c == sendCommand) {
                String destNumber = getString();
                // An expired demo only shows a notice; no number check or send takes place.
                if (midlet.regStatus().equals("false")) {
                    midlet.AlertMe("Sorry", "Demo version is expired, please register FunSMS. Buy the license code from www.samplesoft.example", null, AlertType.INFO, 5000, this);
                } else {

                    boolean isValidPhoneNumber = false;
                    String phone = destNumber;
                    // Accepted input is one optional leading '+' followed by digits only. Empty
                    // input fails. A lone "+" passes, because the loop then checks nothing.
                    char[] phoneChars = phone.toCharArray();

                    int length = phoneChars.length;

                    int i = 0;

                    if (length == 0) {
                        isValidPhoneNumber = false;
                    } else {

                        if (phoneChars[0] == '+') {
                            i = 1;
                        }
                        isValidPhoneNumber = true;
                        while (i < length) {
                            if (!Character.isDigit(phoneChars[i])) {
                                isValidPhoneNumber = false;
                                break;
                            }
                            i++;
                        }
                    }

                    if (!isValidPhoneNumber) {
                        // The alert returns to this box when dismissed, so the number can be
                        // corrected.
                        errorAlert.setString("Invalid phone number");
                        (Display.getDisplay(midlet)).setCurrent(errorAlert, this);
                    } else if (midlet.prefixMatch(destNumber)) {
                        sender = new SmsSender(midlet, chatScreen);
                        sent = sender.send("sms://" + destNumber, defaultPrefix, message);
                    }
                }

                // The message is added to the chat only when it was handed to the sender.
                if (sent) {
                    chatScreen.appendMessage("Me", new Date(), message, null, false, false);
                    midlet.setDisplayable(chatScreen);
                }
            } else if (c == null) {
                midlet.setDisplayable(null);
            }
        } catch (Exception exc) {
            // Any exception only prints its trace; the displayed screen stays as it is.
            exc.printStackTrace();
        }
    }
}
