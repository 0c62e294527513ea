/*
 * Shows a startup ad screen that fetches its content over HTTP on a background thread and then
 * rebuilds itself from the reply. The constructor shows a placeholder picture and ticker and
 * starts run. run builds a query URL from the device's SMSC and the form size, reads it through
 * downloadUrl, and copies tagged fields from the text into this form's fields. If the reply lacks
 * the image tag, the text is shown as an alert and a Load command lets the user run it again. An
 * ImageDownloadThread is started with this form; the package-private stream and image accessors
 * give such a helper a place to keep its connection and result, and refreshAdForm turns the stored
 * values into the final screen with View and Skip.
 */
package com.evvolix.j2me.funmms;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Ticker;

public final class AdForm extends Form implements Runnable,CommandListener
{

private FunSMS app=null;
private ChatSession mainMenu=null;
private PasswordForm nextScreen=null;

 /**
  * Form size read once in the constructor; it is sent to the ad server and returned by getAdWidth
  * and getAdHeight.
  */
 private int width=0;
 private int height=0;
 private HttpConnection httpConnection = null;
 /**
  * These three are never opened here; they are only stored through the setters and closed by
  * closeStreams.
  */
 private ContentConnection contentConnection=null;
 private DataInputStream dataStream = null;
 private ByteArrayOutputStream responseBuffer = null;
 private InputStream inputStream = null;
 private Thread loaderThread = null;

 private Command exitCommand = null;
 private Command skipCommand = null;
 private Command viewCommand = null;
 private Command loadCommand = null;
 private Image adImage = null;
 private ImageItem adImageItem=null;
 private Image newsImage = null;
 private String tickerText = null;
 private String adMessage = null;
 private String viewLabel = null;
 private String viewUrl = null;
 /**
  * Set only from the c8 tag, so it keeps its previous value when a reply has no such tag.
  */
 private boolean adReady=false;

 public AdForm(FunSMS app,ChatSession mainMenu)
 {

    super (null);
    this.app=app;
    this.mainMenu=mainMenu;
    setTicker(null);

    width = this.getWidth();
    height = this.getHeight();

    exitCommand = new Command("Exit", Command.EXIT, 1);
    skipCommand = new Command("Skip", Command.EXIT, 1);
    viewCommand = new Command("View", Command.OK, 1);
    loadCommand = new Command("Load", Command.OK, 1);


     try
     {
      newsImage = Image.createImage("/news.png");

      // Scaled only when wider than the form, and both target dimensions passed are the form
      // width.
      if(newsImage.getWidth()>width)
      {

       newsImage=app.scaleImage(newsImage, width, width);

      }
     }catch(IOException e){System.out.println("News bitmap missing");}

       adImageItem=new ImageItem(null, newsImage, Item.LAYOUT_CENTER, null,Item.PLAIN);
       tickerText="FunSMS needs to download an Ad banner to start";

       append(adImageItem);
       setTicker(new Ticker(tickerText));

    

   append("Please wait for Ad to load");
   addCommand(exitCommand);
   setCommandListener(this);


   // The network work runs off the UI event thread so the form can paint and take Exit while it
   // waits.
   loaderThread=new Thread(this);
   loaderThread.start();

 }

 public final void run()
 {
     int index = 0;
    // The property can be absent, so a fixed fallback keeps the character checks below working.
    String smsc = System.getProperty("wireless.messaging.sms.smsc");

    if(smsc==null)
    {
        smsc="103468683468";
    }

    String countryCode = "";

    // The country code is the first two digits after an optional plus, for example "+447..." and
    // "447..." both give "44".
    if(smsc.charAt(0) == '+')
    {
        countryCode = smsc.substring(1, 3);
    }
    else
    {
        countryCode = smsc.substring(0, 2);
    }

    String sName = "FunSMS";
    String sVer = "7.0MMS";
    String sPlatform = "MIDP";
    String width = String.valueOf(this.width);
    String height = String.valueOf(this.height);

    String locale="en";
    // The country code selects the server script and is sent again as the smsc parameter.
    String myUrl = "http://ads.example/funsmsads/" + countryCode + ".php?";

    myUrl += "software=" + sName + "&";

    myUrl += "version=" + sVer + "&";

    myUrl += "platform=" + sPlatform + "&";

    myUrl += "width=" + width + "&";

    myUrl += "height=" + height + "&";

    myUrl += "locale=" + locale + "&";

    myUrl += "smsc=" + countryCode;

    // downloadUrl returns either the body or an error sentence, never null, so the indexOf calls
    // are always made on a string.
    String s = this.downloadUrl(myUrl);

    boolean commandsAvailable = false;

      // The image-URL tag tells an ad reply apart from the error sentences of downloadUrl, which
      // contain no tags.
      int intTmp = s.indexOf("<*c4");

      if(intTmp != -1)
      {
       commandsAvailable = true;

      }
      else
      {
          commandsAvailable = false;
      }

      if(commandsAvailable)
      {

          String strAd = s;
          String intStr = null;
          String tickerStr = null;
          String msgStr = null;
          String viewLblStr = null;
          String viewUrlStr = null;
          String softwareStr = null;
          String imageUrlStr = null;
          String statusStr = null;
          // Each value sits between "<*cN" and "*cN>"; index+4 skips the four-character opener, so
          // "<*c1300*c1>" gives "300". Only the first pair counts, and a missing tag leaves the
          // value null.
          index = strAd.indexOf("<*"+"c1");
          int index2 = strAd.indexOf("*"+"c1>");
          if(index != -1 && index2 != -1) intStr = strAd.substring(index+4, index2);
          index = strAd.indexOf("<*c2");
          index2 = strAd.indexOf("*c2>");
          if(index != -1 && index2 != -1) softwareStr = strAd.substring(index+4, index2);
          index = strAd.indexOf("<*c3");
          index2 = strAd.indexOf("*c3>");
          if(index != -1 && index2 != -1) msgStr = strAd.substring(index+4, index2);
          index = strAd.indexOf("<*c4");
          index2 = strAd.indexOf("*c4>");
          if(index != -1 && index2 != -1) imageUrlStr = strAd.substring(index+4, index2);
          index = strAd.indexOf("<*c5");
          index2 = strAd.indexOf("*c5>");
          if(index != -1 && index2 != -1) tickerStr = strAd.substring(index+4, index2);
          index = strAd.indexOf("<*c6");
          index2 = strAd.indexOf("*c6>");
          if(index != -1 && index2 != -1) viewLblStr = strAd.substring(index+4, index2);
          index = strAd.indexOf("<*c7");
          index2 = strAd.indexOf("*c7>");
          if(index != -1 && index2 != -1) viewUrlStr = strAd.substring(index+4, index2);
          index = strAd.indexOf("<*c8");
          index2 = strAd.indexOf("*c8>");
          if(index != -1 && index2 != -1) statusStr = strAd.substring(index+4, index2);

          if(intStr != null)
          {
           // 360 is used when the tag text is not a whole number.
           int adInterval=360;

                        try
                        {
		           adInterval = Integer.parseInt(intStr);
		        }
		        catch (NumberFormatException nfe)
		        {
		           adInterval = 360;
		        }
		        app.resetAdTimers(adInterval);

	  }
            // Disable if neccessary.

                if(softwareStr != null)
                {
                    // Only the exact text "0" disables the software; any other value is ignored.
                    if(softwareStr.equals("0")) app.disableSoftware();
                }

            // Ad message

                if(msgStr != null)
                {
                    adMessage = msgStr;
		}

            // Ticker text

                if(tickerStr != null)
                {
                    tickerText = tickerStr;
                }

            // View command label

                if(viewLblStr != null)
                {
                    viewLabel = viewLblStr;
                }

            // URL for view command action

                if(viewUrlStr!=null)
                {
                    viewUrl = viewUrlStr;
                }

            // Download Ad Image

                if(imageUrlStr != null)
                {
                    // The image download runs on its own thread, and run returns without waiting
                    // for it.
                    ImageDownloadThread imgDown = new ImageDownloadThread(this, imageUrlStr);
                    imgDown.start();
                }

                if(statusStr != null)
                {

                    // Any value other than "1" clears the ready flag.
                    if(statusStr.equals("1"))
                    {

                        adReady = true;

                    }
                    else
                    {

                        adReady = false;

                    }
                }
      }
      else
      {

        // The alert stays until dismissed, and Load is added so the user can start run again on
        // this form.
        Alert status=new Alert("Ad Status");
        status.setType(AlertType.INFO);
        status.setString(s+".\n"+"Please press Load Command to load the Ad or Relauch FunSMS");
        status.setTimeout(Alert.FOREVER);
        app.setDisplayable(status);
        addCommand(loadCommand);


      }


 }

    /**
     * Opens the URL and, on status 200, returns the whole body; for another status, no network, an
     * I/O failure or a denied permission it returns a message for the user instead.
     */
    private String downloadUrl(String url)
    {
        int ch = 0;
        StringBuffer buff = new StringBuffer();
        String statusMsg = null;
        
        try
        {
            // Open the HTTP Connection.

            httpConnection = (HttpConnection) Connector.open(url);

            // Add any extra headers that may be required.
            httpConnection.setRequestProperty("User-Agent","ADCLIENT_MIDP");

            // Asking for the response code sends the request.
            int status = httpConnection.getResponseCode();

            // Only collect data if we received an HTTP_OK response.

            if(status != HttpConnection.HTTP_OK)
            {
                statusMsg = "Server Problem(" + String.valueOf(status) + ").Please try after few minutes.If problem persists, please contact Us       ";
                closeConnection();
                return statusMsg;
            }

            // Open an input stream

            inputStream = httpConnection.openInputStream();

            // Read the stream.

           while((ch = inputStream.read()) != -1)
           {
               // Each byte becomes one char, so bytes above 127 map to Latin-1 characters rather
               // than being decoded as multi-byte text.
               buff.append((char) ch);
           }

        }
        catch(ConnectionNotFoundException e)
        {
            statusMsg = "Ad not downloaded due to network problem, Please try later.";
            closeConnection();
            return statusMsg;
        }
        catch(IOException e)
        {
            statusMsg = "Ad not downloaded not complete due to I/O problem, Please try later.";
            closeConnection();
            return statusMsg;
        }
        catch(SecurityException e)
        {

            statusMsg="Ad downloading not complete as you have not granted access to network. Please exit,restart and allow network access when prompted.";

            closeConnection();
            return statusMsg;
        }
        finally
        {
           // The finally block also runs after the early returns, so the stream and connection get
           // a second close after closeConnection; close errors are ignored.
           if(inputStream != null) { try {
                                        inputStream.close();

                                       } catch(IOException e) { } }

            if(httpConnection != null) { try {

                                           httpConnection.close();

                                       } catch(IOException e) { } }

        }

        return new String(buff);
    }

    /**
     * A field is set to null only when its close throws; after a normal close the field still
     * refers to the closed object.
     */
    private void closeConnection()
    {
        if(inputStream != null)
        {

            try { inputStream.close(); } catch(IOException ioe) { inputStream = null; }

        }

        if(httpConnection != null) { try { httpConnection.close(); } catch(IOException ioe) { httpConnection = null; } }
    }

    public final void commandAction(Command com, Displayable item)
    {

      if (com==exitCommand)
      {


        app.exitApp();

      }

       if(com==loadCommand)
       {
        // Load is removed before the new thread starts so it cannot be pressed again until another
        // failed reply adds it back.
        this.removeCommand(loadCommand);
        loaderThread=new Thread(this);
        loaderThread.start();

       }


       if (com==skipCommand)
       {
         // Setting[4] equal to "Enabled" routes through PasswordForm before the main menu.
         if (app.Setting[4].equals("Enabled"))
         {
           nextScreen=new PasswordForm(app,mainMenu);
           app.setDisplayable(nextScreen);
         }
         else
         {
           app.setDisplayable(mainMenu);

         }



      }

       if (com==viewCommand)
       {

         // Without a URL from the server View does nothing, and a platform that cannot handle the
         // request is ignored.
         if(viewUrl!=null)
         {
            try
            {
                app.platformRequest(viewUrl);
            }
          catch(ConnectionNotFoundException e){}
      
        }

     }


 }

 void setContentConnection(ContentConnection inp)
 {
  this.contentConnection = inp;

 }

 void setDataStream(DataInputStream inp)
 {
   this.dataStream = inp;
 }

 ContentConnection getContentConnection()
 {
  return contentConnection;

 }

 void setResponseBuffer(ByteArrayOutputStream inp)
 {

   this.responseBuffer = inp;
 }

 DataInputStream getDataStream()
 {
  return dataStream;

 }


 ByteArrayOutputStream getResponseBuffer()
 {
   return responseBuffer;

 }

 void setAdImage(Image adImg)
 {
  this.adImage = adImg;

 }

 /**
  * Closes the helper's data stream, buffer and connection in that order; a field is cleared only
  * if its close throws.
  */
 void closeStreams()
 {
   if(dataStream != null) { try { dataStream.close(); } catch(IOException ioe) { dataStream = null; } }
   if(responseBuffer != null) { try { responseBuffer.close(); } catch(IOException ioe) { responseBuffer = null; } }
   if(contentConnection != null) { try { contentConnection.close(); } catch(IOException ioe) { contentConnection = null; } }

 }

 Image getAdImage()
 {
   return adImage;

 }


 int getAdWidth()
 {
   return width;
 }


boolean isAdReady() {

    return adReady;
}
int getAdHeight()
 {
   return height;
 }

 FunSMS getApp()
 {
   return app;
 }

 void setNewsImage(Image newsImage)
 {
     this.newsImage = newsImage;
 }

 /**
  * Removing all four commands first keeps them from being added twice. The picture is replaced
  * only when a news image was set; the View label comes from the c6 tag, the message from c3 and
  * the ticker from c5 or the default text.
  */
 void refreshAdForm()
 {
   
    removeCommand(exitCommand);
    removeCommand(viewCommand);
    removeCommand(loadCommand);
    removeCommand(skipCommand);

   if(newsImage != null)
       {
           this.deleteAll();
           
           adImageItem = new ImageItem(null, newsImage, Item.LAYOUT_CENTER, null,Item.PLAIN);
           append(adImageItem);
       }


   this.viewCommand = new Command(viewLabel, Command.OK, 1);
   addCommand(viewCommand);
   addCommand(skipCommand);

   if (adMessage!=null)
   {
     this.append("\n" + adMessage);
   }

   setTicker(new Ticker(tickerText));

 }

}
