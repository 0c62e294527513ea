/*
 * Shows one saved chat from the "mechats" record store or, for a chatIndex of 0, a form to name
 * and save a new one. Each record holds the chat name, a ')' and the rest. The constructor reads
 * the name from it, and Load parses the rest into messages that it appends to the shared
 * ChatSession before showing it. Save stores the typed name with the phone number. Delete removes
 * the record or the whole store. Both reload the ChatList that Back returns to.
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

public final class ChatManagerForm extends Form implements CommandListener {

	private FunSMS midlet;
	private ChatList chatList;
	private ChatSession chatView;
	private String chatName;
	private Gauge memoryGauge;
	private Command saveCommand, deleteCommand, backCommand, loadCommand;
	private RecordStoreManager store;
	private TextField nameField;
	/**
	 * Record id in "mechats". A value of 0 builds the new-chat layout with Save; any other value
	 * builds the existing-chat layout with Load and Delete.
	 */
	private int chatIndex;
	/**
	 * Stored after the ')' of a new chat's record when Save runs.
	 */
	private String number;
	private int chatCount;
	private StringBuffer nameBuffer;
	private StringBuffer messageBuffer;
	private StringBuffer dateBuffer;
	private Image icon;


	public ChatManagerForm (FunSMS midlet,RecordStoreManager store,
			ChatList chatList, ChatSession chatView, int chatIndex, String number) {

		super("Chat Manager");
		this.midlet=midlet;
		this.chatList=chatList;
		this.chatIndex = chatIndex;
		this.store=store;
		this.number=number;
		this.chatView = chatView;

		if (this.chatIndex!=0){

			String chatRecord = store.loadRecord("mechats",this.chatIndex);
			// The size shown is the length of the whole record, name and ')' included.
			int bufLength=chatRecord.length();
			int i = chatRecord.indexOf(")");
			// The name is everything before the first ')', so "Work)..." gives "Work".
			this.chatName=chatRecord.substring(0, i);

			this.icon = loadIcon();

			ImageItem logo = new ImageItem(null,icon,ImageItem.LAYOUT_CENTER, null);
			StringItem nameItem = new StringItem("Chat Name:","\n"+this.chatName);
			StringItem sizeItem = new StringItem("Size:","\n"+String.valueOf(bufLength));

			append(logo);
			append(nameItem);
			append("\n");
			append(sizeItem);

			this.loadCommand = new Command("Load",Command.ITEM,1);
			this.deleteCommand = new Command("Delete",Command.ITEM,1);
			this.backCommand = new Command("Back",Command.BACK,1);

			this.addCommand(loadCommand);
			this.addCommand(deleteCommand);
			this.addCommand(backCommand);
			setCommandListener(this);

		} else {

			this.store.createStore("mechats");
			// Index 1 of the returned array sets the gauge maximum and index 0 sets its current
			// value.
			int [] memory = this.store.getStoreSizes("mechats");

			memoryGauge = new Gauge("SMS Memory",false,memory[1],0);
			memoryGauge.setValue(memory[0]);
			append(memoryGauge);

			nameField = new TextField("Name","",10,TextField.ANY);
			append(nameField);

			this.saveCommand = new Command("Save",Command.ITEM,1);
			this.backCommand = new Command("Back",Command.BACK,1);
			this.addCommand(this.saveCommand);
			this.addCommand(this.backCommand);
			setCommandListener(this);
		}
	}

	/**
	 * After an alert, this returns null if the resource cannot be read, and the ImageItem is then
	 * built without an image.
	 */
	private Image loadIcon(){

		Image newIcon=null;

		try {
			newIcon=Image.createImage("/s209.png");
			newIcon=this.midlet.getListImage(newIcon);
		} catch (IOException e) {
			midlet.AlertMe("Sorry", "An I/O error has occured",
					null, AlertType.INFO, 5000,this);
		}

		return newIcon;

	}

	public final void commandAction(Command com,Displayable screen) {

		boolean result;
		int nlength;
		int last;
		String chatRecord;

		if (com == backCommand) {

			this.midlet.setDisplayable(this.chatList);

		} else if (com == loadCommand){

			// The session is emptied first so that only this chat's messages appear in it.
			chatView.deleteAll();

			String WorkString = this.store.loadRecord("mechats", this.chatIndex);

			int i;
			boolean processId, processText, processDate;

			i=WorkString.length();
			nlength = i-1;

			char adjust;
			// the chat starts after its name, which ends at the first ')'
			int count = WorkString.indexOf(")") + 1;
			processId=false;
			processText=false;
			processDate=false;

			System.gc();

			nameBuffer = new StringBuffer();
			messageBuffer = new StringBuffer();
			dateBuffer = new StringBuffer();

			while (count<=nlength)
			{
				adjust=WorkString.charAt(count);


				if (processId==true){
					nameBuffer.append(adjust);
				}

				if (processText==true){
					messageBuffer.append(adjust);
				}

				if (processDate==true){
					dateBuffer.append(adjust);
				}

				if (adjust==249){ // '\u00f9' starts the sender name
					processId=true;
					processText=false;
					processDate=false;
				}

				if (adjust=='/'){
					processId=false;
					processText=false;
					processDate=true;
				}


				if (adjust=='~'){
					processId=false;
					processText=true;
					processDate=false;
				}


				if (adjust=='%'){

					// each buffer ends with the marker that followed it; drop it
					last = nameBuffer.length()-1;
					nameBuffer = nameBuffer.deleteCharAt(last);
					last = messageBuffer.length()-1;
					messageBuffer = messageBuffer.deleteCharAt(last);
					last = dateBuffer.length()-1;
					dateBuffer = dateBuffer.deleteCharAt(last);

					chatView.appendMessage(this.nameBuffer.toString(),null,this.messageBuffer.toString(),
							dateBuffer.toString(), false, true);

					nameBuffer = new StringBuffer();
					messageBuffer = new StringBuffer();
					dateBuffer = new StringBuffer();

					processId=false;
					processText=false;
					processDate=false;

				}
				count++;
			}

			this.midlet.setDisplayable(this.chatView);

		} else if (com == this.saveCommand) {

			this.chatName=nameField.getString();
			nlength=this.chatName.length();

			// An empty name saves nothing and shows no alert, so the form stays open.
			if (nlength>0){
				// The record is built in the same name-')'-rest layout that the constructor and
				// Load split on.
				chatRecord = this.chatName+")"+this.number;
				result = store.saveNewRecord("mechats", chatRecord);

				if (result) {
					this.chatList.reloadChats();
					midlet.AlertMe("Database",this.chatName+" is Added",
							null, AlertType.INFO, 2000,chatList);
				}
			}
		} else if (com == deleteCommand) {

			chatCount = store.countRecords("mechats");

			// Only this record is deleted while others remain. Deleting the last one drops the
			// whole store instead and leaves the list with a single "New Chat" entry.
			if (chatCount>1)
			{
				result = store.deleteRecord("mechats",this.chatIndex);

				if (result) {
					this.chatList.reloadChats();
					midlet.AlertMe("Database","Record for "+this.chatName+" is Deleted",
							null, AlertType.INFO, 2000,this.chatList);
				}
			} else {

				result=store.deleteStore("mechats");

				if (result) {

					this.chatList.deleteAll();
					this.chatList.append("New Chat", null);
					midlet.AlertMe("Database","Record for "+this.chatName+" is Deleted",
							null, AlertType.INFO, 2000,this.chatList);
				}
			}	
		}
	}
}
