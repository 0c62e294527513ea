/*
 * Form for composing an MMS from recipient mobile and email fields, a picture, a title and a
 * message. Preview and Send both call buildMessage, which gives the picture, title and prefixed
 * text to MmsImageBuilder to render one image. For a registered copy with at least one recipient,
 * Send encodes that image as a single-frame GIF into the public mmsData and starts an MmsSender
 * thread. The thread reads the fields and mmsData back through this form. On devices that report
 * video capture, the picture can be replaced through CameraScreen and setPicture.
 */
package com.evvolix.j2me.funmms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

public final class MmsComposer  extends Form implements CommandListener,ItemCommandListener{
private TextField messageField=null;
private TextField titleField=null;
private TextField emailField=null;
private TextField mobileField=null;

private Command backCommand=null;
private ChatSession previousScreen=null;
private FunSMS midlet=null;
private Image picture=null;
  
/**
 * Filled before the sender thread starts; MmsSender reads it directly.
 */
public byte[] mmsData=null;

private ImageItem pictureItem=null;
private Command sendCommand=null;
private Command changeCommand=null;

private Command previewCommand=null;

private CameraScreen cameraScreen=null;

private Image composedImage=null;

private MmsPreview previewScreen=null;

private MmsImageBuilder mmsBuilder=null;

public MmsComposer(FunSMS midlet,ChatSession previousScreen){
super("Compose MMS");

this.midlet=midlet;
this.previousScreen=previousScreen;

// The message is limited to 5000 characters, the title to 18 and each recipient to 100.
this.messageField=new TextField("Message:",null,5000, TextField.ANY);
this.titleField=new TextField("Title:",null,18, TextField.ANY);
this.emailField=new TextField("To:(Email)",null,100,TextField.EMAILADDR);
this.mobileField=new TextField("To:(Mobile)",null,100,TextField.PHONENUMBER);

this.sendCommand=new Command("Send",Command.ITEM,1);
this.backCommand=new Command("Back",Command.BACK,1);
this.previewCommand=new Command("Preview",Command.ITEM,1);
  
this.changeCommand=new Command("Change",Command.OK,1);

this.picture=loadPlaceholder();
this.pictureItem=new ImageItem(null,this.picture,ImageItem.LAYOUT_CENTER,null);
// Change is the item's default command, so selecting the picture triggers it.
this.pictureItem.addCommand(this.changeCommand);
this.pictureItem.setDefaultCommand(this.changeCommand);
this.pictureItem.setItemCommandListener(this);


Image tmpImage=null;

try {
    
    tmpImage = Image.createImage("/203.png");
    
} catch (IOException ioe) {

    tmpImage = null;
}

append(this.mobileField);
append(this.emailField);
append(this.pictureItem);
append(this.titleField);
append(this.messageField);
addCommand(this.previewCommand);
addCommand(this.backCommand);
addCommand(this.sendCommand);
setCommandListener(this);

}

/**
 * Replaces the image that the next buildMessage will render.
 */
public void setPicture(Image picture){
  
  this.picture=picture;
  this.pictureItem.setImage(this.picture);
  
}
private Image loadPlaceholder(){

Image tmpImage=null;

try {

    tmpImage=Image.createImage("/s208.png");

} catch (IOException ex) {

  midlet.AlertMe("Sorry", "An I/O error has occured", null,AlertType.INFO, 5000, this);

}

return tmpImage;

}

/**
 * An empty title becomes null, so the builder sees null for both a missing and an empty title. The
 * text is "196133", the midlet's color id and "00", followed by the user's message; e.g. color id
 * "5" and "hi" give "196133500hi".
 */
private Image buildMessage(){

String stringMessage=null;

String stringTitle=titleField.getString();

if(stringTitle!=null){

  if(stringTitle.length()==0){

    stringTitle=null;
    
  }
  
}

stringMessage="196133"+midlet.getColorID()+"00";

stringMessage=stringMessage+this.messageField.getString();

System.gc();
  
// Renders whatever image pictureItem currently holds.
this.mmsBuilder=new MmsImageBuilder(this.pictureItem.getImage(),stringTitle,stringMessage,this.midlet,this.previousScreen);

Image tmpImage=mmsBuilder.render();

return tmpImage;

}

/**
 * Item command handler; only Change on the picture item is acted on.
 */
public void commandAction(Command c,Item i){

String mediaCaptureVersion=null;
mediaCaptureVersion=System.getProperty("microedition.io.file.FileConnection.version");

if(c==this.changeCommand){

   System.gc();

   String anyVideo="";

   anyVideo = System.getProperty("supports.video.capture");

   // the picture can only be changed on devices with camera capture
   if(anyVideo!=null&&anyVideo.equals("true")){
   
       cameraScreen=new CameraScreen(midlet,this);
       this.midlet.setDisplayable(cameraScreen);

   }else{


   }


}

}
public void commandAction(Command c,Displayable d){

 if(c==this.backCommand){

    midlet.setDisplayable(this.previousScreen);

 }else if(c==this.sendCommand){

   // Any status other than "Registered" shows the demo alert instead of sending.
   if(midlet.regStatus().equals("Registered")){

      // If both recipient fields are empty, Send does nothing.
      if(this.emailField.getString().length()==0&&this.mobileField.getString().length()==0){

      }else{

        this.composedImage=buildMessage();
        
        Image image=this.composedImage;

     ByteArrayOutputStream outStream=null;

     GifEncoder encoder=null;

      outStream=new ByteArrayOutputStream();
      encoder=new GifEncoder();
      // start, addFrame and finish must run in this order, and the bytes are taken only after
      // finish.
      encoder.start(outStream);
      encoder.addFrame(image);
      encoder.finish();
      mmsData=outStream.toByteArray();

        MmsSender mmSender=new MmsSender(this);
        Thread senderThread=new Thread(mmSender);
        // Sending runs on its own thread so the command callback returns at once.
        senderThread.start();

      }

   }else{

        midlet.AlertMe("Sorry", "Demo version cannot send MMS", null,AlertType.INFO, 5000, this);

   }


}else if(c==this.previewCommand){

   // The image is rebuilt on every Preview, so it reflects the current fields.
   this.composedImage=buildMessage();

   System.gc();

   this.previewScreen=new MmsPreview(this.midlet,this.previousScreen,this,this.composedImage);
   midlet.setDisplayable(this.previewScreen);

}

}

/**
 * Package-private accessors used by MmsSender on its thread.
 */
TextField getMobileField(){

return this.mobileField;

}

TextField getEmailField(){

return this.emailField;

}

FunSMS getMidlet(){

return this.midlet;

}

}
