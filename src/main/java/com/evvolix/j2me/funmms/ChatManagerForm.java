/*
 * Shows one of two screens for chats saved in the "mechats" record store, chosen by the record id
 * passed in. A non-zero id shows the saved chat's name and character count with Load, Delete and
 * Back. A zero id shows store usage and a name field with Save and Back. Each record starts with a
 * chat name ended by the first ')'. Load rebuilds the chat screen by splitting the text after that
 * ')' into message, sender and time fields, Save appends a name-and-phone record, and Delete
 * removes the record or, when it is the last one, the whole store.
 */
package com.evvolix.j2me.funmms;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/*
 * Contains a form
 * that allows currently 
 * open Chat to be saved 
 * to RMS database,and all the saved recorded may be loaded and deleted.
 */
public final class ChatManagerForm extends Form implements CommandListener{
			
					private FunSMS app;
					private ChatListScreen chatList;
					private Command saveCommand;
					private Command deleteCommand;
					private Command backCommand;
					private TextField nameField;
					private ChatSession chatScreen;
					private Command loadCommand;
					private Image listImage;
					private RecordStoreHelper store;
					private String chatName;
					/**
					 * Record id in "mechats", taken from the constructor's list index; zero means
					 * no saved chat is open and selects the new-chat layout.
					 */
					private int recordId;
					private String phoneNumber;
					/**
					 * Per-entry accumulators used only while Load parses a record; they are
					 * replaced with fresh buffers each time a '%' ends an entry.
					 */
					private StringBuffer messageBuffer;
					private StringBuffer senderBuffer;
					private StringBuffer timeBuffer;
					private int recordCount;
					private Gauge memoryGauge;
						
					public ChatManagerForm(FunSMS app,RecordStoreHelper store,ChatListScreen chatList,ChatSession chatScreen,
																																																	int chatListIndex,String phoneNumber){
								super("Chat Manager");
								this.app=app;
								this.chatList=chatList;
								this.recordId=chatListIndex;
								this.store=store;
								this.phoneNumber=phoneNumber;
								this.chatScreen=chatScreen;
								//check if the there is a Chat from before
								//and if so display the related items
								if(recordId!=0){
										String chatText=store.readRecordAt("mechats", recordId);
										// Size is the full record length, including the name and
										// its ')' terminator; e.g. "Trip)" followed by 20 more
										// characters shows 25.
										int totalChar=chatText.length();
										int endIdx=chatText.indexOf(")");
										// substring(0,endIdx) excludes the ')' itself, so a record
										// starting "Trip)" gives the name "Trip".
										chatName=chatText.substring(0,endIdx);
										// loadIcon returns null after showing an I/O alert, and
										// the ImageItem then gets a null image.
										listImage=loadIcon();
										ImageItem contactImage=new ImageItem(null,listImage,ImageItem.LAYOUT_CENTER,null);
										StringItem nameItem=new StringItem("Chat Name:","\n"+chatName);
										StringItem charItem=new StringItem("Size:","\n"+String.valueOf(totalChar));
										append(contactImage);
										append(nameItem);
										append("\n");
										append(charItem);
										loadCommand=new Command("Load",Command.ITEM,1);
										deleteCommand=new Command("Delete",Command.ITEM,1);
										backCommand=new Command("Back",Command.BACK,1);
										addCommand(loadCommand);				
										addCommand(deleteCommand);
										addCommand(backCommand);
										setCommandListener(this);
									}
								else{//New chat
									//Create record store
										store.createStore("mechats");
									//Show the store usage
									int[] usedSmsAndSize=store.getStoreSizes("mechats");
									// The gauge's maximum is the second value from getStoreSizes
									// and its current value the first, so {3,20} shows 3 of 20.
									memoryGauge=new Gauge("SMS Memory",false,usedSmsAndSize[1],0);
									memoryGauge.setValue(usedSmsAndSize[0]); 
									append(memoryGauge);
									// Names are limited to 10 characters; because Save puts a ')'
									// after the name, a ')' typed into the name would end the name
									// early when the record is read back.
									nameField=new TextField("Name","",10,TextField.ANY);
									append(nameField);
									saveCommand=new Command("Save",Command.ITEM,1);
									backCommand=new Command("Back",Command.BACK,1);
									addCommand(saveCommand);	
									addCommand(backCommand);
									setCommandListener(this);
								}
													}
					
						/**
						 * Loads the icon from the application resources and passes it through
						 * app.getListImage; on an I/O error it alerts over this form and returns
						 * null.
						 */
						private Image loadIcon(){
							Image im=null;	
								try{
										im=Image.createImage("/s209.png");
											im=app.getListImage(im);	
									}
								catch(IOException ioe){app.AlertMe("Sorry", "An I/O error has occured", null, AlertType.INFO,5000,this);}
								return im;
						}			
										
				      /**
  		 			 * Event handler for the form.
  		 			 */
					public final void commandAction(Command c, Displayable s){
								if(c==backCommand){					
										app.setDisplayable(chatList);				
  										}
  								else if(c==loadCommand){
  										//Clear the Chat screen
  										chatScreen.deleteAll();
  										//load the data from RMS record store into the chatscreen
										String chatString=store.readRecordAt("mechats",recordId);
										
										// len is the last valid index, so the loop condition
										// i<=len visits every character after the name.
										int len=chatString.length()-1;
										boolean isMessage=false;
										boolean isSender=false;
										boolean isTime=false;
										char ch=0;
  										System.gc();
										messageBuffer=new StringBuffer();
										senderBuffer=new StringBuffer();
										timeBuffer=new StringBuffer();
									// the chat starts after the name, which ends at the first ')'
									for( int i=chatString.indexOf(")")+1;i<=len;i++){
										   ch=chatString.charAt(i);
										   // Each character goes into the active buffer before the
										   // delimiter checks, so the delimiter that ends a field
										   // lands at that field's end; this is why every buffer
										   // loses its last character at '%'.
										   if (isMessage){
													 messageBuffer.append(ch);
												}
											 if(isSender){
											 			senderBuffer.append(ch);
											 		}
											 if(isTime){
											 			timeBuffer.append(ch);
											 		}
											 // 'ù' starts a message, '~' a sender and '/' a time;
											 // trace "ùhi~bob/12:00%": message gets "hi~", sender
											 // "bob/", time "12:00%", and the trims at '%' give
											 // "hi", "bob" and "12:00".
											 if(ch=='ù'){
											 					isMessage=true;
											 					isSender=false;
											 					isTime=false;
										  	 }
		 									 if (ch=='/'){
				 													isMessage=false;
		 															isSender=false;
		 															isTime=true;
		 													}
		 									if (ch=='~'){
		 															isMessage=false;
		 															isSender=true;
		 															isTime=false;
		 		 												}

		 									// '%' closes one entry; a record whose text after ')'
		 									// holds no '%' adds no messages to the chat screen.
		 									if (ch=='%'){
		 															int delIdx=messageBuffer.length()-1;
		 															//Remove the trailing delimiter from each field
																	messageBuffer=messageBuffer.deleteCharAt(delIdx);

																	delIdx=senderBuffer.length()-1;
																	senderBuffer=senderBuffer.deleteCharAt(delIdx);
																	delIdx=timeBuffer.length()-1;
																	timeBuffer=timeBuffer.deleteCharAt(delIdx);
																	//append the message to the Chat screen
																	chatScreen.appendMessage(messageBuffer.toString(),null,senderBuffer.toString(),timeBuffer.toString(),false, true);
																																
																	// Fresh buffers and cleared flags mean any
																	// characters between this '%' and the next 'ù', '~'
																	// or '/' are dropped.
																	messageBuffer=new StringBuffer();
																	senderBuffer=new StringBuffer();
																	timeBuffer=new StringBuffer();
																	isMessage=false;
																	isSender=false;
																	isTime=false;
																	}
		     									}
			// The chat screen is shown only after the whole record has been parsed.
			app.setDisplayable(chatScreen);
  							}
  					
 					 else if(c==saveCommand){
							chatName=nameField.getString();
								int len=chatName.length();
								// An empty name saves nothing and shows no message, leaving this
								// form on screen.
								if (len>=1){
													// Stored as name, ')' and phone number; this matches
													// the constructor and Load, which both find the name
													// by the first ')'.
													String record=chatName+")"+phoneNumber;
													boolean stored=false;
													stored=store.appendRecord("mechats",record);
														// The list is refreshed only when appendRecord
														// reports success; chatList is passed as the last
														// argument to AlertMe.
														if(stored){
																	chatList.refreshList();
																app.AlertMe("Database",chatName+" is Added", null, AlertType.INFO,2000,chatList);
															}
											}
									
						}
			else if(c==deleteCommand){
									//If there is more than one record delete only one record
									//else delete the whole store
									boolean deleted=false;
									// The count is taken when Delete is pressed, so the branch
									// reflects the store as it is at that moment.
									recordCount=store.countRecords("mechats");	
									if (recordCount>1){								
											deleted=store.deleteRecord("mechats", recordId);
												if(deleted){
													chatList.refreshList();
													app.AlertMe("Database","Record for "+chatName+" is Deleted", null, AlertType.INFO,2000,chatList);
													}
										}
									else{//Delete the whole store
											// With a single record left, the whole store is
											// deleted instead, and the list is rebuilt by hand
											// with only the "New Chat" entry rather than through
											// refreshList.
											deleted=RecordStoreHelper.deleteStore("mechats");
												if(deleted){
													chatList.deleteAll();
													chatList.append("New Chat", null);
													app.AlertMe("Database","Record for "+chatName+" is Deleted", null, AlertType.INFO,2000,chatList);
											}
									
									}
								}
						
}//end of commandAction
						
			}//end of ChatManagerForm Class
