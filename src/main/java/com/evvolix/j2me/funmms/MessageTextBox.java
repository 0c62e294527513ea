package com.evvolix.j2me.funmms;

import java.util.Date;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Message editor. It expands the "<<banner>>" and "<<link>>" markers and hands the text to a
 * number prompt, a broadcast list, or a direct send to the current sender.
 */
public final class MessageTextBox extends TextBox implements CommandListener {

    //app midlet
    private FunSMS midlet;
    //app form
    private ChatSession chatScreen;
    //text box to enter phone number
    private PhoneNumberBox phoneBox;
    //commands
    private Command backCommand, sendToCommand,  //send to an entered number
            effectsCommand, broadcastCommand,  //broadcast message
            sendCommand;
    //menu for special effects
    private EffectsList effectsMenu;
    //sms sender
    private SmsSender sender;

    //box to enter broadcast targets
    private FriendsList broadcastBox;

    //message body
    private String text;


    /** Creates a new instance of MessageTextBox */
    public MessageTextBox(FunSMS midlet, ChatSession chatScreen, boolean useSenderID) {
        // Holds at most 600 characters; setString throws IllegalArgumentException beyond that,
        // which also affects appendText.
        super("Enter Message:", null, 600, TextField.ANY);

        //save parameters
        this.midlet = midlet;
        this.chatScreen = chatScreen;

        //create commands
        effectsCommand = new Command("Effects", "Insert Effects", Command.SCREEN, 1);
        broadcastCommand = new Command("Broadcast", Command.SCREEN, 1);
        backCommand = new Command("Back", Command.BACK, 1);
        // Two commands share the label "Send"; commands are told apart by identity, not by label.
        sendToCommand = new Command("Send", "Send To", Command.SCREEN, 1);
        sendCommand = new Command("Send", Command.SCREEN, 1);

        // With useSenderID the reply goes straight to the current sender; otherwise the user picks
        // a number or broadcasts.
        if (useSenderID) {
            //send directly to the current sender
            addCommand(effectsCommand);
            addCommand(sendCommand);
            addCommand(backCommand);
        } else {
            addCommand(effectsCommand);
            addCommand(sendToCommand);
            addCommand(broadcastCommand);
            addCommand(effectsCommand);
            addCommand(backCommand);
        }
        setCommandListener(this);
    }

    //checks if the box contains the specified string
    public final boolean contains(String find) {
        // Reads the box itself, not the text field, so after text has been rewritten it still
        // reports markers the user typed.
        int pos;
        boolean result = false;
        String boxStr = getString();
        pos = boxStr.indexOf(find);
        if (pos != -1) {
            result = true;
        }
        return result;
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
        String linkAlias = null;

        // Back clears the draft and falls through to the chat screen; every other branch that
        // switches screens returns first.
        if (c == backCommand) {
            //set the text box empty
            this.setString("");

        } else if (c == sendToCommand) {
            text = this.getString();

            // The banner is expanded before the link marker is handled, so banner data lands in
            // the text the link step works on.
            if (contains("<<banner>>")) {
                text = expandBanner(text);
            }

            if (contains("<<link>>")) {
                text = appendLinkData(text);
            }

            // A new number prompt is built on each Send To, carrying the processed text.
            phoneBox = new PhoneNumberBox(midlet, chatScreen, this, text);

            midlet.setDisplayable(phoneBox);
            return;

        } else if (c == effectsCommand) {
            effectsMenu = new EffectsList(midlet, chatScreen, this);
            midlet.setDisplayable(effectsMenu);
            return;

        } else if (c == broadcastCommand) {
            text = this.getString();

            //do special processing for expanding banner shortcut
            if (contains("<<banner>>")) {
                text = expandBanner(text);
            }

            //do special processing for link data shortcut
            if (contains("<<link>>")) {
                // The alias text is built before the link data replaces the marker. The chat shows
                // the alias; the appended link is what gets sent.
                linkAlias = replaceLinkWithAlias(text);
                text = appendLinkData(text);
            }

            broadcastBox = new FriendsList(midlet, chatScreen, this, text);

            // Still true here because contains checks the box, not text.
            if (contains("<<link>>")) {
                broadcastBox.setAlias(linkAlias);
            }

            midlet.setDisplayable(broadcastBox);
            return;

        } else if (c == sendCommand) {
            String destNumber = midlet.getCurrentSender();
            text = this.getString();

            if (contains("<<banner>>")) {
                text = expandBanner(text);
            }

            if (contains("<<link>>")) {
                linkAlias = replaceLinkWithAlias(text);
                text = appendLinkData(text);
            }

            // An expired demo returns before anything is sent, leaving the user in the editor.
            if (midlet.regStatus().equals("false")) {
                midlet.AlertMe("Sorry", "Demo version is expired, please register FunSMS. Buy the license code from www.samplesoft.example", null, AlertType.INFO, 5000, this);
                return;
            } else {
                sender = new SmsSender(midlet, chatScreen);
                sender.send("sms://" + destNumber, "89", text);
                if (contains("<<link>>")) {
                    chatScreen.appendMessage("Me", new Date(), linkAlias, null, false, false);
                } else {
                    chatScreen.appendMessage("Me", new Date(), text, null, false, false);
                }
            }
        } else {
            // Unknown commands do nothing and keep this screen.
            return;
        }
        midlet.setDisplayable(chatScreen);
    }

    /**
     * Replaces only the first "<<link>>" with "WebLink:" plus the alias, e.g. "Hi <<link>>" gives
     * "Hi WebLink:" + alias. Without the marker the input comes back unchanged.
     */
    private String replaceLinkWithAlias(String inStr) {
        String result = inStr;
        int start = inStr.indexOf("<<link>>");
        if (start != -1) {
            StringBuffer sb = new StringBuffer(inStr);
            sb.delete(start, start + "<<link>>".length());
            String alias = midlet.getLinkAlias();
            result = sb.insert(start, "WebLink:" + alias).toString();
        }
        return result;
    }

    /**
     * Replaces the first "<<banner>>" with the banner data. The marker must be present: with
     * indexOf -1, delete throws StringIndexOutOfBoundsException.
     */
    private String expandBanner(String inStr) {
        int start = inStr.indexOf("<<banner>>");
        StringBuffer sb = new StringBuffer(inStr);
        sb.delete(start, start + "<<banner>>".length());
        String banner = midlet.getBannerData();
        String result = sb.insert(start, banner).toString();
        return result;
    }

    /**
     * Removes the first "<<link>>" and appends a space and the link data at the end, e.g. "Hi
     * <<link>>" becomes "Hi  " + link, with two spaces. Same precondition as expandBanner.
     */
    private String appendLinkData(String inStr) {
        String result = inStr;
        int start = inStr.indexOf("<<link>>");
        StringBuffer sb = new StringBuffer(inStr);
        sb.delete(start, start + "<<link>>".length());
        String link = midlet.getLinkData();
        result = sb.append(" " + link).toString();
        return result;
    }

    /**
     * Adds the effect at the end of the text, not at the cursor; an effect that would pass the
     * box's size is left out.
     */
    public final void appendText(String effect) {
        String body = this.getString();
        body += effect;
        if (body.length() <= this.getMaxSize())
            this.setString(body);
    }

}
