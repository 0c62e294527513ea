/*
 * Collects banner text and styling on one form and turns them into a spec string. Each popup's
 * selected index picks the matching entry of a parallel code array. getSpec joins those codes with
 * the colour part from app.getColorID, the effect index and the text. Preview hands the spec to a
 * PreviewForm, and Add stores it with the "*b" prefix. The two StoredColorItem swatches call back
 * into openPicker, while setForegroundColor and setBackgroundColor repaint a swatch and persist
 * its colour.
 */
package com.evvolix.j2me.funmms;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Composes a banner: text with a font, a style, an effect, a bubble colour ("backg") and a text
 * colour ("foreg"). The banner is "*b" + header + text + "-", where the 20-character header is
 * font code (3), style code (3), bubble RGB hex (6), text RGB hex (6) and effect (2), the layout
 * that TextBubbleItem.parseHeader reads.
 */
public final class BannerForm extends Form implements CommandListener {

    /**
     * Indexes match FONT_CODES one to one; the font popup's selected index reads both arrays, so
     * the two must keep the same length and order.
     */
    private static final String[] FONT_NAMES = { "System Small", "System Medium", "System Large",
            "Monospace Small", "Monospace Medium", "Monospace Large", "Proportional Small",
            "Proportional Medium", "Proportional Large" };
    private static final String[] FONT_CODES = { "164", "162", "161", "196", "194", "193", "148", "146", "145" };
    private static final String[] STYLE_NAMES = { "Plain", "Bold", "Italic", "Underlined" };
    /**
     * Parallel to STYLE_NAMES, for example "Bold" at index 1 gives "137".
     */
    private static final String[] STYLE_CODES = { "129", "137", "133", "131" };
    /**
     * No code array here: the selected index itself becomes the effect, padded with "0" in
     * getSpec.
     */
    private static final String[] EFFECT_NAMES = { "None", "Blinking", "Colours", "Words", "Transparent" };

    private FunSMS app;
    private ChatSession chatSession;
    private MessageTextBox messageTextBox;
    private EffectsList effectsList;
    private TextField textField;
    private ChoiceGroup fontGroup, styleGroup, effectGroup;
    private StoredColorItem foregroundItem, backgroundItem;
    private Command addCommand, previewCommand, backCommand;

    public BannerForm(FunSMS app, ChatSession chatSession, MessageTextBox messageTextBox, EffectsList effectsList) {
        super("Banner");
        this.app = app;
        this.chatSession = chatSession;
        this.messageTextBox = messageTextBox;
        this.effectsList = effectsList;
        // The text is capped at 100 characters; an empty string blocks Preview and Add.
        textField = new TextField("Text", null, 100, TextField.ANY);
        fontGroup = new ChoiceGroup("Font", ChoiceGroup.POPUP, FONT_NAMES, null);
        styleGroup = new ChoiceGroup("Style", ChoiceGroup.POPUP, STYLE_NAMES, null);
        effectGroup = new ChoiceGroup("Effect", ChoiceGroup.POPUP, EFFECT_NAMES, null);
        // Each swatch is a quarter of the form width and 16 pixels high, and its key names the
        // store record it loads or creates.
        backgroundItem = new StoredColorItem(this, app, getWidth() / 4, 16, "Bubble Colour", "backg");
        foregroundItem = new StoredColorItem(this, app, getWidth() / 4, 16, "Text Colour", "foreg");
        append(textField);
        append(fontGroup);
        append(styleGroup);
        append(effectGroup);
        append(backgroundItem);
        append(foregroundItem);
        addCommand = new Command("Add", Command.OK, 1);
        previewCommand = new Command("Preview", Command.ITEM, 1);
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(addCommand);
        addCommand(previewCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * The header and text followed by '-', without the leading "*b".
     */
    final String getSpec() {
        // Traced: System Large (index 2), Bold (index 1) and Words (index 3) give "161" + "137" +
        // colour part + "03" + text + "-". The "0" keeps the effect two characters only while the
        // index stays below 10.
        return FONT_CODES[fontGroup.getSelectedIndex()] + STYLE_CODES[styleGroup.getSelectedIndex()]
                + app.getColorID() + "0" + effectGroup.getSelectedIndex() + textField.getString() + "-";
    }

    public final void commandAction(Command c, Displayable d) {
        // Back is checked before the empty-text test, so it works with no text entered.
        if (c == backCommand) {
            app.setDisplayable(effectsList);
        } else if (textField.getString().length() == 0) {
            app.AlertMe("SORRY", "Invalid Data, TRY AGAIN", null, AlertType.INFO, 2000, this);
        } else if (c == previewCommand) {
            app.setDisplayable(new PreviewForm(app, chatSession, this, getSpec()));
        } else if (c == addCommand) {
            // The stored spec carries the "*b" prefix, while the message box gets only the
            // "<<banner>>" placeholder.
            app.setBannerData("*b" + getSpec());
            messageTextBox.appendText("<<banner>>");
            app.AlertMe("Effects", "Banner Added", null, AlertType.INFO, 1000, effectsList);
        }
    }

    /**
     * ColorChooserForm's flag tells whether the chosen colour is the background.
     */
    final void openPicker(boolean fore) {
        // The Text Colour swatch calls openPicker(true), which passes false.
        app.setDisplayable(new ColorChooserForm(app, this, !fore));
    }

    final void setForegroundColor(int red, int green, int blue) {
        setSwatch(foregroundItem, "foreg", red, green, blue);
    }

    final void setBackgroundColor(int red, int green, int blue) {
        setSwatch(backgroundItem, "backg", red, green, blue);
    }

    /** Shows the colour on the swatch and stores it under the swatch's key. */
    private static void setSwatch(StoredColorItem swatch, String key, int red, int green, int blue) {
        // The fields must be set first because updateColor saves and draws from the fields, not
        // from its argument.
        StoredColorItem.setRed(swatch, red);
        StoredColorItem.setGreen(swatch, green);
        StoredColorItem.setBlue(swatch, blue);
        swatch.updateColor(key);
    }

    static StoredColorItem getForegroundItem(BannerForm form) {
        return form.foregroundItem;
    }

    static StoredColorItem getBackgroundItem(BannerForm form) {
        return form.backgroundItem;
    }
}
