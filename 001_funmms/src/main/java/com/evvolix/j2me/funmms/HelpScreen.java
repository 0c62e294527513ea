/*
 * Builds a read-only help page entirely in the constructor: a logo, a general description, then
 * one section per main command. Each section is a bold name followed by a small-font description
 * and two blank-line items. Nothing changes after construction, so the same form can be shown
 * again as it is. Back returns to the chat session it was given. System opens a new SystemInfoForm
 * that receives this form as its way back.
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
import javax.microedition.lcdui.StringItem;

public final class HelpScreen  extends Form implements CommandListener{

private Command backCommand=null;
private Command systemCommand=null;
private Font smallFont=null;
private Font boldFont=null;
private String spacer=null;
private Image logoImage=null;


private ChatSession previousScreen=null;
private FunSMS midlet=null;
private SystemInfoForm systemScreen=null;

/**
 * previousScreen is only stored and later used as the Back target.
 */
public HelpScreen(FunSMS midlet,ChatSession previousScreen){

super("Help");
this.midlet=midlet;
this.previousScreen=previousScreen;

systemCommand=new Command("System",Command.OK,1);
backCommand=new Command("Back",Command.BACK,1);

// An IOException is ignored and leaves logoImage null, so the text still appears even without a
// logo.
try {
    this.logoImage=Image.createImage("/s210.png");
} catch (IOException ex) {
    
}

// Appended after the main text to leave empty space below it.
this.spacer=" \n\n";

ImageItem logoItem=new ImageItem(null,logoImage,ImageItem.LAYOUT_DEFAULT,null);
append(logoItem);

// Begins with a newline so the text starts below the logo item.
String text="\n"+
            "FunSMS is a SMS chat software that allows you to "+
            "exchange cool smileys, animations,"+
            "colorful banners, online videos, online music and much more "+
            "with your friends."+
            "You can also save,delete and modify your secret contacts list "+
            "as well as SMS Chats done with them.\n\n"+

            "IMPORTANT:In order to use SMS features of FunSMS, both message sender and receiver "+
            "should have FunSMS installed on their mobilephones,"+
            "The available features and look and feel may vary between "+
            "different models of mobilephones.Please download and read "+
            "FunSMS User Manual from our website to enjoy the real cool features of this software.To avoid prompts, please open App.Manager on your handset and set all permissions for FunSMS as allowed and always allowed.";
// The text is built once; only the spacer is appended to the literal.
text=new StringBuffer(text).append(this.spacer).toString();

// Every description text uses this font.
smallFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
// A null label means only the text itself is shown.
StringItem helpItem=new StringItem(null,text);
helpItem.setFont(smallFont);
append(helpItem);
// Form.append(String) adds each newline as its own item, which gives two blank lines between
// sections.
append("\n");
append("\n");

// Same small system font in bold, used for the command names.
boldFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

// The bold headings are created first and appended later, each just before its description.
StringItem sms=new StringItem(null,"New SMS");
sms.setFont(boldFont);

StringItem mms=new StringItem(null,"New MMS");
mms.setFont(boldFont);


StringItem clear=new StringItem(null,"Clear");
clear.setFont(boldFont);

StringItem chats=new StringItem(null,"Chats");
chats.setFont(boldFont);

StringItem friends=new StringItem(null,"Friends");
friends.setFont(boldFont);

StringItem settings=new StringItem(null,"Settings");
settings.setFont(boldFont);

StringItem help=new StringItem(null,"Help");
help.setFont(boldFont);

StringItem exit=new StringItem(null,"Exit");
exit.setFont(boldFont);

StringItem about=new StringItem(null,"About");
about.setFont(boldFont);
StringItem register=new StringItem(null,"Register");
register.setFont(boldFont);
StringItem sreg=new StringItem(null,"\n"+"Register command is used to unlock the software."+"License Key can be purchased from www.appworks.example using Paypal and other payment methods.");
sreg.setFont(smallFont);

// Each description starts with "\n" so it sits on the line below its bold heading.
StringItem ssms=new StringItem(null,"\n"+"New SMS command is used to compose a new message in a textbox. To add your own picture in SMS chat please add a new friend by the name Me and put your own picture and phone number");
ssms.setFont(smallFont);

 // Sections are appended in this order: New SMS, New MMS, Clear, Chats, Friends, Settings, Help,
 // About, Exit.
 append(sms);
append(ssms);
append("\n");
append("\n");



StringItem smms=new StringItem(null,"\n"+"New MMS allows you to send colorful messages to any user.Just add your message, picture and give it a nice title. Even users without FunSMS on their mobile will receive this message. You can also send it to an Email address");

 append(mms);
append(smms);
append("\n");
append("\n");

StringItem sclear=new StringItem(null,"\n"+"Clear command clears the screen of the active chat session. It is strongly recommended to use Clear command after every few messages ");
sclear.setFont(smallFont);

 append(clear);
append(sclear);
append("\n");
append("\n");

StringItem schats=new StringItem(null,"\n"+"Allows to save,load or delete a chat session ");
schats.setFont(smallFont);

 append(chats);
append(schats);
append("\n");
append("\n");

StringItem sfriends=new StringItem(null,"\n"+"Allows to add,delete or modify friends cellphone numbers."+"In order to display your own picture in the chat sessions, you must create a friend called Me with your own number and picture.");
sfriends.setFont(smallFont);

 append(friends);
append(sfriends);
append("\n");
append("\n");

StringItem ssettings=new StringItem(null,"\n"+"Users can enable or disable sounds,vibrations,flashlight"+" or password.You can also adjust the volume of the sound effects."+
                                              "Password can be changed using Settings menu as well.");
ssettings.setFont(smallFont);

 append(settings);
append(ssettings);
append("\n");
append("\n");

StringItem shelp=new StringItem(null,"\n"+"Displays this help screen.");
shelp.setFont(smallFont);

 append(help);
append(shelp);
append("\n");
append("\n");

StringItem sabout=new StringItem(null,"\n"+"Displays product version and copyrights information.");
sabout.setFont(smallFont);

 append(about);
append(sabout);
append("\n");
append("\n");

StringItem sexit=new StringItem(null,"\n"+"Quits the FunSMS Application.");
sexit.setFont(smallFont);

// Exit is the last section and has no blank lines after it.
append(exit);
append(sexit);




// System is OK type and Back is BACK type; the device decides where each one is placed.
addCommand(systemCommand);
addCommand(backCommand);
setCommandListener(this);

}

/**
 * Commands are matched by identity against the two objects made in the constructor.
 */
public void commandAction(Command c,Displayable d){

if(c==backCommand){

  this.midlet.setDisplayable(this.previousScreen);

}else if(c==this.systemCommand){

    // A new SystemInfoForm is built on every press and returns to this form.
    systemScreen=new SystemInfoForm(this.midlet,this);
    midlet.setDisplayable(systemScreen);

}

}
}
