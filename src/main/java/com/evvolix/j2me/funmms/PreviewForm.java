/*
 * Renders the marked-up part of a banner spec as a sequence of text bubble items, so the user can
 * see it before sending. The text is parsed once in the constructor by a MarkupParser bound to the
 * parent ChatSession. Back is the only command.
 */
package com.evvolix.j2me.funmms;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class PreviewForm extends Form implements CommandListener {

    private Command backCommand;
    private String bannerSpec;
    private FunSMS app;
    private TextBubbleItem[] items;
    private ChatSession parentScreen;
    private MarkupParser parser;
    private BannerForm bannerForm;

    public PreviewForm(FunSMS app, ChatSession parentScreen, BannerForm bannerForm, String bannerSpec) {
        super("Preview");
        this.app = app;
        this.parentScreen = parentScreen;
		this.bannerForm = bannerForm;
        this.bannerSpec = bannerSpec;
        // bannerSpec must contain '-'; the source is the text before the first one. Without a '-',
        // substring(0, -1) throws.
        int specEnd = this.bannerSpec.indexOf('-');
        String source = this.bannerSpec.substring(0, specEnd);

        // A collection is requested before the parser and bubble items are allocated.
        System.gc();
        parser = new MarkupParser(source, this.parentScreen);
        // The bubbles come back as an array and are appended in array order; an empty array leaves
        // the form with only the Back command.
        items = parser.createBubbles(source, this.app, this.parentScreen);
        int size = items.length;
        for (int i = 0; i <= size - 1; i++) {
            this.append(items[i]);
        }

        backCommand = new Command("Back", Command.BACK, 1);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == backCommand) {
            // Back returns to the banner form, not to parentScreen.
            app.setDisplayable(bannerForm);
        } 
    }
}
