package com.evvolix.j2me.funmms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * Static about screen. Back returns to the chat screen; Blog asks the platform to open a web page.
 */
public final class AboutForm extends Form implements CommandListener {

    //references
    private FunSMS midlet;
    private ChatSession chatScreen;

    //commands
    private Command backCommand, blogCommand;

    //ui
    private Image logoImage;

    private Font font;

    /** Creates a new instance of AboutForm */
    public AboutForm(FunSMS midlet, ChatSession chatScreen) {
        super("About");

        this.midlet = midlet;
        this.chatScreen = chatScreen;

        blogCommand = new Command("Blog", Command.OK, 1);
        backCommand = new Command("Back", Command.BACK, 1);

        try {
            // If loading fails, logoImage stays null and the item shows no image; the rest of the
            // form still builds.
            logoImage = Image.createImage("/logo.png");
        } catch (IOException exc) {
        }

        // ImageItem accepts a null image, so a missing logo does not stop construction.
        ImageItem iconItem = new ImageItem(null, logoImage, Item.LAYOUT_CENTER, null);

        append(iconItem);
        append("\n");
        // One small italic font is shared by all text items.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);

        // The leading "\n" in each string starts every item on a new line.
        StringItem devTitle = new StringItem(null, "\nDeveloped By:");
        devTitle.setFont(font);
        devTitle.setLayout(Item.LAYOUT_CENTER);

        StringItem authorName = new StringItem(null, "\nJohn Smith");
        authorName.setFont(font);
        authorName.setLayout(Item.LAYOUT_CENTER);

        StringItem company = new StringItem(null, "\n\nSample Software");
        company.setFont(font);
        company.setLayout(Item.LAYOUT_CENTER);

        String version = "7.0MMS";
        StringItem verItem = new StringItem(null, "\nFunSMS v" + version);
        verItem.setFont(font);
        verItem.setLayout(Item.LAYOUT_CENTER);
        // Append order sets display order, so the version line comes right after the logo, before
        // the credits built above.
        append(verItem);

        append(devTitle);
        append(authorName);
        append(company);

        StringItem rightItem = new StringItem(null, "\nAll rights reserved");
        rightItem.setFont(font);
        rightItem.setLayout(Item.LAYOUT_CENTER);
        append(rightItem);

        StringItem webItem = new StringItem(null, "\nOur site:www.samplesoft.example");
        webItem.setFont(font);
        webItem.setLayout(Item.LAYOUT_CENTER);
        append(webItem);

        StringItem emailLabelItem = new StringItem(null, "\nEmail:");
        emailLabelItem.setFont(font);
        emailLabelItem.setLayout(Item.LAYOUT_CENTER);
        append(emailLabelItem);

        StringItem emailItem = new StringItem(null, "\nsupport@samplesoft.example");
        emailItem.setFont(font);
        emailItem.setLayout(Item.LAYOUT_CENTER);
        append(emailItem);

        // The trailing newline adds space below the last item.
        append("\n");

        addCommand(blogCommand);
        addCommand(backCommand);
        setCommandListener(this);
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
        if (c == backCommand) {
            midlet.setDisplayable(chatScreen);
        } else if (c == blogCommand) {
            try {
                // The device may handle this request only after the MIDlet exits.
                midlet.platformRequest("http://www.samplesoft.example/mobileblog.php?sw=FunSMS&ver=6.0&lang=en");
            } catch (ConnectionNotFoundException exc) {
                // If the platform cannot handle the URL, the About screen stays as it is.
                return;
            }
        }
    }
}
