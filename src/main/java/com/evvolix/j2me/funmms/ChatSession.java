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

public final class ChatSession extends Form implements Runnable,
		CommandListener, PlayerListener {

	// Loads, Populate and manage all speech balloons and emoticons

	private FunSMS funSms; // for access to FunSMS object

	private HelpForm helpForm;
	private Command exitCommand; // to exit midlet
	private Command smsCommand; // to start sending SMS
	private Command friendsCommand; // get list of friends
	private Command clearCommand; // to clear conversation screen
	private Command helpCommand; // for help
	private Command settingsCommand; // for settings
	private Command chatsCommand; // to view past chats
	private Command registerCommand;
	private Command mmsCommand;
	private ComposeMmsForm mmsForm;

	private String senderName; // sender of the last message

	private Ticker ticker; // ticker object for scrolling messages

	private MessageTextBox composeForm; // for editing message

	private StringBuffer textBuffer; // buffer for text contents
	private Image smileyImage; // buffer to temporarily hold smiley images

	private ImageItem imageItem; // use to form message object for image
	// smileys
	private StringItem textItem;
	// object for each message

	private SoundPlayer soundPlayer;

	private FriendList friendsForm;
	private SettingsForm settingsForm;

	private StringBuffer chatLog; // keep all chats in memory for logging

	private ChatListScreen chatsForm; // list of chatted friends
	private MarkupParser markupParser; // builds message balloons
	private String message = " ";
	private VideoControl videoControl = null;
	private VolumeControl volumeControl = null;
	private Player player = null;
	private Command stopCommand;
	private Command replyCommand;
	private Command forwardCommand;
	private Command aboutCommand;
	private String currentUrl = null;
	private FriendsList forwardForm;

	private ContentConnection contentConnection = null;
	private DataInputStream dataInput = null;
	private ByteArrayOutputStream byteBuffer = null;
	private Image downloadedImage = null;
	private StreamConnection streamConnection = null;
	private InputStream inputStream = null;
	private String linkSender = null;
	private String linkMessage = null;
	private int linkStart = 0;

	private Thread playerThread = null;
	private boolean cancelled = false;
	private String timestamp;
	private Font plainFont;
	private Font boldFont; // objects for message font, names, link fonts
	private ImageStore avatarLoader; // objects to load contacts' avatars

	private float aspectRatio;
	private int quarterWidth;
	private TextBubbleItem[] smileyImages;

	public ChatSession(FunSMS funSms) {
		super("Chat Session");

		this.funSms = funSms;

		chatLog = new StringBuffer();
		smsCommand = new Command("SMS", "New SMS", Command.ITEM, 2);
		mmsCommand = new Command("MMS", "New MMS", Command.ITEM, 2);
		clearCommand = new Command("Clear", Command.ITEM, 2);
		chatsCommand = new Command("Chats", Command.ITEM, 2);
		friendsCommand = new Command("Friends", Command.ITEM, 2);
		settingsCommand = new Command("Settings", Command.ITEM, 2);
		helpCommand = new Command("Help", Command.ITEM, 2);
		exitCommand = new Command("Exit", Command.ITEM, 2);
		registerCommand = new Command("Register", Command.ITEM, 2);
		replyCommand = new Command("Reply", Command.BACK, 1);
		forwardCommand = new Command("Forward", Command.ITEM, 2);
		aboutCommand = new Command("About", Command.ITEM, 2);

		this.aspectRatio = this.getWidth() / this.getHeight();
		this.quarterWidth = this.getWidth() / 4;

		timestamp = (new Date()).toString();

		avatarLoader = new ImageStore();

		this.addCommand(smsCommand);
		this.addCommand(mmsCommand);
		this.addCommand(clearCommand);
		this.addCommand(chatsCommand);
		this.addCommand(friendsCommand);
		this.addCommand(settingsCommand);

		if (!this.funSms.regStatus().equals("Registered")) {
			this.addCommand(registerCommand);
		}
		this.addCommand(helpCommand);
		this.addCommand(aboutCommand);

		this.addCommand(exitCommand);
		this.soundPlayer = new SoundPlayer(this.funSms, this);
		this.ticker = new Ticker(
				"Welcome to the FunSMS Chat Session:Note that both message sender and receiver need to have FunSMS installed on their phones.");
		this.setCommandListener(this);

		plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL);
		// enter welcome message
		this
				.appendMessage(
						"FunSMS",
						null,
						"*b1961370b26edffffff00"
								+ timestamp + "-", null, false, false);

		this.setTicker(this.ticker);

	}

	public final void resetCommands() {
		this.removeCommand(smsCommand);
		this.removeCommand(mmsCommand);
		this.removeCommand(clearCommand);
		this.removeCommand(this.replyCommand);
		this.removeCommand(this.forwardCommand);
		this.removeCommand(chatsCommand);
		this.removeCommand(friendsCommand);
		this.removeCommand(settingsCommand);
		this.removeCommand(registerCommand);
		this.removeCommand(helpCommand);
		this.removeCommand(aboutCommand);
		this.removeCommand(exitCommand);
		this.addCommand(smsCommand);
		this.addCommand(mmsCommand);
		this.addCommand(clearCommand);
		this.addCommand(this.replyCommand);
		this.addCommand(this.forwardCommand);
		this.addCommand(chatsCommand);
		this.addCommand(friendsCommand);
		this.addCommand(settingsCommand);
		if (!this.funSms.regStatus().equals("Registered")) {
			this.addCommand(registerCommand);
		}
		this.addCommand(helpCommand);
		this.addCommand(aboutCommand);
		this.addCommand(exitCommand);
	}

	public final void appendMessage(String senderName, Date date,
			String message, String dialogType, boolean isNew, boolean notChat) {
		// add the date-time stamp to the message object
		String dateLabel;
		if (date != null) {
			dateLabel = date.toString();
			dateLabel = dateLabel.substring(0, 16);
		} else if (dialogType != null) {
			dateLabel = dialogType;
		} else {
			dateLabel = " ";
		}
		StringItem senderInfo = new StringItem(dateLabel, null);
		senderInfo.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC,
				Font.SIZE_SMALL));

		Image senderImg = null;
		this.senderName = senderName;

		this.message = new String(message);

		// if the message has no formatting then wrap it in a balloon
		if (hasNoFormatCodes(this.message) && this.funSms.Setting[12].equals("Yes")) {
			this.message = "*b196133" + this.funSms.getColorID() + "00"
					+ this.message + "-";
		}
		// also create a plain text version for sending to ticker
		String txtMessage = stripFormatCodes(this.message);

		if (isNew) { // start ticker if message is unread
			this.ticker = new Ticker(date.toString() + " " + senderName + ": "
					+ txtMessage);
			this.setTicker(this.ticker);
		}

		/*
		 * if preferences for avatars is on, load that person's avatar
		 */
		if (this.funSms.Setting[13].equals("Pictures")
				|| this.funSms.Setting[13].equals("Both")) {
			senderImg = ImageStore.loadImage(senderName);
		}

		String supports = System.getProperty("supports.video.capture");
		if (supports == null) {
			senderImg = null;
		} else if (!supports.equals("true")) {
			senderImg = null;
		}
		// if images are available add to the display
		if (senderImg != null) {
			// add the avatar followed by the date-time stamp
			ImageItem avatarItem;
			if (senderName.equals("Me")) { // place on the right
				avatarItem = new ImageItem(null, senderImg, ImageItem.LAYOUT_RIGHT,
						null);
			} else { // place on the left
				avatarItem = new ImageItem(null, senderImg, ImageItem.LAYOUT_LEFT,
						null);
			}
			this.append(avatarItem);
			this.append(senderInfo);
		}

		/* only if names enabled */
		if (!senderName.startsWith("FunSMS")
				&& (this.funSms.Setting[13].equals("Names") || this.funSms.Setting[13]
						.equals("Both"))) {
			// form message object for the sender name
			if (senderImg == null) {
				textItem = new StringItem(senderName + ":" + dateLabel,
						null);
			} else {
				textItem = new StringItem(senderName + ":", null);
			}

		} else {
			textItem = new StringItem("", null);
		}
		if (!notChat) {
			// send the sender name/time/message to chat log
			chatLog.append("ù" + this.senderName + "/" + dateLabel + "~"
					+ message + "%");
		}

		textItem.setFont(boldFont);
		// add sender information to the display
		this.append(textItem);

		// loop through message-text and analyze it's pattern
		char tag = '0';
		txtMessage = null;
		int posA = 0, posB = 0;

		String msg = this.message;
		String subStr1 = "";
		String pic;

		int i = 0;
		int msgLength = msg.length();

		textBuffer = new StringBuffer();

		while (i <= msgLength - 1){

			char currentChar = msg.charAt(i);
			
			if (!startsCode(msg, i)) {
                textBuffer.append(currentChar);
                i++;
			}
			else
			{	// when * found, since the initial * does not
				// contain
				// any static information, skip that position and
				// also skip position of
				// next 3 chars which will give the code and
				// number of the smiley

				txtMessage = new String(textBuffer);
				textItem = new StringItem(null, txtMessage);
				textItem.setFont(plainFont);
				this.append(textItem);
				textBuffer = new StringBuffer();

				tag = Character.toLowerCase(msg.charAt(i+1));
				switch(tag){
				case 's': // smiley found
					try{
						pic = msg.substring(i+1, i+4); 
						subStr1 = msg.substring(i+2, i+4);
						posA = Integer.valueOf(subStr1).intValue(); 
						if (((posA >= 11) && (posA <= 61))
								|| ((posA >= 70) && (posA <= 96))) {
	
							// finally, if the file
							// exists
							try {
								// load into Image buffer
								smileyImage = Image.createImage("/" + pic
										+ ".png");
							} catch (IOException e) {
								e.printStackTrace();
							} 
							// create image object to
							// hold smiley
							imageItem = new ImageItem("",
									smileyImage,
									ImageItem.LAYOUT_DEFAULT,
									"");
							// add image object to form for
							// display
							this.append(imageItem);
						} 

					}catch (Exception e){
					}
					break;

				case 'l':
					// link found
					String linkText = null;
					if (isNew && this.funSms.Setting[8].equals("Yes")) {
						this.linkSender = senderName;
						this.linkMessage = msg;
						this.linkStart = i + 1;
						posA = linkMessage.indexOf('#', this.linkStart);
						if (posA != -1) { // get up link url redirection
							// symbol
							linkText = linkMessage.substring(this.linkStart + 1,
									posA);
							i += linkText.length() - 1;
							linkText = null;
						}
						// now check the link against the word filter


						boolean clean = isSafeLink(this.linkMessage);
						if (clean) {
							if (this.funSms.Setting[11].equals("Yes")) {
								posA = this.linkMessage.indexOf("#", this.linkStart);
								if (posA != -1) { // get up link url redirection symbol
									subStr1 = this.linkMessage.substring(
											this.linkStart + 3, posA);
									this.funSms.saveLink(this.linkSender, subStr1);
								}
							}

							if (this.funSms.Setting[9]
									.equals("Application")) { // Inbuilt browser

								if (this.stopCommand != null) {
									this.removeCommand(stopCommand);
								}
								this.stopCommand = new Command("Stop",
										Command.OK, 1);
								this.removeCommand(stopCommand);
								this.addCommand(stopCommand);
								this.playerThread = new Thread(this);
								this.playerThread.start();
							} else { // redirect to native browser
								try {
									posA = this.linkMessage.indexOf("#", this.linkStart);
									if (posA != -1) { // get up link url redirection
										// symbol
										subStr1 = this.linkMessage.substring(
												this.linkStart + 3, posA);
										this.funSms.platformRequest(subStr1);
									} else {
										this.funSms.platformRequest(this.linkMessage);
									}
								} catch (ConnectionNotFoundException ce) {

								}
							}
						} else {
							this.funSms.AlertMe("Filter",
									"Inappropriate Webcontent is Blocked",
									null, AlertType.INFO, 5000, this);
						}
					}
					break;
					
				case 'b': // big special code found
					try {
						// the banner ends at the last '-' before the next code, so
						// its text may hold '-' too
						posB = msg.indexOf('*', i + 2);
						posB = msg.lastIndexOf('-', posB == -1 ? msgLength : posB);
						if (posB < i) {
							posB = -1;
						}
						if (posB != -1) {
							String bigMsg = msg.substring(
									i + 2,
									posB);
							int bigMsgLength = bigMsg.length();
							txtMessage = bigMsg
									.substring(20,
											bigMsgLength);
							this.ticker = new Ticker(
									senderName + " : "
											+ txtMessage);
							this.setTicker(this.ticker);
							this.markupParser = new MarkupParser(
									bigMsg, this);

							// generate the bubble
							this.smileyImages = markupParser.createBubbles(bigMsg, this.funSms, this);
							for (int j = 0; j <= this.smileyImages.length - 1; j++){
								this.append(this.smileyImages[j]);
							}

							i += bigMsgLength - 1;
						
							

							if (senderName.equals("FunSMS"))
								this.delete(this.size() - 2);
						} 
					} catch (Exception e) {
					}
					break;
	
				case 'v': // ========== within vibrating tag
					// if message sender is receiver
					// and vibration notification is on
					if (isNew && this.funSms.Setting[2].equals("On")) {
						// vibrate for 5 seconds for each vibrate code
						this.funSms.vibrate(5000);
					} // end if for vibration notification
					break; // ====== end tag for incoming vibration
	
				case 'f': // ===================================within blinking tag
                    // if message sender is receiver if blinking notification
                    // is on
                    if (isNew && this.funSms.Setting[3].equals("On")) {
                        // flash for about 10 seconds if blinking is enabled
                        this.funSms.flashLight(10000);
                    } // end if for blinking notification
                    break;
                // =================== end tag for incoming blinking
                // ====================
				case 't': // =========================================within song tag song
                    // if message sender is receiver
                    // and sound notification is on
                    if (isNew && this.funSms.Setting[1].equals("On")) {
                      try {
                        pic = msg
                                .substring(i + 1, i + 4);
                        subStr1 = msg.substring(i + 2, i + 4);
                        posA = Integer.valueOf(subStr1).intValue();
                        if ((posA >= 11) && (posA <= 51)) {
                            // generate url for loading sound smiley
                            pic = "/" + pic + ".mp3"; // .mp3 is default
                            // extension
                            // add sound smiley to playlist queue for playing
                            // later
                            soundPlayer.enqueueSound(pic);

                        } // end if for availability among 0f sound files
                      } catch (Exception e) {
                      }
                    } // end if for sound notification

                    break;
                // ============= end tag for incoming sound
                // ============================
				} // end main switch
			
			
			i+=4;
			}
		}

		

		subStr1 = new String(textBuffer); // form the message object for the
		// text
		textItem = new StringItem(null, subStr1 + "\n");
		textItem.setFont(plainFont);
		this.append(textItem);
	}

	private boolean isSafeLink(String linkText) {
		// scan for inappropriate text, check for illegitimate url-redirection
		// symbols,
		// keywords like the ones found in pornographic websites
		String[] webFilter = { "sex", "orgy", "penis", "boobs", "pussy",
				"vagina", "blowjob", "orgasm", "fuck", "shit", "naked",
				"porn", "dick", "masterbat", "anus", "arse", "asshole",
				"hardcore", "gangbang", "gay", "lesbian", "paedophile",
				"doggy", "nymphomaniac", "cunt", "oralsex", "bomb",
				"cunninglingus", "footjob", "fellatio", "xxx", "sexy",
				"pussy", "savitabhabhi" };
		boolean passGo = true;
		int posA = linkText.indexOf("#", this.linkStart);
		if (posA != -1) {
			String link = linkText.substring(this.linkStart + 3, posA);
			link = link.toLowerCase();
			for (int i = 0; i < webFilter.length; i++) {
				posA = link.indexOf(webFilter[i]);
				if (posA != -1) {
					passGo = false;
					break;
				}
			}
		} else {
			passGo = false;
		}
		return passGo;
	}

	private static String stripFormatCodes(String message) {
	
		String txtMessage = null;
		StringBuffer taggedBuffer = new StringBuffer();
		int i = 0;
		int msgLength = message.length();
		char ch;
		while (i <= msgLength - 1) {

			ch = message.charAt(i);
			if (!startsCode(message, i)) {
				taggedBuffer.append(ch);
				i++;
			} else
				i+=4; // skip the format code
		}
		if (taggedBuffer != null) {
			
			txtMessage = new String(taggedBuffer); 
		}
		taggedBuffer = null; // txtMessage is now contains only plain text

		return txtMessage;
	}

	// a '*' starts a code only when a code letter follows it; any other '*' is plain text
	private static boolean startsCode(String message, int i) {
		return message.charAt(i) == '*' && i < message.length() - 1
				&& "slbvft".indexOf(Character.toLowerCase(message.charAt(i + 1))) != -1;
	}

	private void closeStreams() {
		if (this.dataInput != null) {
			try {
				this.dataInput.close();
			} catch (IOException ioe) {
				this.dataInput = null;
			}
		}
		if (this.byteBuffer != null) {
			try {
				this.byteBuffer.close();
			} catch (IOException ioe) {
				this.byteBuffer = null;
			}
		}
		if (this.contentConnection != null) {
			try {
				this.contentConnection.close();
			} catch (IOException cce) {
				this.contentConnection = null;
			}
		}
	}

	private Image loadImage(String url) {
		int read = -1;
		try {
			this.contentConnection = (ContentConnection) Connector.open(url);
			this.dataInput = this.contentConnection.openDataInputStream();
			this.byteBuffer = new ByteArrayOutputStream();
			// read the image byte by byte into the ByteArrayOutputStream
			while ((read = dataInput.read()) != -1) {
				byteBuffer.write(read);
				if (this.cancelled) {
					return null; // get out if stop condition occurs
				}
			} // end while(read != -1)
			byte[] imageData = byteBuffer.toByteArray();
			byteBuffer.close();
			this.downloadedImage = Image.createImage(imageData, 0,
					imageData.length);
		} // end try

		catch (SecurityException se) {
			this.removeCommand(stopCommand);
			this.funSms.AlertMe("Info", "Web Access Not Allowed ", null,
					AlertType.INFO, 5000, this);
			return null;
		} catch (ConnectionNotFoundException cne) {
			this.removeCommand(stopCommand);
			this.funSms.AlertMe("Info", "Web Access Not Available ", null,
					AlertType.INFO, 5000, this);

			return null;
		} catch (IOException ioe) {
			this.removeCommand(stopCommand);
			this.funSms.AlertMe("Error",
					"An I/O error occured while reading image file from " + url,
					null, AlertType.INFO, 5000, this);
			return null;
		} catch (IllegalArgumentException ae) {
			this.removeCommand(stopCommand);
			this.funSms.AlertMe("Error", "Image Weblink not found", null,
					AlertType.ERROR, 5000, this);
			return null;

		} catch (NullPointerException ne) {
			this.removeCommand(stopCommand);
			this.funSms.AlertMe("Error", "Image Weblink not found", null,
					AlertType.ERROR, 5000, this);

			return null;
		} catch (OutOfMemoryError ome) {
			this.removeCommand(stopCommand);
			this.funSms.AlertMe("Error", "Image File is too big for download",
					null, AlertType.ERROR, 5000, this);

			return null;
		}

		finally {
			this.closeStreams();
			this.removeCommand(this.stopCommand);
		}
		// end finally

		// Before the image can be displayed, check if it will fit
		// onto the size of the screen
		if ((this.downloadedImage.getWidth() <= this.getWidth())
				&& (this.downloadedImage.getHeight() <= this.getHeight())) {

			if (this.downloadedImage == null) {
				return null;
			}

			return this.downloadedImage;

		} else { // Image is too big - scale it down to fit the screen

			int sourceWidth = this.downloadedImage.getWidth();
			int sourceHeight = this.downloadedImage.getHeight();
			int scaledWidth = this.getWidth();
			int scaledHeight = 0;
			scaledHeight = scaledWidth * sourceHeight / sourceWidth;
			if (scaledHeight > this.getHeight()) { // still too tall: fit the height
				scaledHeight = this.getHeight();
				scaledWidth = scaledHeight * sourceWidth / sourceHeight;
			}
			Image scaledImage = Image.createImage(scaledWidth, scaledHeight);
			Graphics g = scaledImage.getGraphics();
			for (int y = 0; y < scaledHeight; y++) {
				for (int x = 0; x < scaledWidth; x++) {
					g.setClip(x, y, 1, 1);
					int kx = x * sourceWidth / scaledWidth;
					int ky = y * sourceHeight / scaledHeight;
					g.drawImage(this.downloadedImage, x - kx, y - ky,
							Graphics.LEFT | Graphics.TOP);
				}
			}
			try {
				return Image.createImage(scaledImage);
			} catch (NullPointerException e) {
				return null;
			} catch (Exception e) {
				return null;
			}
		}

	}

	private void closeTextStream() {
		if (this.inputStream != null) { // the inputstream
			try { // and the connection
				this.inputStream.close();
			} catch (IOException e) {
			}
		} // end if
		if (this.streamConnection != null) {
			try {
				this.streamConnection.close();
			} catch (IOException e) {
			}
		}
	}

	private static boolean hasNoFormatCodes(String message) {
		boolean clean = true;
		int posn = 0;
		String[] tags = { "*b", "*l", "*s", "*t", "*f", "*v" };
		for (int i = 0; i <= tags.length - 1; i++) {
			posn = message.indexOf(tags[i]);
			if (posn != -1) {
				clean = false;
				break;
			}
		}
		return clean;
	}

	private String readTextFile(String url) {
		int read = -1;
		StringBuffer b = new StringBuffer();

		try {
			this.streamConnection = (StreamConnection) Connector.open(url);

			this.inputStream = this.streamConnection.openInputStream();
			// read the text byte by byte into the buffer
			while ((read = this.inputStream.read()) != -1) {
				b.append((char) read);
			} // end while(read != -1)
			url = new String(b);
		} // end try
		catch (ConnectionNotFoundException cne) {
			this.funSms.AlertMe("Info", "Web Access Not Available ", null,
					AlertType.INFO, 5000, this);

		} catch (IOException ioe) {
			this.funSms.AlertMe("Error",
					"An I/O error occured while reading text file", null,
					AlertType.INFO, 5000, this);
		} catch (SecurityException de) {
			this.funSms.AlertMe("Info", "Web Access Not Allowed ", null,
					AlertType.INFO, 5000, this);
		} catch (OutOfMemoryError me) {
			this.funSms.AlertMe("Error", "File is too big for download", null,
					AlertType.ERROR, 5000, this);
		}

		finally {
			if (this.inputStream != null) {
				try {
					this.inputStream.close();
				} catch (IOException ioe) {
				}
			}
			if (this.streamConnection != null) {
				try {
					this.streamConnection.close();
				} catch (IOException cce) {
				}
			}
		} // end finally

		return url;

	}

	public final void run() {
		int posA = 0;
		this.cancelled = false;

		// you get this far when its a smart link like a .doc, .txt, .jpg, png,
		// .gif etc
		posA = this.linkMessage.indexOf("#", this.linkStart);
		StringItem senderInfo;
		if (posA != -1) { // get complete url redirection symbol

			this.currentUrl = this.linkMessage.substring(this.linkStart + 3,
					posA);

			// the time to open the file is near
			// depending on the url suffix display content appropriately
			int index = this.currentUrl.lastIndexOf('.');
			String URIString = this.currentUrl;
			// get the extension suffix from url name string
			String extn = "non";
			if (index != -1) {
				extn = URIString.substring(index + 1, Math.min(index + 4, URIString.length()));
			}
			if (extn.equals("txt") || extn.equals("TXT")) {
				URIString = this.readTextFile(this.currentUrl);

				senderInfo = new StringItem("Web Text:", URIString);

				this.append("\n");
				senderInfo.setFont(this.plainFont);
				this.append(senderInfo);
				this.append("\n");
				this.removeCommand(this.stopCommand);
				this.closeTextStream();

			} else if (extn.equals("png")) { // extension seems to be picture

				Image img = this.loadImage(URIString);
				if ((img != null) && (!this.cancelled)) {

					this.imageItem = new ImageItem("", img,
							ImageItem.LAYOUT_DEFAULT, "");

					this.append(this.imageItem);
				}

				this.closeStreams();
				this.removeCommand(this.stopCommand);

			} else if (extn.equals("mp3") || extn.equals("amr")
					|| extn.equals("wav") || extn.equals("3gp")
					|| extn.equals("mp4") || extn.equals("mid")
					|| extn.equals("gif")) { // is a media file so invoke the
				// media player with this link

				if (!this.cancelled) {
					this.playMedia(this.currentUrl);

				}

			} else { // belongs to different mime type so allow native
				// browser to invoke it

				try {
					this.removeCommand(this.stopCommand);
					this.funSms.platformRequest(URIString);
				} catch (ConnectionNotFoundException cne) {

				}

			} // else for extns

		} // end if for # symbol from link url
	}

	private void playMedia(String url) {
		try {
			// try closing stored player
			this.releasePlayer();

			// open the file or web link and prepare it to be read
			this.player = Manager.createPlayer(url);
			// register application with player object
			// for notifications
			this.player.addPlayerListener(this);
			this.player.setLoopCount(-1); // enable it to loop forever
			this.player.realize();
			this.videoControl = (VideoControl) this.player
					.getControl("VideoControl");
			if (this.videoControl != null) {
				Item item = (Item) videoControl.initDisplayMode(
						VideoControl.USE_GUI_PRIMITIVE, null);
				this.append(item);
			}
			Control[] controls = this.player.getControls();
			if (controls != null) {
				for (int i = 0; i < controls.length; i++) {
					if (controls[i] instanceof VolumeControl) {
						volumeControl = (VolumeControl) controls[i];
					}
				}
				if (volumeControl != null) {
					int volume = Integer.parseInt(this.funSms.Setting[6]);
					volumeControl.setLevel(volume);

				}
			}
			this.player.prefetch();
			this.player.start();
		}

		// catch network and io related errors while reading file
		catch (MediaException me) {
			System.gc();
			this.resetPlayer();
			try {

				this.removeCommand(this.stopCommand);
				this.funSms.platformRequest(url); // redirect to native media
				// player
			}

			catch (ConnectionNotFoundException cne) {

			}
		} catch (IllegalArgumentException ae) {
			this.resetPlayer();
			this.removeCommand(this.stopCommand);
			this.funSms.AlertMe("Error", "Web link <" + url + ">not found",
					null, AlertType.ERROR, 5000, this);
		} catch (SecurityException se) {
			this.resetPlayer();
			this.removeCommand(this.stopCommand);
			this.funSms.AlertMe("Info", "Web Access Not Allowed ", null,
					AlertType.INFO, 5000, this);

		} catch (IOException ioe) {
			this.resetPlayer();
			this.removeCommand(this.stopCommand);
			this.funSms.AlertMe("Error",
					"An I/O error occured while reading " + url, null,
					AlertType.INFO, 5000, this);
		} catch (OutOfMemoryError me) {
			System.gc();
			this.resetPlayer();
			try {

				this.removeCommand(this.stopCommand);
				this.funSms.platformRequest(url); // redirect to native media player
			}

			catch (ConnectionNotFoundException cne) {

			}

		}

	}

	private synchronized void releasePlayer() throws MediaException {
		if (this.player != null) {

			if (this.player.getState() == Player.STARTED) {
				this.player.stop();
			}
			if (this.player.getState() == Player.PREFETCHED) {
				this.player.deallocate();
			}
			if ((this.player.getState() == Player.REALIZED)
					|| (this.player.getState() == Player.UNREALIZED)) {
				this.player.close();
			}

		}
		this.player = null;
	}

	private synchronized void resetPlayer() {
		if (this.player != null) {
			this.player.close();
		}
		this.player = null;
		this.removeCommand(stopCommand);
	}

	public final void playerUpdate(Player player, String event, Object eventData) {
		if (event.equals(PlayerListener.STOPPED)
				|| event.equals(PlayerListener.ERROR)) {
			try {
				this.releasePlayer();
			} catch (MediaException e1) {

				this.removeCommand(this.stopCommand);
			}
			this.resetPlayer();

			this.resetPlayer();
			this.removeCommand(this.stopCommand);

		}

	}

	// respond to command choices and allow buttons and menu items to work
	public final void commandAction(Command c, Displayable d) {
		if (c == this.exitCommand) {
			if (this.funSms.Setting[10].equals("Yes") && (senderName != null)) {
				// save the chat log
				System.gc();

				RecordStoreHelper chatBox = new RecordStoreHelper(this.funSms);
				String oldChat = chatLog.toString();
				chatBox.appendRecord("mechats", this.senderName + ")" + oldChat);

			}
			// now go for exit
			this.funSms.exitApp();
		} // end if Command for Exit Application
		else if (c == this.smsCommand) { // Send button command
			this.composeForm = new MessageTextBox(this.funSms, this, false);
			this.funSms.setDisplayable(this.composeForm);

		} // end if Command for Send Button
		else if (c == clearCommand) {
			System.gc();

			this.deleteAll();
			chatLog = new StringBuffer();
			this
					.appendMessage(
							"FunSMS",
							null,
							"*b1961370b26edffffff00"
									+ timestamp + "-", null, false, false);

		} // end click event for clear screen button
		else if (c == friendsCommand) {
			System.gc();

			this.friendsForm = new FriendList(this.funSms, this);
			this.funSms.setDisplayable(this.friendsForm);

		} else if (c == settingsCommand) {
			System.gc();

			this.settingsForm = new SettingsForm(this.funSms, this);
			this.funSms.setDisplayable(this.settingsForm);
		} // end event for settings button

		else if (c == chatsCommand) {
			System.gc();

			String oldChat = chatLog.toString();
			this.chatsForm = new ChatListScreen(this.funSms, this, oldChat);
			this.funSms.setDisplayable(this.chatsForm);

		} // end event for sms chat archive

		else if (c == this.helpCommand) {
			System.gc();

			this.helpForm = new HelpForm(this.funSms, this);
			this.funSms.setDisplayable(this.helpForm);
		} // end click event for help command

		else if (c == aboutCommand) {
			System.gc();

			AboutForm aboutMe = new AboutForm(this.funSms, this);
			this.funSms.setDisplayable(aboutMe);
		} // end click event for about command

		else if (c == this.replyCommand) {
			System.gc();

			boolean reply = this.funSms.getIncomingStatus();
			this.composeForm = new MessageTextBox(this.funSms, this, reply);
			this.funSms.setDisplayable(this.composeForm);

		} // end SMS quick reply request

		else if (c == registerCommand) {
			System.gc();

			RegistrationForm regScreen = new RegistrationForm(this.funSms,
					this.funSms.dbCenter);
			this.funSms.setDisplayable(regScreen);

		} // end registration request

		else if (c == this.forwardCommand) {
			this.forwardForm = new FriendsList(this.funSms, this, this.funSms
					.getLastMessage());
			this.funSms.setDisplayable(this.forwardForm);
		} // end if forward command

		else if (c == this.mmsCommand) {
			this.mmsForm = new ComposeMmsForm(this.funSms, this);
			this.funSms.setDisplayable(this.mmsForm);
		}

		else if (c == this.stopCommand) { // stop the link download or playback

			this.cancelled = true;
			try {
				this.removeCommand(this.stopCommand);
				this.closeStreams();
				this.releasePlayer();
				this.closeTextStream();
				this.resetPlayer();
			} catch (MediaException me) {
			}
		}
	}
}
