/*
 * A MIDlet that receives SMS on port 89, files messages into a ChatSession inbox and runs ad
 * timers. The constructor registers push when none exists. startApp loads settings and ad state
 * from RecordStoreHelper stores, opens the MessageConnection once and picks the first screen. Each
 * message notification starts a thread running run(), which receives one message, cuts the address
 * to a number, swaps in an alias, and then appends the text or discards it. resetAdTimers drives
 * AdShowTask and TickTask, and exitApp saves the remaining ad minutes. The image helpers fit icons
 * to the display's preferred sizes.
 */
package com.evvolix.j2me.funmms;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class FunSMS extends MIDlet implements Runnable,MessageListener {
  public final static String version="7.0MMS";
  public final static String software="FunSMS";
  public final static String platform="MIDP";
  public final static String locale="en";
  public final static int TotalSmileys=30;

  public Display display;
  public RecordStoreHelper dbCenter;
  public Thread thread ;
  private String[] connections,palAliases;
  public String[] Setting;
  private String port,url,senderAddress,messageText,lastMessage=" ";
  private Message message ;
  private MessageConnection connection ;
  private boolean incoming ,inboxNotified;
  public boolean titlePlaying;
  public Date timestamp;
  ChatSession inbox;
  private TimerTask tickTask = null;
  private TimerTask adTask = null;
  private Timer    tickTimer = null;
  private Timer    adTimer = null;
  /**
   * adMinutes is the ad interval in minutes. It is -1 when an unregistered copy has no saved
   * value, and exitApp writes it back to the "adtime" store.
   */
  private int adMinutes = 0;
  private String banner,linkData,linkAlias;
  public int backColor;
  private boolean started;
  private boolean adEnabled = true;
  private SplashForm mainScreen;
  public int sentMessages;
  public boolean Registered;
  private boolean registered = false;// used for registration status
  public FunSMS() {
    port="89";
    url="sms://:"+port;
    connections = PushRegistry.listConnections(false);
    incoming = false;
    titlePlaying = false;
    inboxNotified=false;
    if(connections.length==0){
      try{
        String midletClassName=getClass().getName();
        PushRegistry.registerConnection(url,midletClassName,"*");
      }catch(IOException exception){
      }catch(ClassNotFoundException exception){
      }catch(SecurityException exception){
      }catch(Exception exception){
      }
    }
  }
  //===========StartApp Method =================/
  public void startApp(){
    // This runs on each start and resume, so the store helper and display are rebuilt every time.
    // The one-time setup further down is guarded by started.
    dbCenter = new RecordStoreHelper(this);
    display = Display.getDisplay(this);
    backColor=display.getColor(Display.COLOR_BACKGROUND);
    Registered=true;
    // An unregistered copy reads its ad interval from the first field of "adtime". With no record
    // it writes "-1" so that later runs find one, and adMinutes stays -1. A registered copy turns
    // ads off.
    String registeration=dbCenter.checkRegistration();
    if(!registeration.equals("Registered")){
      String[] ret = dbCenter.readAllRecords("adtime");
      adMinutes = -1;
      if (ret != null) {
      	adMinutes =Integer.parseInt(ret[0]);
      } else {
      	String[] arrVals = new String[2];
      	arrVals[0] = "-1";
      	arrVals[1] = "Unknown";
      	dbCenter.appendRecords("adtime", arrVals);
      }
    } else {
      adEnabled = false;
    }
    // Settings come from "setlkgs", and on first run the 14 defaults are written. run() reads
    // Setting[0]: "Everyone" accepts senders that have no saved alias.
    Setting=dbCenter.readAllRecords("setlkgs");
    if(Setting==null){
      Setting=new String[14];
      Setting[0]="Everyone";
      Setting[1]="On";
      Setting[2]="On";
      Setting[3]="On";
      Setting[4]="Disabled";
      Setting[5]="2004";
      Setting[6]="100";
      Setting[7]="On";
      Setting[8]="Yes";
      Setting[9]="Application";
      Setting[10]="No";
      Setting[11]="No";
      Setting[12]="Yes";
      Setting[13]="Both";
      dbCenter.appendRecords("setlkgs",Setting);
    }
    if(Setting[4].equals("Enabled")){
   
    }

    // A resume keeps the chat that the screens and the reader hold.
    if(inbox==null) inbox =new ChatSession(this);
    dbCenter.setAlertDisplayable(inbox);

	  if (!started) {
      url="sms://:89";
      if(connection ==null){
        try{
          // The listener makes the platform call notifyIncomingMessage for each arriving message.
          // An IOException is printed and leaves connection null.
          connection = (MessageConnection)
          Connector.open(url);
	        connection.setMessageListener(this);
        }catch(IOException ex){
          ex.printStackTrace();
			  }catch(NullPointerException ex){
        }
      }
      connections = PushRegistry.listConnections(true);
		  // A "disability" record shows ExpiredVersionForm. Otherwise a positive adMinutes starts
		  // the ad timers before the splash, while -1 or 0 shows the splash with its flag true.
		  // Registered copies get no timers and the splash with false.
		  if (adEnabled) {
        int doesntExpire = 0;
        if (dbCenter.readAllRecords("disability") != null) {
          doesntExpire = 1;

        }
        if (doesntExpire!=0) {
          setDisplayable(new ExpiredVersionForm(this));
        } else if (adMinutes > 0) {
        	
        	resetAdTimers(adMinutes);
        	this.mainScreen = new SplashForm(this, inbox, false);
          setDisplayable(this.mainScreen);
        } else {
          this.mainScreen = new SplashForm(this, inbox, true);
          setDisplayable(this.mainScreen);
        }
      } else {
	      this.mainScreen = new SplashForm(this, inbox, false);
        setDisplayable(this.mainScreen);
      }
      thread = new Thread(this);
      thread.start();
      started = true;
		}
	}
	public void increment(){
  }
  public String regStatus(){
  	return this.dbCenter.checkRegistration();

  }
  /**
   * Writes a "disability" record, so the next startApp of an unregistered copy shows
   * ExpiredVersionForm instead of the splash.
   */
  public void disableSoftware(){
  	final String[] vals = new String[2];
    vals[0] = "98we98";
    vals[1] = "23829";
    dbCenter.appendRecords("disability",vals);
  }
  static int getAdMinutes(FunSMS funSms) {
    return funSms.adMinutes;
  }
  static int decrementAdMinutes(FunSMS funSms) {
    return --funSms.adMinutes;
  }
  /**
   * The old timers are cancelled and replaced, because a cancelled Timer cannot take new tasks.
   * mins must be positive, since scheduleAtFixedRate rejects a period of zero or less. With mins=3
   * the first ad comes after 180000 ms and then every 180000 ms, while TickTask runs every 60000
   * ms.
   */
  public void resetAdTimers(int mins) {
    if (tickTimer != null)
      tickTimer.cancel();
    if (adTimer != null) {
        adTimer.cancel();
    }
    adTask = new AdShowTask(this, this);
    tickTask = new TickTask(this);
    adTimer = new Timer();
    tickTimer = new Timer();
    adTimer.scheduleAtFixedRate(adTask, mins * 60000, mins * 60000);
    tickTimer.scheduleAtFixedRate(tickTask, 60000, 60000);
    adMinutes = mins;
  }
  //===========PauseApp Method =================/
  public void pauseApp(){
  }
  //===========DestroyApp Method =================/
  public void destroyApp(boolean unconditional){
    thread = null;
    if (tickTimer != null) tickTimer.cancel();
    if (adTimer != null) adTimer.cancel();
    if(connection!=null){
      try{
        connection.close();
      }catch(IOException ie){
      }
    }
  }
  public void exitApp() {
    // Only ad-enabled copies save the current adMinutes to "adtime", which startApp reads back on
    // the next launch. destroyApp is called directly because notifyDestroyed does not call it.
    if (adEnabled) {
      final String[] vals = new String[2];
      vals[0] = String.valueOf(adMinutes);
      vals[1] = "Unknown";
      dbCenter.overwriteRecords("adtime",vals);
    }
    destroyApp(true);
    notifyDestroyed();
  }
  public Display getDisplay() {
    return display;
  }
  public void setDisplayable(Displayable d) {
    display.setCurrent(d);
  }
  public void setDisplayable(Alert a, Displayable nextd) {
    display.setCurrent(a,nextd);
  }
  public void saveLink(String link, String address) {
    if (dbCenter == null) {
      dbCenter = new RecordStoreHelper(this);
    }
    // The record is the link, then ")", then the address, e.g. "News" and "12345" give
    // "News)12345".
    String data = link + ")" + address;
    dbCenter.appendRecord("melinks", data);
  }
  public void AlertMe(String title,String mssg,Image i,AlertType type,int time,Displayable d){
		Image ii_alert=null;
		try{
			ii_alert = Image .createImage("/alert.png");
		}catch(IOException io){
			io.printStackTrace();
		}
		int iWidth=ii_alert.getWidth();
		int iHeight=ii_alert.getHeight();
		int idealWidth=display.getBestImageWidth(Display.ALERT);
		int idealHeight=display.getBestImageHeight(Display.ALERT);
		// Oversized icons are scaled to a square of the smaller ideal side; a display with no best
		// size (0) keeps the icon as it is.
		int dim=idealWidth<idealHeight?idealWidth:idealHeight;
		if(dim>0 && (iWidth>idealWidth || iHeight>idealHeight)){
			ii_alert=scaleImage(ii_alert,dim,dim);
		}
		Alert forAlerting=new Alert(title,mssg,ii_alert,type);
		// A time of 0 keeps the alert up until it is dismissed, after which d becomes current.
		if(time!=0) forAlerting.setTimeout(time);
		else forAlerting.setTimeout(Alert.FOREVER);
		display.setCurrent(forAlerting,d);
	}
	public String getBannerData() {
		return " " + banner + " ";
	}
	public void setBannerData(String banner) {
		this.banner = banner;
	}
	public String getLinkData() {
		return linkData;
	}
	public void setLinkData(String linkData) {
		this.linkData = linkData;
	}
	public String getLinkAlias() {
		return linkAlias;
	}
	public void setLinkAlias(String linkAlias) {
		this.linkAlias = linkAlias;
	}
	private String resolveAlias(String senderNumber) {
		// Entries in "mepals" are reread on each call and take the form alias, ")", number. The
		// first entry whose tail matches wins, and its text before ")" is returned: "+15551234567"
		// and "Ann)0551234567" both end in "234567", giving "Ann". With no match the sender comes
		// back unchanged, which run() treats as an unknown sender.
		String checkString = senderNumber;
		palAliases=dbCenter.readAllRecords("mepals");
		if (palAliases != null) {
			// Matches on the last six characters, or all of a shorter number or entry.
			int end = senderNumber.length() -1;
			int start = Math.max(0, end - 5);
			String senderTail = senderNumber.substring(start , end + 1);
			for (int j = 0; j <= palAliases.length - 1; j++) {
			  String entry = palAliases[j];
			  end = entry.length() - 1;
			  start = Math.max(0, end - 5);
			  String entryTail = entry.substring(start , end + 1);
			  if (senderTail.equals(entryTail)) {
			    checkString = entry.substring(0 , entry.indexOf(")"));
			    return checkString;
			  }
			}
		}
		return checkString;
	}
	/**
	 * Shrinks ii_Img to a square of the smaller preferred list-element side when it exceeds either
	 * preferred side. An image that fits, or a display reporting 0, gets ii_Img itself back.
	 */
	public Image getListImage(Image ii_Img){
		Image ii_ImageToSend=ii_Img;
		final int idealWidth=display.getBestImageWidth(Display.LIST_ELEMENT);
		final int idealHeight=display.getBestImageHeight(Display.LIST_ELEMENT);
		int iWidth=ii_Img.getWidth();
		int iHeight=ii_Img.getHeight();
		final int dim=idealWidth<idealHeight?idealWidth:idealHeight;
		if(dim>0 && (iWidth>idealWidth || iHeight>idealHeight)){
			ii_ImageToSend=scaleImage(ii_ImageToSend,dim,dim);
		}
		return ii_ImageToSend;
	}
	public Image getChoiceImage(Image ii_Img){
		Image ii_ImageToSend=ii_Img;
		final int idealWidth=display.getBestImageWidth(Display.CHOICE_GROUP_ELEMENT);
		final int idealHeight=display.getBestImageHeight(Display.CHOICE_GROUP_ELEMENT);
		int iWidth=ii_Img.getWidth();
		int iHeight=ii_Img.getHeight();
		final int dim=idealWidth<idealHeight?idealWidth:idealHeight;
		if(dim>0 && (iWidth>idealWidth || iHeight>idealHeight)){
			ii_ImageToSend=scaleImage(ii_ImageToSend,dim,dim);
		}
		return ii_ImageToSend;
	}
	/**
	 * Nearest-neighbour resampling over the pixel array. Each step advances xcap source columns,
	 * and the remainder modxWidth, summed in tolerance, adds one extra column whenever it reaches
	 * iWidth. Shrinking width 10 to 4 gives xcap=2 and modxWidth=2, picking columns 0, 2, 5 and 7.
	 * Rows are chosen the same way through ycap and tempCol. The alpha from getRGB is kept because
	 * the result uses processAlpha true.
	 */
	public Image scaleImage(Image ii_source,int iWidth,int iHeight){
		int srcRGB[]=new int[ii_source.getHeight()*ii_source.getWidth()];
		ii_source.getRGB(srcRGB,0,ii_source.getWidth(),0,0,ii_source.getWidth(),ii_source.getHeight());
		int dstRGB[]=new int[iWidth*iHeight];
		int dstPtr=0;
		int srcPtr=0;
		int tolerance=0;
		int ycap=ii_source.getHeight()/iHeight;
		int modyHeight=ii_source.getHeight()%iHeight;
		int xcap=ii_source.getWidth()/iWidth;
		int modxWidth=ii_source.getWidth()%iWidth;
		// row remainder accumulates across all rows
		int tempCol=0;
		for(int row=iHeight;row>0;row--){
			tolerance=0;
			for(int col=iWidth;col>0;col--){
				dstRGB[dstPtr++]=srcRGB[srcPtr];
				srcPtr+=xcap;
				tolerance+=modxWidth;
				if(tolerance>=iWidth){
					tolerance-=iWidth;
					srcPtr++;
				}
			}
			// A row's column steps add up to exactly one source width, so this lands ycap rows
			// below the row just sampled.
			srcPtr+=ii_source.getWidth()*ycap-ii_source.getWidth();
			tempCol+=modyHeight;
			if(tempCol>=iHeight){
				tempCol-=iHeight;
				srcPtr+=ii_source.getWidth();
			}
		}
		Image ii_dest=Image.createRGBImage(dstRGB,iWidth,iHeight,true);
		return ii_dest;
	}
	/**
	 * Returns source itself when it already fits within imageWidth by imageHeight. Otherwise it
	 * draws a copy fitted inside that box.
	 */
	public Image rescaleImage(Image source, int imageWidth, int imageHeight) {
      if (source.getWidth() <= imageWidth && source.getHeight() <= imageHeight) {
        if (source == null) {
          return null;
        } else {
          return source;
        }
      } else {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int newWidth = imageWidth;
        // Height keeps the source aspect ratio: 200x100 scaled to width 50 gives 25. A result
        // taller than imageHeight is fitted to that height instead; no side goes below 1.
        int newHeight = (newWidth * sourceHeight) / sourceWidth;
        if (newHeight > imageHeight) {
          newHeight = imageHeight;
          newWidth = Math.max(1, (newHeight * sourceWidth) / sourceHeight);
        }
        newHeight = Math.max(1, newHeight);
        Image outImage = Image.createImage(newWidth,newHeight);
        Graphics g = outImage.getGraphics();
        // Each target pixel is drawn by clipping to that one pixel and offsetting the whole source
        // so that source pixel (x*sourceWidth/newWidth, y*sourceHeight/newHeight) lands on it. For
        // example, x=10 with widths 200 to 50 draws at dx=-30, which puts source column 40 on
        // column 10.
        for (int y=0; y < newHeight; y++) {
        for (int x=0; x < newWidth; x++) {
          g.setClip(x, y, 1, 1);
          int dx = x - (x * sourceWidth / newWidth);
          int dy = y - (y * sourceHeight / newHeight);
          g.drawImage(source, dx, dy,Graphics.LEFT | Graphics.TOP);
        }
        }

        try {
          outImage = Image.createImage(outImage);

        } catch (NullPointerException ne) {
          return null;
        } catch (Exception e) {
          return null;
        }
        return outImage;
      }
  }
	public void notifyIncomingMessage(MessageConnection conn){
		// Each notification starts a reader of its own, so a message that arrives while another
		// is read is not left waiting.
		thread = new Thread(this);
		thread.start();
	}
	/**
	 * Each thread handles one message, with receive() blocking until one is available. Any
	 * exception, from receive or from parsing, ends this reader quietly.
	 */
	public void run(){
		try{
			message = connection.receive();
			if(message!=null){
			  senderAddress=message.getAddress();
			  timestamp=message.getTimestamp();
			  int p=senderAddress.lastIndexOf(':');
			  int q=senderAddress.lastIndexOf('/');
			  if(q!=-1 && p!=-1){
				  if(p>=5) senderAddress=senderAddress.substring(q+1,p);
				  else{
					  int r=senderAddress.length();
					  senderAddress=senderAddress.substring(q+1,r);
				  }
			  }
			  accepted:{
				  if(!prefixMatch(senderAddress)){
					  break accepted;
				  }
				  if(message instanceof TextMessage){
					  messageText=((TextMessage)message).getPayloadText();
				  }else{
					  // Binary payloads are shown as two-digit lowercase hex bytes, each followed
					  // by a space, so {0x0A, 0xFF} gives "0a ff ".
					  StringBuffer sb=new StringBuffer();
					  byte[] bytes=((BinaryMessage)message).getPayloadData();
					  for(int i=0;i<bytes.length;i++){
						  int num=bytes[i]&0xFF;
						  if(num<16) sb.append("0");
						  sb.append(Integer.toHexString(num));
						  sb.append(' ');
					  }
					  messageText=sb.toString();
				  }
			  incoming = true;
			  // The inbox's commands are reset only for the first message received in this run of
			  // the MIDlet.
			  if(!inboxNotified){
				  inbox.resetCommands();
				  inboxNotified=true;
			  }
			  // sysGen marks a sender with no alias match, because resolveAlias then returns the
			  // address unchanged.
			  boolean sysGen=false;
			  String senderAlias=resolveAlias(senderAddress);
			  if(senderAlias.equals(senderAddress)){
				  sysGen=true;
			  }
			  boolean acceptAll=false;
			  if(Setting[0].equals("Everyone")) acceptAll=true;
          	  // Unless Setting[0] is "Everyone", such senders are dropped with a four-second
          	  // warning that returns to the inbox, and incoming is cleared.
          	  if(!acceptAll && sysGen) {
            	AlertMe("ATTENTION","Message from "+senderAddress+" is discarded",null,AlertType.WARNING,4000,inbox);
            	incoming=false;
          	  }else{
            	lastMessage=messageText;
				inbox.appendMessage(senderAlias,timestamp,messageText,null,true,false);
          	  }
			  // This reader is done.
			  thread = null;
			  }
			}
		}catch(Exception exc){
//            Do nothing
		}
	}
	/**
	 * Replaces non-overlapping matches from left to right and copies the text between them, so
	 * replace("aaa","aa","b") gives "ba".
	 */
	public String replace(String string,String oldString,String newString){
	  StringBuffer newStringBuffer=new StringBuffer();
	  int index=string.indexOf(oldString);
	  int oldIndex=0;
	  int oldStringLen=oldString.length();
	  while(index!=-1){
		newStringBuffer.append(string.substring(oldIndex,index)).append(newString);
		oldIndex=index+oldStringLen;
		index=string.indexOf(oldString,oldIndex);
	  }
	  newStringBuffer.append(string.substring(oldIndex,string.length()));
	  return newStringBuffer.toString();
	}
  public String getLastMessage(){
    return lastMessage;
  }
	public String getCurrentSender(){
		return senderAddress;
	}
	public boolean getIncomingStatus(){
		return incoming;
	}
  public boolean prefixMatch(String senderNumber) {
    return true;
  }

  public boolean isRegistered() {
    return registered;
  }
  public void register() {
    registered=true;
  }

  public void flashLight(int millis) {
	display.flashBacklight(millis);
  }

  public void vibrate(int millis) {
	display.vibrate(millis);
  }

  /** Getting the Color Values */
  public String getColorID() {
    // Builds twelve hex digits: background red, green and blue, then foreground red, green and
    // blue, each padded to two digits. Without "backg" or "foreg" records the defaults are black
    // and white, so background (0,128,255) with no foreground record gives "0080ffffffff".
    int backred = 0;
    int backgreen = 0;
    int backblue = 0;
    int foreground_R = 255;
    int foreground_G = 255;
    int foreground_B = 255;
    String red = null;
    String green = null;
    String blue = null;
    String[] backColor = dbCenter.readAllRecords("backg");
    String[] foreColor = dbCenter.readAllRecords("foreg");
    if (backColor != null) {
      backred=Integer.valueOf(backColor[0]).intValue();
      backgreen=Integer.valueOf(backColor[1]).intValue();
      backblue=Integer.valueOf(backColor[2]).intValue();
    }
    if (foreColor != null) {
      foreground_R=Integer.valueOf(foreColor[0]).intValue();
      foreground_G=Integer.valueOf(foreColor[1]).intValue();
      foreground_B=Integer.valueOf(foreColor[2]).intValue();
    }
    red=Integer.toHexString(backred);
    if(red.length()<=1)red="0"+red;
    green=Integer.toHexString(backgreen);
    if(green.length()<=1)green="0"+green;
    blue=Integer.toHexString(backblue);
    if(blue.length()<=1)blue="0"+blue;
    String foreground_red = Integer.toHexString(foreground_R);
    if(foreground_red.length()<=1)foreground_red="0"+foreground_red;
    String foreground_green = Integer.toHexString(foreground_G);
    if(foreground_green.length()<=1)foreground_green="0"+foreground_green;
    String foreground_blue = Integer.toHexString(foreground_B);
    if(foreground_blue.length()<=1)foreground_blue="0"+foreground_blue;
    String color = red + green + blue + foreground_red
    + foreground_green + foreground_blue;
    return color;
  }
}
