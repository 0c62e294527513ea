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

/**
 * Help form that lists the chat commands. Back returns to the ChatSession given at construction,
 * and System opens system information.
 */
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

public HelpScreen(FunSMS midlet,ChatSession previousScreen){

super("Help");
this.midlet=midlet;
this.previousScreen=previousScreen;

systemCommand=new Command("System",Command.OK,1);
backCommand=new Command("Back",Command.BACK,1);

// If the logo cannot be loaded the exception is ignored and logoImage stays null, so the ImageItem
// below is built without an image.
try {
    this.logoImage=Image.createImage("/s210.png");
} catch (IOException ex) {
    
}

this.spacer=" \n\n";

ImageItem i1=new ImageItem(null,logoImage,ImageItem.LAYOUT_DEFAULT,null);
append(i1);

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
// The trailing " \n\n" spacer leaves blank space under the description.
text=new StringBuffer(text).append(this.spacer).toString();

// Every description text uses this font.
smallFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
StringItem helpItem=new StringItem(null,text);
helpItem.setFont(smallFont);
append(helpItem);
append("\n");
append("\n");

// Same small system font in bold, used for the command names.
boldFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

StringItem commandItem=new StringItem(null,"New SMS");
commandItem.setFont(boldFont);

StringItem commandItem1=new StringItem(null,"New MMS");
commandItem1.setFont(boldFont);


StringItem commandItem2=new StringItem(null,"Clear");
commandItem2.setFont(boldFont);

StringItem commandItem3=new StringItem(null,"Chats");
commandItem3.setFont(boldFont);

StringItem commandItem4=new StringItem(null,"Friends");
commandItem4.setFont(boldFont);

StringItem commandItem5=new StringItem(null,"Settings");
commandItem5.setFont(boldFont);

StringItem commandItem6=new StringItem(null,"Help");
commandItem6.setFont(boldFont);

StringItem commandItem7=new StringItem(null,"Exit");
commandItem7.setFont(boldFont);

StringItem commandItem8=new StringItem(null,"About");
commandItem8.setFont(boldFont);
StringItem commandItem9=new StringItem(null,"Register");
commandItem9.setFont(boldFont);
StringItem commandItem91=new StringItem(null,"\n"+"Register command is used to unlock the software."+"License Key can be purchased from www.appworks.example using Paypal and other payment methods.");
commandItem91.setFont(smallFont);

StringItem commandItemSub=new StringItem(null,"\n"+"New SMS command is used to compose a new message in a textbox. To add your own picture in SMS chat please add a new friend by the name Me and put your own picture and phone number");
commandItemSub.setFont(smallFont);

 // Each entry is a bold command name, then its small-font description, then two "\n" strings as a
 // gap. Append order, not creation order, sets the on-screen order, so About comes before Exit.
 append(commandItem);
append(commandItemSub);
append("\n");
append("\n");



StringItem commandItemSub1=new StringItem(null,"\n"+"New MMS allows you to send colorful messages to any user.Just add your message, picture and give it a nice title. Even users without FunSMS on their mobile will receive this message. You can also send it to an Email address");

 append(commandItem1);
append(commandItemSub1);
append("\n");
append("\n");

StringItem commandItemSub2=new StringItem(null,"\n"+"Clear command clears the screen of the active chat session. It is strongly recommended to use Clear command after every few messages ");
commandItemSub2.setFont(smallFont);

 append(commandItem2);
append(commandItemSub2);
append("\n");
append("\n");

StringItem commandItemSub3=new StringItem(null,"\n"+"Allows to save,load or delete a chat session ");
commandItemSub3.setFont(smallFont);

 append(commandItem3);
append(commandItemSub3);
append("\n");
append("\n");

StringItem commandItemSub4=new StringItem(null,"\n"+"Allows to add,delete or modify friends cellphone numbers."+"In order to display your own picture in the chat sessions, you must create a friend called Me with your own number and picture.");
commandItemSub4.setFont(smallFont);

 append(commandItem4);
append(commandItemSub4);
append("\n");
append("\n");

StringItem commandItemSub5=new StringItem(null,"\n"+"Users can enable or disable sounds,vibrations,flashlight"+" or password.You can also adjust the volume of the sound effects."+
                                              "Password can be changed using Settings menu as well.");
commandItemSub5.setFont(smallFont);

 append(commandItem5);
append(commandItemSub5);
append("\n");
append("\n");

StringItem commandItemSub6=new StringItem(null,"\n"+"Displays this help screen.");
commandItemSub6.setFont(smallFont);

 append(commandItem6);
append(commandItemSub6);
append("\n");
append("\n");

StringItem commandItemSub8=new StringItem(null,"\n"+"Displays product version and copyrights information.");
commandItemSub8.setFont(smallFont);

 append(commandItem8);
append(commandItemSub8);
append("\n");
append("\n");

StringItem commandItemSub7=new StringItem(null,"\n"+"Quits the FunSMS Application.");
commandItemSub7.setFont(smallFont);

// The last entry gets no trailing newlines.
append(commandItem7);
append(commandItemSub7);




addCommand(systemCommand);
addCommand(backCommand);
setCommandListener(this);

}

public void commandAction(Command c,Displayable d){

if(c==backCommand){

  this.midlet.setDisplayable(this.previousScreen);

}else if(c==this.systemCommand){

    // A new SystemInfoForm is built on every press. This screen is passed so the form can come
    // back here.
    systemScreen=new SystemInfoForm(this.midlet,this);
    midlet.setDisplayable(systemScreen);

}

}
}
