/*
 * Builds the main chat screen as a form. Each message goes through appendMessage, which scans its
 * text for star tags and turns them into form items: text runs, emoticon images and parsed body
 * fragments. Tags can also queue sounds, vibrate, flash the light or follow web links. A link can
 * go to the platform, or be fetched on a background thread in run(), which picks a text, image or
 * media path from the URL extension. That thread shares lastBody, bodyIndex, the cancelled flag
 * and the connection and player fields with the Stop command. The other commands open the midlet's
 * other screens, clear the session, or save the chat log on exit.
 */
package com.evvolix.j2me.funmms;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * One object serves as the chat form, its own command listener, the Runnable for link downloads
 * and the listener for its media player, so all of these share the fields below.
 */
public final class ChatSession extends Form implements Runnable, CommandListener, PlayerListener {
   private Command exitCommand,smsCommand,friendsCommand,clearCommand,helpCommand,settingsCommand,chatsCommand,
   registerCommand,mmsCommand,forwardCommand,aboutCommand;
   private Ticker ticker;
   private AvatarImageFactory avatarLoader;
   /**
    * senderName is overwritten by every appendMessage call, so on exit the log is saved under
    * whoever sent the most recently appended message.
    */
   private String timestamp,senderName,messageBody = " ";
   private Font normalFont,boldFont;
   private Image emoticonImage,downloadedImage = null;
   private ImageItem imageItem;
   private StringItem textItem;
   private ChatList chatsList;
   private SettingsForm settingsForm;
   private FriendsList friendsList;
   private ForwardForm forwardForm;
   private FunSMS app;
   private HelpScreen helpScreen;
   private MessageComposer smsComposer;
   private MmsComposer mmsComposer;
   private SoundPlayer audioPlayer;
   private MarkupParser markupParser;
   /**
    * chatLog keeps every non-playback message in raw form, with its markup, until Clear replaces
    * it.
    */
   private StringBuffer textBuffer,chatLog;
   private int quarterWidth;
   private float aspectRatio;
   /**
    * Holds the items returned by the markup parser for the most recent 'b' block; they are
    * appended to the form in order.
    */
   private MessageFragment fragments[];

   public ChatSession(FunSMS midlet)  {
     super("Chat Session");

   	  app = midlet;
      boolean notReg = app.Registered;

      chatLog = new StringBuffer();

     // Create commands on the Chat Screen
     smsCommand = new Command("SMS", "New SMS", Command.ITEM, 2);
     mmsCommand = new Command("MMS", "New MMS", Command.ITEM, 2);
     clearCommand = new Command("Clear", Command.ITEM,2);
     chatsCommand = new Command("Chats",Command.ITEM,2);
     friendsCommand = new Command("Friends",Command.ITEM,2);
     settingsCommand = new Command("Settings",Command.ITEM,2);
     helpCommand = new Command("Help", Command.ITEM, 2);
     exitCommand = new Command("Exit", Command.ITEM, 2);
     registerCommand = new Command("Register", Command.ITEM, 2);
     // Reply is created here, but only refreshCommands adds it to the form, together with Forward.
     replyCommand = new Command("Reply", Command.BACK, 1);
     forwardCommand = new Command("Forward", Command.ITEM, 2);
     aboutCommand = new Command("About", Command.ITEM, 2);

     aspectRatio = getWidth()/getHeight();
     quarterWidth = getWidth()/4;
     // Taken once per form, so the welcome line written by Clear shows the session start time, not
     // the time of clearing.
     timestamp = new Date().toString();
     avatarLoader = new AvatarImageFactory();

     // Add the Chat commands to Chat Screen
     this.addCommand(smsCommand);
     this.addCommand(mmsCommand);
     this.addCommand(clearCommand);
     this.addCommand(chatsCommand);
     this.addCommand(friendsCommand);
     this.addCommand(settingsCommand);
     this.addCommand(helpCommand);
     this.addCommand(aboutCommand);
     this.addCommand(exitCommand);

   	 // Tone tags do not play at once; their track paths are queued on this player.
   	 audioPlayer = new SoundPlayer(app,this); 

     // Add a ticker to Chat Screen
     ticker = new Ticker("Welcome to the FunSMS Chat Session:" +
     "Note that both message sender and receiver need to have FunSMS installed on their phones.");
     this.setCommandListener(this);

     // Set Fonts to be used in Chat Screen for Message Text
     normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
     boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	 // Also append a default message to the Chat Screen
     String sender = "FunSMS";
     // The welcome text is one 'b' block that the closing '-' ends; playback is false, so it is
     // also written to the chat log.
     String body = "*b1961370b26edffffff00" + timestamp + "-";
     String label = null;
     boolean isSent = false;
     boolean playback = false;
	 appendMessage(sender, null, body, label, isSent,playback);

     // Finally set a ticker for the Chat Screen
     this.setTicker(ticker);

   }
   /**
    * Removes every command first, so the re-added ones always appear in this fixed order, with
    * Reply and Forward included, and none is left out or doubled.
    */
   public final void refreshCommands() {
   	   this.removeCommand(smsCommand);
       this.removeCommand(mmsCommand);
       this.removeCommand(clearCommand);
       this.removeCommand(replyCommand);
       this.removeCommand(forwardCommand);
       this.removeCommand(chatsCommand);
       this.removeCommand(friendsCommand);
       this.removeCommand(settingsCommand);
       this.removeCommand(helpCommand);
       this.removeCommand(aboutCommand);
       this.removeCommand(exitCommand);
       this.addCommand(smsCommand)  ;
       this.addCommand(mmsCommand) ;
       this.addCommand(clearCommand);
       this.addCommand(replyCommand);
       this.addCommand(forwardCommand);
       this.addCommand(chatsCommand);
       this.addCommand(friendsCommand);
       this.addCommand(settingsCommand);
       this.addCommand(helpCommand);
       this.addCommand(aboutCommand);
       this.addCommand(exitCommand);

   }

   /**
    * Renders one message: an optional avatar with a timestamp, a bold sender label, then the body
    * split at each tag into text items and tag effects. The isSent flag gates the ticker update
    * and the light, vibrate, tone and link effects. The playback flag keeps a replayed message out
    * of the chat log.
    */
   public final void appendMessage(String sender, Date date, String receivedMessage, String label,final boolean isSent,
   final boolean playback) {

	  // Set the timestamp corresponding to the received/sent message
	  String ts;
      // A date gives the first 16 characters of its string form, which in the usual Date.toString
      // layout is weekday, month, day and hours:minutes. Without a date, the caller's label is
      // used, or else a single space.
      if (date != null) {
       String dts = date.toString();
	   ts = dts.substring(0, 16);
      } else if (label  != null)
         ts = label;
	else
		 ts = " ";

      // Create Timestamp to the received item
      ImageItem avatarItem;
      // This italic timestamp item is only appended when an avatar is shown; otherwise the time
      // goes into the sender label instead.
      StringItem dummyTextItem = new StringItem(ts, null);
      dummyTextItem.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
      senderName = sender;
      Image avatarImage = null;

      messageBody  = new String(receivedMessage);

      // Only plain text messages get wrapped into the colour markup
      if (isPlainText(messageBody ) && app.Setting[12].equals("Yes"))
          messageBody = "*b196133" + app.getColorID() +
                                     "00" + messageBody  + "-";

      // Keep a copy of the message without markup for the ticker
      String localCopy = stripMarkup(messageBody);

      // Display incoming SMS in the Status Panel
      if (isSent) {
       ticker    = new Ticker(date.toString() + " " + sender + ": " +  localCopy);
       this.setTicker(ticker);
      }

	// Load the Avatar images if allowed by Settings toggles
	if ((app.Setting[13 ].equals("Pictures") ) ||
	 (app.Setting[13 ].equals("Both")) )  {
		  // Setting[13] chooses "Pictures", "Names" or "Both"; avatars load for the first and
		  // third.
		  avatarImage = AvatarImageFactory.loadAvatar(sender) ;
     }

	// Avatars are only shown on devices that support video capture
	String mediaFeature
        = System.getProperty("supports.video.capture");
	if (mediaFeature  == null)
	     avatarImage = null;
	else if (!mediaFeature.equals("true"))
	     avatarImage = null;

	if (avatarImage != null) {
		    // The sender named "Me" is aligned right and every other sender left, which splits the
		    // chat into two sides.
		    if (sender.equals("Me")) {
		    // Position Avatar to the Right
            avatarItem = new ImageItem(null, avatarImage,
                                      ImageItem.LAYOUT_RIGHT, null);
            } else {
			// Position Avatar to the Left
			avatarItem = new ImageItem(null, avatarImage,
                                      ImageItem.LAYOUT_LEFT, null);
			}

		  append(avatarItem);
		  append(dummyTextItem);
    }

      // A name label appears only for senders not starting with the built-in name and when
      // Setting[13] is "Names" or "Both". When no avatar line was added, the timestamp goes in the
      // label too.
      if ((!sender.startsWith("FunSMS")) &&
      ((app.Setting[13].equals("Names")) ||
      (app.Setting[13].equals("Both"))))  {
           // Create a sender name line to the received SMS message with proper delimiter
           String timestampLabel = null;
           if (avatarImage == null)
               timestampLabel = sender + ":" + ts;
           else
               timestampLabel = sender + ":";

        textItem = new StringItem(timestampLabel, null);
      } else {
      // create an empty sender label
      textItem = new StringItem("", null);
      }

      if (!playback) {
       // Save incoming & sent messages into a chatlog for later viewing.
       chatLog.append("\u00f9" + senderName + "/" + ts + "~" + receivedMessage + "%");
      }

      // Append the sender name line to the chat session
     textItem.setFont(boldFont);
      append(textItem );

	// Build the message body based on markup instructions
	textBuffer = new StringBuffer();
    // The parse runs over messageBody, which may hold the colour wrapping, not over the raw
    // receivedMessage.
    String teststring = messageBody;
    int dpos = 0;
    int len = teststring.length();

    while (dpos <= len - 1) {
  char ch = teststring.charAt(dpos);


    // Text builds up until a real tag start. A '*' not followed by a tag letter is copied like any
    // other character.
    if (!startsTag(teststring, dpos)) {
         // Progress onto the next character
         textBuffer.append(ch);
         dpos++;
	} else {
     // Character is a * so, flush the buffer
     String temp = new String(textBuffer);
     textItem = new StringItem(null, temp);
     textItem.setFont(normalFont);
     append(textItem );
     // Reset the Buffer
     textBuffer = new StringBuffer();

     // Read the tag character following the *
     char tag = teststring.charAt(dpos + 1);

     // Skip the * , the tag and its two value characters
     dpos = dpos + 4;

     String smileyID;
     int smileyValue;

     switch (Character.toLowerCase(tag)) {

     case 'b': // found a message body block, so parse it into fragments
             	try{
	       // the block ends at the last '-' before the next tag, so its text may hold '-' too
	       int bEnd = teststring.indexOf('*', dpos - 2);
	       bEnd = teststring.lastIndexOf('-', bEnd == -1 ? len : bEnd);
	       if (bEnd < dpos - 4)
	         bEnd = -1;
     	         if (-1 != bEnd)
             {
             	String bodyText = teststring.substring(dpos - 2, bEnd);
                int bLen = bodyText.length();

			// The first 20 characters of the block are left out of the ticker text; the whole
			// block still goes to the parser.
			String receivedText = bodyText.substring(20, bLen);
			ticker    = new Ticker(sender + " : " + receivedText);
            this.setTicker(ticker);
			markupParser = new MarkupParser(bodyText,this);
			// Make sure the message goes through the parser.
			String senderTitle = sender + ": ";
            fragments = this.markupParser.parse(bodyText,app,this);
 			int y = fragments.length;

	     // Append the body text field to the chat session
           for (int z = 0; z <= y - 1; z++)
    	      this.append(fragments[z]);

     	    // go on right after the '-'
     	    dpos = dpos + bLen - 1;

             // After a block from the built-in sender, the item second from the end of the form is
             // deleted.
             if (sender.equals("FunSMS"))
                this.delete(this.size()-2);
     }

     } catch(Exception exception) {

        }
                    break;

       case 's': // found smiley, so get it and draw it
         try {
                // Example: for "*s11" at 0, dpos is 4. The id "s11" keeps the letter as written,
                // the value is 11, and the image loaded is "/s11.png".
                smileyID = teststring.substring(dpos - 3, dpos);
                String  smileyString = teststring.substring(dpos - 2, dpos);
                smileyValue  = Integer.valueOf(smileyString).intValue();
                // Only values 11 to 61 and 70 to 96 show an image. Other values, or digits that do
                // not parse, show nothing.
                if (smileyValue >= 11 && smileyValue <= 61 || smileyValue >= 70 && smileyValue <= 96) {
                    try {
                        emoticonImage = Image.createImage("/" + smileyID+ ".png");
                    }
                    catch (IOException ioexception) {
                        ioexception.printStackTrace();
                    }
                	imageItem = new ImageItem("",emoticonImage,ImageItem.LAYOUT_DEFAULT,"");
                    append(imageItem );
                }
                                     				    } catch(Exception exception) {
                }
                    break;

       case 'f':    // found flash, so flash the light if allowed by user
                // The light flashes for 10000 ms, and only when isSent is true and Setting[3] is
                // "On".
                if ((!isSent) || (!app.Setting[3].equals("On")))
                    break;
                app.flashLight(10000);
                break;

       case 'v':    // found vibrate, so vibrate if allowed by user but stop after 5 seconds
	     // Vibration also needs isSent and Setting[2] set to "On"; it lasts 5000 ms.
	     if ((!isSent) || (!app.Setting[2].equals("On")))
                    break;
             app.vibrate(5000);
             break;

      case 't':    // found tone, so queue the sound if allowed by user
             if ((!isSent) || (!app.Setting[1].equals("On")))
               break;
           try {
             // Example: "*t25" gives the id "t25" and the value 25. That is in the range 11 to 51,
             // so "/t25.mp3" is queued.
             String soundID = teststring.substring(dpos - 3, dpos);
  		     String audioString = teststring.substring(dpos - 2, dpos);
  		     int audiotValue  = Integer.valueOf(audioString).intValue();
             if (audiotValue   >= 11 && audiotValue  <= 51) {
              String trackNumber = "/" + soundID + ".mp3";
   	          audioPlayer.enqueue(trackNumber);
            }
           } catch(Exception exception) {
           }
             break;
     case 'l': // found link, so open the URL link but must obey the content filter

             // Only follow weblinks of new messages
             if (!isSent)
             break;
             // Allow web download of links, if the toggle is set to yes
            if (!app.Setting[8].equals("Yes"))
               break;

      		 String urlBody = "";
	     	 boolean urlAllowed = true;
      	     // These fields pass the link to run() on the download thread. bodyIndex points at the
      	     // tag letter, so the URL starts at bodyIndex + 3, just past the two value characters,
      	     // and ends before the next '#'.
      	     lastSender = sender;
      	     lastBody = teststring;
      	     bodyIndex = dpos - 3;

            // skip over the url description
             int eoudl = lastBody.indexOf('#',bodyIndex);

		 if (-1 != eoudl) {
		 urlBody = lastBody.substring(bodyIndex +1, eoudl);

		 int urlSize = urlBody.length();

                // go on right after the '#'
                dpos = dpos + urlSize - 1;

		}

            // The word filter checks the same URL slice; when no '#' follows the tag, it rejects
            // the link.
            urlAllowed = isAllowed(lastBody);

            if (urlAllowed) {

             int soi = lastBody.indexOf("#",bodyIndex);
             // With Setting[11] at "Yes", the sender and the URL are saved through the app before
             // the link is opened.
             if (app.Setting[11].equals("Yes")){
                if (-1 != soi) {
                String hyperlink = lastBody.substring(bodyIndex + 3,soi);
               app.saveLink(lastSender, hyperlink);
              }
             }
        // In "Application" mode, the link is fetched on a new thread running run(), which reads
        // lastBody and bodyIndex. Stop is added so the user can cancel it.
        if (app.Setting[9].equals("Application")) {
        if (stopCommand != null)
	       this.removeCommand(stopCommand);
       stopCommand = new Command("Stop", Command.OK, 1);
       this.removeCommand(stopCommand);
       this.addCommand(stopCommand);
       playbackThread = new Thread(this);
       playbackThread.start();
	 } else {
	  // In any other mode, the URL is handed to the platform. A ConnectionNotFoundException is
	  // dropped without an alert.
	  try {
                if (-1 != soi)
                {
                    String encodedImageURL = lastBody.substring(bodyIndex + 3, soi);
                    app.platformRequest(encodedImageURL);
                }
                else
                {
                    app.platformRequest(lastBody);
                }
			} catch (ConnectionNotFoundException connectionnotfoundexception) {
			     }
		}
			         } else {
			 // Display warning alerts to user for any inappropriate contents
			   app.AlertMe("Filter", "Inappropriate Webcontent is Blocked", null,
				AlertType.INFO, 5000, this);
					 }
            break;
       }
      }

   }
   // Text after the last tag is flushed with a trailing newline to separate it from the next
   // message.
   String s =  new String(textBuffer);
   textItem = new StringItem(null, s + "\n");
  textItem.setFont(normalFont);
  append(textItem );
   }

   // a '*' starts a tag only when a tag letter follows it; any other '*' is plain text
   private static boolean startsTag(String body, int pos) {
     return body.charAt(pos) == '*' && pos < body.length() - 1
         && "slbvft".indexOf(Character.toLowerCase(body.charAt(pos + 1))) != -1;
   }

   /**
    * Uses the same tag test and four-character skip as appendMessage, but drops the tags instead
    * of acting on them. Example: "*s11hi there" becomes "hi there".
    */
   private static String stripMarkup(String messageBody) {
   	  	 char character;
   	     String inputString = new String(messageBody);
         StringBuffer s = null;
  	     s = new StringBuffer();
         int parsePosition = 0;
         int inputStringLength = inputString.length();

    while (parsePosition <= inputStringLength - 1) {
       character = inputString.charAt(parsePosition);

     if (!startsTag(inputString, parsePosition)) {
         // Progress onto the next character
         s.append(character);
         parsePosition++;
	} else {
     // Skip the * , the tag and its two value characters
     parsePosition = parsePosition + 4;
     }

   }
return new String (s);

}
    /**
     * Each command switches to its own screen or acts on this form, then returns. The screens it
     * opens get this form, presumably so they can come back to it.
     */
    public final void commandAction(Command c, Displayable s) {
        if (c == exitCommand) {
            // Check if save setting is on, then save the Chat Session
            if (app.Setting[10].equals("Yes")) {
             if (senderName != null ) {
             System.gc();
			 // Save Chat Session
             RecordStoreManager recordstoremanager = new RecordStoreManager(app);
             String temp = chatLog .toString();

             // Persistently save the chat session in the persistent store
	         recordstoremanager.saveNewRecord("mechats", senderName+ ")" +temp);
             }
	     }
           //Exit the application at graceful manner.
           app.exitApp();
         return;
       }

    // Compose a new SMS
    if (c == smsCommand) {
    smsComposer = new MessageComposer(app,this,false);
    app.setDisplayable(smsComposer);
    return;
    }

    // Clear the chat session
    if (c == clearCommand) {
       // Clearing empties the form and the log, then appends the welcome line again with the saved
       // session timestamp.
       System.gc();
    	  this.deleteAll();
       chatLog  = new StringBuffer();
       String sender = "FunSMS";
       String body = "*b1961370b26edffffff00" + timestamp + "-";
       String label = null;
       boolean isSent = false;
       boolean playback = false;
	   appendMessage(sender, null, body, label,isSent,playback );
       return;
    }
   // Show the Friend List
   if (c == friendsCommand) {
    System.gc();
    friendsList = new FriendsList(app,this);
    app.setDisplayable(friendsList);
    return;
  }
   // Show the Settings
   if (c == settingsCommand) {
    System.gc();
    settingsForm = new SettingsForm(app,this);
    app.setDisplayable(settingsForm);
   return;
  }


 // Show the Chat List Archive
 if (c == chatsCommand) {
     System.gc();
     String allChats = chatLog.toString();
     chatsList = new ChatList(app,this,allChats);
     app.setDisplayable(chatsList);
  return;
      }

   // Show the application Help
   if (c == helpCommand) {
    System.gc();
    helpScreen  = new HelpScreen(app,this);
    app.setDisplayable(helpScreen);
   return;

   }

   if (c == aboutCommand) {
     System.gc();
     // create an instance of the about screen
    AboutScreen aboutScreen   = new AboutScreen(app,this);
    // show the about screen
      app.setDisplayable(aboutScreen);
  return;
    }

    if (c == replyCommand) {
    System.gc();
    // The incoming status from the app decides how the composer is opened for the reply.
    boolean isSent = app.getIncomingStatus();
    smsComposer = new MessageComposer(app,this,isSent);
    app.setDisplayable(smsComposer);
    return;
    }

    if (c == registerCommand) {
    // Going to register the recepient number
    System.gc();
    // The registration form gets the app's dbCenter instead of this form.
    RegistrationForm registrationForm = new RegistrationForm(app, app.dbCenter);
    app.setDisplayable(registrationForm);
    return;

    }

     if (c == forwardCommand) {
    // Forward the last message
    String lastMesg = app.getLastMessage();
    forwardForm = new ForwardForm(app, this,lastMesg);
    app.setDisplayable(forwardForm);
    return;

    }
       if (c == mmsCommand) {
       mmsComposer = new MmsComposer(app,this);
       app.setDisplayable(mmsComposer);
       return;
    }

    if (c == this.stopCommand) {
      // Setting cancelled makes the image download loop stop at its next byte, and makes run()
      // skip showing the result.
      cancelled = true;
            try {
            removeCommand(stopCommand);
            closeImageConnection();
            // Image connections close first, then the player, then the text stream. A
            // MediaException from stopPlayer returns at once, so the text connection and
            // resetPlayer are skipped in that case.
            stopPlayer();
            closeTextConnection();
            resetPlayer();
            return;
            }catch (MediaException mediaexception) {
            return;
            }
        }

 }

    /**
     * Returns true only when a '#' follows bodyIndex and the URL slice before it, lowercased,
     * contains none of the listed words. Any match anywhere in the URL blocks it.
     */
    private boolean isAllowed(String body) {
      String [] msg = {"sex", "orgy", "penis", "boobs", "pussy", "vagina", "blowjob", "orgasm", "fuck", "shit" , "naked", "porn", "dick",
		   "masterbat" , "anus", "arse", "asshole", "hardcore", "gangbang", "gay", "lesbian", "paedophile", "doggy", "nymphomaniac", "cunt",
			    "oralsex", "bomb", "cunninglingus", "footjob", "fellatio", "xxx", "sexy", "pussy", "savitabhabhi"};

	   int start = body.indexOf("#",bodyIndex);
       if (-1 == start)
       return false;

	   String url = body.substring(bodyIndex + 3, start);
	   String lowerCase = url.toLowerCase();

    for (int r = 0; r < msg.length; r++) {
       int match = lowerCase.indexOf(msg[r]) ;
     if (-1 != match) {
         return false;
	   }
	 }

	return true;
	}

  /**
   * The fields below are shared between the UI thread, the download thread from run() and the
   * player callbacks.
   */
  private VideoControl videoControl = null;
  private VolumeControl volumeControl = null;
  private Player player = null;
  private Command stopCommand  ,replyCommand;
  private String currentUrl = null;
  private String lastSender = null;
  private String lastBody = null;
  private int bodyIndex = 0;
  private Thread playbackThread = null;
  private boolean cancelled = false;
  private ContentConnection contentConnection = null;
  private DataInputStream dataInput = null;
  private ByteArrayOutputStream imageBytes = null;
  private StreamConnection streamConnection = null;
  private InputStream inputStream = null;

/**
 * Runs on the thread started for an "Application" mode link. It reads the URL from lastBody and
 * bodyIndex, chooses how to handle it by extension, and removes Stop on each text, image or
 * external path.
 */
public void run()  {
    cancelled = false;
	// Make sure the weblink is present
      	  int soi = lastBody.indexOf("#",bodyIndex);
          if (-1 == soi)
          return;
	 String url = lastBody.substring(bodyIndex + 3, soi);
     String extension = null;
     String ext = null;
     currentUrl = url;
     String temp = url;
     int dotPos = url.lastIndexOf('.');

        if (-1 != dotPos )
            extension = temp.substring(dotPos + 1, Math.min(dotPos + 4, temp.length()));

        else
            extension = "non";

        ext = extension;

     if ((extension .equals("txt")) ||
        (ext .equals("TXT"))){
		// Proceed for Text Download & Display
		// Get the text content..
		String 	content = downloadText(currentUrl);
		StringItem textWeb = new StringItem("Web Text:", content);
	    this.append("\n");
		textWeb.setFont(normalFont);
	    this.append(textWeb);
	    this.append("\n");

		this.removeCommand(stopCommand);
        closeTextConnection();
        return;

	} else if (ext  .equals("png")) {
			Image image =    downloadImage(currentUrl);
			if (image != null) {
			if (!cancelled) {
            imageItem = new ImageItem("", image,ImageItem.LAYOUT_DEFAULT,"");
            this.append(imageItem);
			}
            }

          closeImageConnection();
          this.removeCommand(stopCommand);
          return;

	} else if ((ext .equals("mp3")) ||
        	   (ext .equals("amr")) ||
		       (ext .equals("wav")) ||
		       (ext .equals("3gp")) ||
			   (ext .equals("mp4")) ||
		       (ext .equals("mid")) ||
		       (ext .equals("gif"))) {
			   // Play the Media..
        if (!cancelled) {
	      playMedia(currentUrl);
       }
		return;
	   	}	else {
        // Fire it up on an external display
        try {
        this.removeCommand(stopCommand);
		app.platformRequest(url);
		return;
		} catch (ConnectionNotFoundException connectionnotfoundexception) {
		return;
        		    }
	}

 }

            /**
             * Closes the image stream, buffer and connection in that order. Each close failure is
             * caught so the remaining ones still run.
             */
            private void closeImageConnection() {
               if (dataInput != null) {
             try {
                dataInput.close();
             } catch (IOException ioexception) {
             dataInput = null;
             }
             }

              if (imageBytes != null) {
              try {
                imageBytes.close();
             } catch (IOException ioexception) {
                imageBytes = null;
             }
             }

              if (contentConnection  != null) {
               try {
                contentConnection .close();
              } catch (IOException ioexception) {
                contentConnection  = null;
		 }
            }

           }

       /**
        * Downloads the image into memory, decodes it, and scales it down to fit the form when it
        * is too big. Every failure shows an alert and returns null. The finally block always
        * closes the connection and removes Stop, even on success.
        */
       private Image downloadImage(String url) {
		      Image dummyImage = null;
    	      try {
                    contentConnection = (ContentConnection) Connector.open(url);
                    dataInput = contentConnection.openDataInputStream();
                    imageBytes = new ByteArrayOutputStream();
                    // Reads one byte at a time so cancellation is checked after each byte; a
                    // cancelled read returns null, and the finally block still cleans up.
                    for (;;) {
                    int i = dataInput.read();
                    if (i == -1)
                         break;
                         imageBytes.write(i);
                    if (cancelled)
                       return dummyImage;
			        }
                    byte dummyBytes[] = null;
                    dummyBytes = imageBytes.toByteArray();
                    imageBytes.close();
                    downloadedImage = Image.createImage(dummyBytes, 0, dummyBytes.length);
            } catch (SecurityException xsecurityexception) {
   		       removeCommand(stopCommand);
             app.AlertMe("Info", "Web Access Not Allowed ", null,
				AlertType.INFO, 5000, this);
                    return dummyImage;
            } catch (ConnectionNotFoundException connectionnotfoundexception) {
				removeCommand(stopCommand);
    		    app.AlertMe("Info", "Web Access Not Available ", null,
				AlertType.INFO, 5000, this);
            return dummyImage;
            } catch (IOException ioexception) {
	    	    removeCommand(stopCommand);
                app.AlertMe("Error", ("An I/O error occured while reading image file from " +
                url), null, AlertType.INFO, 5000, this);
                return dummyImage;
            } catch (IllegalArgumentException ex) {
	    	    removeCommand(stopCommand);
               app.AlertMe("Error", "Image Weblink not found", null,
				AlertType.ERROR, 5000, this);
		     return dummyImage;
			} catch (NullPointerException fileExceptionex) {
		        removeCommand(stopCommand);
                app.AlertMe("Error", "Image Weblink not found", null,
				AlertType.ERROR, 5000, this);
                return dummyImage;
                  }catch (OutOfMemoryError oomerror) {
		            removeCommand(stopCommand);
                    app.AlertMe("Error", "Image File is too big for download", null,
				    AlertType.ERROR, 5000, this);
                     return dummyImage;
                     } finally {
                      closeImageConnection();
               	     removeCommand(stopCommand);
                     }

           // Images that fit in both directions are returned as they are. A wider or taller one is
           // scaled to keep its aspect ratio.
           if ((downloadedImage .getWidth() > getWidth())
               || (downloadedImage.getHeight() > getHeight())) {
            // Scale the image down to fit the screen, pixel by pixel
            int		w = downloadedImage .getWidth();
            int  h = downloadedImage.getHeight();
            int gw = this.getWidth();
            // Example: a 400 x 300 image on a 200 x 250 form first gets width 200 and height 200 *
            // 300 / 400 = 150. That fits, so no height fit follows.
            int gh = gw * h / w;
            if (gh > getHeight()) { // still too tall: fit the height
              gh = getHeight();
              gw = gh * w / h;
            }
            Image resizedImage = Image.createImage(gw, gh);
            Graphics g = resizedImage.getGraphics();
               for (int y = 0; y < gh; ++y) {
                   for (int x = 0; x < gw; ++x) {
                      // Nearest-neighbour scaling: each target pixel is clipped to 1 x 1, and the
                      // source is drawn shifted so that source pixel x * w / gw lands on x. With w
                      // 400 and gw 200, x = 10 draws at -10, which puts source pixel 20 on it.
                      g.setClip(x, y, 1, 1);
                      int dx = x - x * w / gw;
                      int dy = y - y * h / gh;
                      g.drawImage(downloadedImage, dx, dy,
                      Graphics.LEFT | Graphics.TOP);
                     }
                 }

                   try {
                   // Copying the mutable buffer gives an immutable image, which is what an
                   // ImageItem takes.
                   return Image.createImage(resizedImage);
                   } catch (NullPointerException v) {
                    return dummyImage;
                    } catch (Exception e) {
                    return dummyImage;
                    }
             } else {
                 if (downloadedImage == null) {
                  return dummyImage;
                  } else {
                  return downloadedImage;
                }
            }
         }


            /**
             * Each close has its own catch, so a failing stream close does not stop the connection
             * from closing.
             */
            private void closeTextConnection() {
               if (inputStream != null) {
               try {
                  inputStream.close();
                  } catch (IOException ioexception) {
                }
             }
            if (streamConnection != null) {
            try {
                streamConnection.close();
              } catch (IOException ioexception) {
                }
             }
            }

   /**
    * Reports true when no lowercase two-character tag start appears. An uppercase tag such as
    * "*S11" still counts as plain, even though startsTag accepts it.
    */
   private static boolean isPlainText(String validTxt) {
   	    String cValid = new String(validTxt);
        boolean plainText = true;
        int  markupIndex = 0   ;
        String [] markup  = {"*b","*l","*s","*t","*f","*v"};
      for (int r = 0; r <= markup.length - 1; r++) {
       markupIndex = cValid.indexOf(markup[r]);
       if (-1 != markupIndex) {
		        plainText = false;
		        break;
	     }
	   }

	return plainText;
	}

       /**
        * Reads the whole response into a string. On any listed failure it shows an alert and
        * returns the URL instead of null, so the caller always has text to show.
        */
       private String downloadText(String url) {
           int inc = 0;
		   StringBuffer stringbuffer = new StringBuffer();
		   String content = null;
		   try {
           streamConnection  = (StreamConnection)Connector.open(url);
           inputStream = streamConnection .openInputStream();
		   // Each byte becomes one char with no charset decoding, so only single-byte text comes
		   // out as sent.
		   while ((inc = inputStream .read()) != -1 ) {
		    stringbuffer.append((char)inc);
		   }
            content = new String(stringbuffer);
            return content;
        } catch(ConnectionNotFoundException connectionnotfoundexception) {
        app.AlertMe("Info", "Web Access Not Available ", null,
				AlertType.INFO, 5000, this);
            return url;
        } catch (IOException ioexception) {
            app.AlertMe("Error", "An I/O error occured while reading text file", null,
				AlertType.INFO, 5000, this);
		  return url;
		  } catch (SecurityException xsecurityexception) {
             app.AlertMe("Info", "Web Access Not Allowed ", null,
				AlertType.INFO, 5000, this);
		    return url;
            }catch (OutOfMemoryError oomerror) {
                app.AlertMe("Error", "File is too big for download", null,
				AlertType.ERROR, 5000, this);
                return url;
                } finally {
		    if (inputStream  != null)
		       try {
			inputStream .close();
		    } catch (IOException ioexception) {
		    }
            if (streamConnection  != null)
		       try {
			streamConnection .close();
		    } catch (IOException ioexception) {
		    }
		  }
}

  /**
   * The loop count is -1, so playback repeats until stopped. Only a stop or an error ends it here;
   * then the player is released and the Stop command removed.
   */
  public final void playerUpdate(Player player, String s, Object obj) {
        if (s.equals(PlayerListener.STOPPED) ||
            s.equals(PlayerListener.ERROR)) {
            try {
              stopPlayer();
            } catch (MediaException mediaexception) {
            removeCommand(stopCommand);
            }
            resetPlayer();
        }
      }

  /**
   * Plays a URL inside the form: a video control becomes a form item, and the volume comes from
   * Setting[6]. Media errors and running out of memory fall back to opening the URL with the
   * platform. Other failures show an alert.
   */
  private void playMedia(String mediaurl) {
		     try {
               // Any player still held is released first, so only one player uses the device at a
               // time.
               stopPlayer();
               player =    Manager.createPlayer(mediaurl);
               player.addPlayerListener(this);
               player.setLoopCount(-1);
               player.realize();
               // Audio-only media have no VideoControl, so no display item is added. A video gets
               // a GUI item placed under the messages.
               videoControl    = (VideoControl) player.getControl(
               "VideoControl");

         if (videoControl    != null)
         append((Item) videoControl.initDisplayMode(VideoControl.
         USE_GUI_PRIMITIVE,
         null));

	   Control acontrol[] = player.getControls();
       if (acontrol != null) {
       for (int i = 0; i < acontrol .length; i++)
       if (acontrol[i] instanceof VolumeControl)
          volumeControl = (VolumeControl) acontrol[i];

       if (volumeControl != null)  {
		    // Set media volume from the settings
			int newVolume = Integer.parseInt(app.Setting[6]) ;
	        volumeControl.setLevel(newVolume);
      }}
	   player.prefetch();
	   player.start();
        return;

	         }  catch(MediaException mediaexception) {
             System.gc();
             resetPlayer();
             try {
             removeCommand(stopCommand);
		     app.platformRequest(mediaurl);
             return;
	           }  catch(ConnectionNotFoundException connectionnotfoundexception) {
               return;
             }
  } catch(IllegalArgumentException illegalargumentexception) {
       resetPlayer();
       removeCommand(stopCommand);
       app.AlertMe("Error", "Web link <" + mediaurl + ">not found", null,
				AlertType.ERROR, 5000, this);
                return;
  } catch(SecurityException xsecurityexception) {
        resetPlayer();
        removeCommand(stopCommand);
  		app.AlertMe("Info", "Web Access Not Allowed ", null,
				AlertType.INFO, 5000, this);
                return;
  } catch(IOException ioexception) {
        resetPlayer();
        removeCommand(stopCommand);
        app.AlertMe("Error", "An I/O error occured while reading " + mediaurl, null,
				AlertType.INFO, 5000, this);
                return;
    } catch(OutOfMemoryError oomerror) {
          System.gc();
          resetPlayer();
      try {
             removeCommand(stopCommand);
		     app.platformRequest(mediaurl);
             return;
	           }  catch(ConnectionNotFoundException connectionnotfoundexception) {
                      return;
   }
  }
  }


    /**
     * Walks the player down one state at a time. Each check reads the state left by the previous
     * step, so a started player is stopped, then deallocated, then closed. player is cleared even
     * when it was already null.
     */
    private synchronized void stopPlayer() throws MediaException {
        if (player != null) {
            if (player.getState() == Player.STARTED)
                player.stop();
            if (player.getState() == Player.PREFETCHED)
            player.deallocate();
            if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED)
                player.close();
        }
        player = null;
    }

    /**
     * Unlike stopPlayer, this closes any player whatever its state, never throws a MediaException,
     * and also removes Stop.
     */
    private synchronized void resetPlayer() {
        if (player != null)
          player.close();
        player = null;
        removeCommand(stopCommand);
    }

  }
