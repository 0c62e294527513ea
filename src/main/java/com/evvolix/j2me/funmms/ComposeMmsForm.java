/*
 * Collects recipients, a picture, a title and message text, and MessageBubbleImage renders them
 * into one bubble image. Preview shows that image in MmsPreviewForm. Send first checks
 * registration and that at least one recipient is given, then encodes the image as a GIF into
 * mmsBytes and starts an MmsSender on a new thread with this form, whose public mmsBytes and
 * recipient getters it can read. Change on the picture opens CameraCaptureForm only when the
 * device reports video capture, and setPicture puts the new image in place.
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

public final class ComposeMmsForm extends Form implements CommandListener,ItemCommandListener
{

 private FunSMS app=null;
 private ChatSession mainMenu=null;
 private Command sendCommand=null;
 private Command backCommand=null;
 private Command previewCommand=null;
 private MessageBubbleImage mmsBuilder=null;
 private Image composedImage;
 private TextField messageField=null;
 private Image pictureImage=null;
 private ImageItem imageItem=null;
 private Command changeCommand=null;
 private TextField titleField=null;
 private MmsPreviewForm previewForm=null;
 private TextField emailField=null;
 private TextField mobileField=null;
 private CameraCaptureForm videoCaptureScreen=null;
 public byte [] mmsBytes;

    public ComposeMmsForm(FunSMS app, ChatSession mainMenu)
     {

         super("Compose MMS");
    this.app=app;
    this.mainMenu=mainMenu;
    // The TextField capacities set the maximum lengths: 5000 for the message, 18 for the title and
    // 100 for each recipient.
    messageField = new TextField("Message:", null, 5000, TextField.ANY);
     titleField = new TextField("Title:", null, 18, TextField.ANY);
     emailField =new TextField("To:(Email)",null,100,TextField.EMAILADDR);
     mobileField = new TextField("To:(Mobile)", null, 100, TextField.PHONENUMBER);

   sendCommand  = new Command("Send",Command.ITEM,1);
    backCommand    = new Command("Back",Command.BACK,1);
    previewCommand = new Command("Preview",Command.ITEM,1);
    changeCommand = new Command("Change",Command.OK,1);

        // Null when the default resource cannot be read, in which case the item shows no picture.
        pictureImage=loadDefaultImage();
        imageItem=new ImageItem(null, pictureImage, Item.LAYOUT_CENTER, null);
        imageItem.addCommand(changeCommand);
        imageItem.setDefaultCommand(changeCommand);
    imageItem.setItemCommandListener(this);

  try
        {
          Image.createImage("/203.png");
      }catch (IOException e) {}

    append(mobileField);

    append(emailField);
        append(imageItem);
        append(titleField);
    append(messageField);

    addCommand(previewCommand);
    addCommand(backCommand);
    addCommand(sendCommand);

    setCommandListener(this);

    }

    public void setPicture(Image picture)
    {

        pictureImage=picture;
        imageItem.setImage(pictureImage);

    }

    private Image loadDefaultImage()
    {
     Image img=null;

     try
       {

        img=Image.createImage("/s208.png");

       }
       catch(IOException e)
       {

          app.AlertMe("Sorry","An I/O error has occured",null,AlertType.INFO,5000,this);
        return null;

       }

        return img;


    }

  /**
   * Renders whatever image the picture item currently holds, so a picture set through setPicture
   * is used.
   */
  private Image buildMms()
    {
    String title=null;



    title=titleField.getString();

    // An empty title becomes null so MessageBubbleImage gets no title at all.
    if(title!=null&&title.length()==0)
         title=null;

    // A fixed prefix and the colour ID from the app go in front of the typed text.
    String txt = "19" + "6" + "133" + app.getColorID() + "00" + messageField.getString();

    System.gc();
    mmsBuilder=new MessageBubbleImage(imageItem.getImage(),title,txt,app,mainMenu);

     return mmsBuilder.getImage();

    }

public final void commandAction(Command cmd,Item item)
 {
  if(cmd==changeCommand)
  {
    System.gc();

      String videoSupport = System.getProperty("supports.video.capture");

    // Without the property, or with any other value than "true", Change does nothing.
    if(videoSupport != null && videoSupport.equals("true"))

      {


        videoCaptureScreen=new CameraCaptureForm(app,this);


        app.setDisplayable(videoCaptureScreen);

      }






  }
 }

  public final void commandAction(Command c,Displayable d)
  {

   if(c==backCommand)
   {
    app.setDisplayable(mainMenu);
    return;

   }

   if(c==sendCommand)
   {
    if (!app.regStatus().equals("Registered"))
    {
     app.AlertMe("Sorry","Demo version cannot send MMS",null,AlertType.INFO,5000,this);
     return;
    }


    // With both recipient fields empty, Send returns without any message.
    if(emailField.getString().length()==0&&mobileField.getString().length()==0)
      return;

    composedImage=buildMms();


    MmsSender sndr;
    Thread thr;

    ByteArrayOutputStream stream = new ByteArrayOutputStream();

    GifEncoder encoder = new GifEncoder();

    encoder.start(stream);

    encoder.addFrame(composedImage);

    encoder.finish();

    // mmsBytes is filled before the sender thread starts, so the sender sees the finished GIF.
    mmsBytes=stream.toByteArray();


     sndr=new MmsSender(this);
     thr=new Thread(sndr);
     thr.start();


    return;

   }

if(c==previewCommand)
   {

    composedImage=buildMms();
    System.gc();
    previewForm=new MmsPreviewForm(app,mainMenu,this,composedImage);
    app.setDisplayable(previewForm);

   }
  }

 TextField getMobileField()
   {
   return mobileField;
   }

 TextField getEmailField()
   {
   return emailField;
   }

 FunSMS getApp()
 {
  return app;
 }
}
