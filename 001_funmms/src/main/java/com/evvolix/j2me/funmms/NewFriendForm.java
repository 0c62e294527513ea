/*
 * Adds, edits or deletes a friend stored in the "mepals" record store as name, ')' and number,
 * together with a photo cached by name in an AvatarImageFactory. A friendIndex of 0 opens an empty
 * form; any other value loads that record, fills the fields and makes Add update it. The photo
 * comes from the cache or a default resource and can be replaced through the camera item or
 * setPhoto. Whenever Add passes validation, the photo is written back to the cache under the saved
 * name. Each stored change reloads the FriendsList that Back returns to.
 */
package com.evvolix.j2me.funmms;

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

public final class NewFriendForm extends Form implements CommandListener, ItemCommandListener {

	private FunSMS midlet;
	private FriendsList friendList;
	private String friendName;
	private String friendNumber;
	private Command addButton;
	private Command deleteCommand;
	private Command backCommand;
	private Command cameraCommand;
	private ImageItem photoItem;
	private RecordStoreManager store;
	private CameraCapture cameraView;
	private int friendIndex;
	/**
	 * True only when an existing record was loaded. It picks update or insert on Add and decides
	 * whether Delete does anything.
	 */
	private boolean editing;
	private String friendRecord;
	private TextField nameField;
	private TextField numberField;
	private int friendCount;
	private Image photo;
	private AvatarImageFactory imageCache;


	public NewFriendForm (FunSMS midlet,RecordStoreManager store, FriendsList friendList, int friendIndex) {

		super("New Friend");
		this.midlet=midlet;
		this.friendList=friendList;
		this.friendIndex = friendIndex;
		this.store=store;
		friendName = "";
		friendNumber="";
		this.editing=false;
		this.imageCache=new AvatarImageFactory();

		if (this.friendIndex != 0)
		{
			// The record is split at the first ')', so "Ann)5551234" gives the name "Ann" and the
			// number "5551234".
			String friendRecord=(store.loadRecord("mepals",this.friendIndex));
			int bufLength=friendRecord.length();
			int i = friendRecord.indexOf(")");
			friendName=friendRecord.substring(0, i);
			friendNumber=friendRecord.substring(i+1, bufLength);
			this.editing=true;
		}

		// This is the photo item's default command, so selecting the photo starts the camera. It
		// is handled by the item listener, not by the form's listener.
		this.cameraCommand=new Command("Start Camera",Command.BACK,1);

		nameField = new TextField("Name",friendName,600,TextField.ANY);
		numberField = new TextField("Number",friendNumber,600,TextField.PHONENUMBER);

		// The photo is looked up under the loaded name before the fields can change it.
		photo = loadPhoto(friendName);
		photoItem = new ImageItem(null,photo,ImageItem.LAYOUT_CENTER, null);

		photoItem.addCommand(this.cameraCommand);
		photoItem.setDefaultCommand(this.cameraCommand);
		photoItem.setItemCommandListener(this);

		append(nameField);
		append(numberField);
		append(photoItem);

		addButton = new Command("Add",Command.ITEM,1);
		deleteCommand = new Command("Delete",Command.ITEM,1);
		backCommand = new Command("Back",Command.ITEM,1);
		this.addCommand(addButton);
		addCommand(deleteCommand);
		this.addCommand(backCommand);
		setCommandListener(this);
	}

	private Image loadPhoto(String name){

		Image photo = null;
		photo=this.imageCache.loadImage(name);

		// On a cache miss, the default resource is scaled to a square a quarter of the form wide,
		// e.g. 60 by 60 on a 240-wide form. If loading fails, an alert is raised and null is
		// returned.
		if (photo == null){

			try {
				photo=Image.createImage("/s208.png");
				photo=midlet.scaleImage(photo, this.getWidth()/4, this.getWidth()/4);
			} catch (IOException e) {
				midlet.AlertMe("Sorry", "An I/O error has occured",
						null, AlertType.INFO, 5000,this);
			}
		}
		return photo;
	}

	/**
	 * Replaces the shown image. Add caches whatever the photo item holds at that moment, so a new
	 * photo is kept only after Add.
	 */
	public final void setPhoto(Image photo)
	{
		this.photo=photo;
		photoItem.setImage(this.photo);
	}

	public final void commandAction(Command com,Item item)
	{
		// The camera opens only if the platform reports exactly "true" for video capture;
		// otherwise selecting the photo does nothing.
		String videoControl = System.getProperty("supports.video.capture");

		if (com == this.cameraCommand) {

			System.gc();

			if (videoControl != null){
				if (videoControl.equals("true")) {
					// The camera gets the current text of the name field, not the stored name.
					this.cameraView = new CameraCapture(midlet,this, nameField.getString());
					midlet.setDisplayable(this.cameraView);
				}
			}
		}
	}

	/**
	 * Unlike loadPhoto, this sizes the default image with getListImage, for the list entry that
	 * replaces a deleted last friend.
	 */
	private Image loadDefaultPhoto(){

		Image photo=null;

		try {
			photo=Image.createImage("/s208.png");
			photo=midlet.getListImage(photo);
		} catch (IOException e) {
			midlet.AlertMe("Sorry", "An I/O error has occured",
					null, AlertType.INFO, 5000,this);
		}
		return photo;
	}


	@Override
	public final void commandAction(Command com,Displayable screen) {

		boolean result;

		if (com == backCommand) {

			this.midlet.setDisplayable(this.friendList);

		} else if (com == this.addButton) {

			// the name the image is cached under until now
			String oldName=this.friendName;
			this.friendName=nameField.getString();
			this.friendNumber=numberField.getString();
			int nLength=this.friendName.length();
			int nNumber=this.friendNumber.length();
			this.friendRecord = this.friendName+")"+this.friendNumber;

			// Needs a non-empty name without ')' and a number of at least 6 characters, so "12345"
			// is rejected.
			if ((nLength==0 || nNumber<=5 || this.friendName.indexOf(')')!=-1))
			{
				midlet.AlertMe("SORRY","Invalid Data, TRY AGAIN",
						null, AlertType.INFO, 2000,this);
			} else { //Records is Valid

				if (this.editing){

					result = store.updateRecord("mepals",this.friendRecord,this.friendIndex);
					
					// Removing before saving leaves one cached image under the name, replaced by
					// the one now shown; the image under a former name goes too.
					this.imageCache.removeImage(oldName);
					this.imageCache.removeImage(this.friendName);
					this.imageCache.saveImage(this.friendName, this.photoItem.getImage());

					if (result) {
						this.friendList.reload();
						midlet.AlertMe("Database","Record for "+this.friendName+" is Updated",
								null, AlertType.INFO, 2000,friendList);
					}
				} else {
					// A new friend has no earlier cache entry, so nothing is removed before saving
					// the image.
					result = store.saveNewRecord("mepals", this.friendRecord);
					
					this.imageCache.saveImage(this.friendName, this.photoItem.getImage());

					if (result) {
						this.friendList.reload();
						midlet.AlertMe("Database",this.friendName+" is Added",
								null, AlertType.INFO, 2000,friendList);
					}
				}
			}
		} else if (com == deleteCommand) {

			// The cached image of the friend being edited is removed, under the name it is cached by.
			if (editing)
				this.imageCache.removeImage(this.friendName);
			// This value is used only for the alert text below.
			this.friendName=nameField.getString();

			// When no existing record was loaded, Delete stores and removes nothing.
			if (editing){

				friendCount = store.countRecords("mepals");

				// The last record is not deleted on its own. The whole store goes, and the list is
				// reset to one "New Friend" entry with the default photo.
				if (friendCount>1)
				{
					result = store.deleteRecord("mepals",this.friendIndex);

					if (result) {

						this.friendList.reload();
						midlet.AlertMe("Database","Record for "+this.friendName+" is Deleted",
								null, AlertType.INFO, 2000,friendList);
					}
				} else {

					result=store.deleteStore("mepals");

					if (result) {

						this.friendList.deleteAll();
						Image candyRocks=loadDefaultPhoto();
						this.friendList.append("New Friend",candyRocks);
						midlet.AlertMe("Database","Record for "+this.friendName+" is Deleted",
								null, AlertType.INFO, 2000,friendList);
					}
				}
			}		
		}
	}
}
