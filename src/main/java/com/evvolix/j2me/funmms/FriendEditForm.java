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

/**
 * Adds, edits or deletes one friend in the "mepals" store. The friend's photo is kept separately
 * in an image store named after the friend's name.
 */
public final class FriendEditForm extends Form implements CommandListener,
      ItemCommandListener {

   private FunSMS midlet;
   private FriendList friendList;

    private String friendName;
    private String friendNumber;

    private Image photo;

    private Command addCommand;
    private Command deleteCommand;
    private Command backCommand;
    // Camera Command
    private Command startCameraCommand;
    // GUI Elements
    private ImageItem photoItem;
    private TextField nameField;
    private TextField numberField;
    // Camera
    private CameraSelector cameraScreen;

    private ImageStore imageStore;
    // Database helper
    private RecordStoreHelper database;
    // Name + Number to Record
    private String record;
    // Current selected index
    private int friendIndex;
    private int friendCount;
    private boolean isEditing;

    /**
     * indx 0 means a new friend; any other value is the record number to edit. The form title
     * stays "New Friend" in both cases.
     */
    public FriendEditForm(FunSMS tempMidlet, RecordStoreHelper db,
         FriendList fl, int indx) {
      super("New Friend");

      this.midlet = tempMidlet;
      this.friendList = fl;
      this.friendIndex = indx;
      this.database = db;

      friendName = "";
      friendNumber = "";

      isEditing = false;

      imageStore = new ImageStore();

      // Edit Friend
      if (this.friendIndex != 0) {
         // Read record at friendIndex

         String record = database.readRecordAt("mepals", this.friendIndex);

         // Parse Database Entry, and Extract Name and Number
         int cnt = record.length();

         // Records are stored as name)number and split at the first ')', so names cannot contain
         // ')'. For example, "Ann)5551234" gives "Ann" and "5551234".
         int offset = record.indexOf(")");

         this.friendName = record.substring(0, offset);
         this.friendNumber = record.substring(offset + 1, cnt);

         isEditing = true;
      }

      // Camera Commands
      this.startCameraCommand = new Command("Start Camera", Command.BACK, 1);

      // Initialising textFields
      nameField = new TextField("Name", friendName, 600, TextField.ANY);
      numberField = new TextField("Number", friendNumber, 600,
            TextField.PHONENUMBER);

      // ///////////////////////////////////////
      // Create Image item for Photo
      photo = loadPhoto(friendName);

      photoItem = new ImageItem(null, photo, ImageItem.LAYOUT_CENTER, null);
      photoItem.addCommand(startCameraCommand);
      photoItem.setDefaultCommand(startCameraCommand);
      photoItem.setItemCommandListener(this);

      // Append Components to the Form
      this.append(nameField);
      this.append(numberField);
      this.append(photoItem);

      // ///////////////////////////////////////

      addCommand = new Command("Add", Command.ITEM, 1);
      deleteCommand = new Command("Delete", Command.ITEM, 1);
      backCommand = new Command("Back", Command.ITEM, 1);

      this.addCommand(addCommand);
      this.addCommand(deleteCommand);
      this.addCommand(backCommand);

      this.setCommandListener(this);
   }

    // Load Exisiting Friend photo,if databasehas one,otherwise load defultPhoto

    private Image loadPhoto(String friend) {
        Image pic = null;

        // Read Photo from Database
        if ((pic = ImageStore.loadImage(friend)) == null) {
            // If Image from Database is Null,Load resource
            try {

                Image icon = Image.createImage("/s208.png");
                pic = this.midlet.scaleImage(icon, getWidth() / 4, getWidth() / 4);

            } catch (IOException e) {
                this.midlet.AlertMe("Sorry", "An I/O error has occured", null,
                        AlertType.INFO, 5000, this);
                pic = null;
            }
        }

        return pic;
    }

    // Update Preview on return from CameraForm

    public final void setPhoto(Image img) {
        this.photo = img;

        this.photoItem.setImage(this.photo);
    }

    // Item Command (On Image item)
    public final void commandAction(Command c, Item item) {

        // The camera is opened only when the platform reports video capture support as "true";
        // otherwise the command does nothing.
        String supported = System.getProperty("supports.video.capture");

        if (c == startCameraCommand) {

            // Free memory before starting the camera
            System.gc();

            if ((supported != null) && (supported.equals("true"))) {

                // Passes the name currently typed in the field, which may differ from the saved
                // name.
                cameraScreen = new CameraSelector(midlet, this,
                        nameField.getString());

                midlet.setDisplayable(cameraScreen);
            }
        }
    }

    /**
     * A list-sized version of the default icon, used for the "New Friend" row when the list is
     * rebuilt.
     */
    private Image loadIcon() {
        Image icon = null;

        try {

            icon = Image.createImage("/s208.png");
            icon = midlet.getListImage(icon);

        } catch (IOException e) {
            midlet.AlertMe("Sorry", "An I/O error has occured", null, AlertType.INFO, 5000, this);
        }
        return icon;
    }

   public final void commandAction(Command c, Displayable d) {
      /*
       * If 'back' was pressed, we return to the friend list, else if 'add'
       * was pressed, we store the entry and reload the friend list, else if
       * 'delete' was pressed, we remove the entry
       */
      if (c == backCommand) {
         midlet.setDisplayable(friendList);
      } else if (c == addCommand) {
         // the name the photo is stored under until now
         String oldName = friendName;
         // Extract Data from GUI
         friendName =nameField.getString();
         friendNumber = numberField.getString();
         // Validate Data
         int nameSize = friendName.length();
         int phoneNumberSize = friendNumber.length();

         // Record format: name)number
         record = friendName + ")"+ friendNumber;

         // A name needs at least 1 character and no ')', and a number at least 6 characters.
         if ((nameSize < 1) || (phoneNumberSize <= 5) || (friendName.indexOf(')') != -1))
         {
            midlet.AlertMe("SORRY", "Invalid Data, TRY AGAIN", null,
                  AlertType.INFO, 2000, this);
         } else { // Store the new Name and Number
            boolean writeStatus = false;

            if (isEditing) {
               // If editing,replace record at `friendIndex`
               writeStatus = database.replaceRecord("mepals", record, this.friendIndex);

               // Update Image
               ImageStore.deleteImage(oldName);
               ImageStore.deleteImage(friendName);
               ImageStore.saveImage(friendName, photoItem.getImage());
            } else {
               // Store the new Name and Number
               writeStatus = database.appendRecord("mepals", record);

               // Update Image
               ImageStore.saveImage(friendName, photoItem.getImage());
            } // End isEditing

            // If the write fails, the form stays open with no alert.
            if (writeStatus) {
               this.friendList.reload();

               String alertDesc = null;

               if (isEditing) {
                  alertDesc = "Record for " + friendName + " is Updated";
               } else {
                  alertDesc = friendName + " is Added";
               }
               // Alert for Editing
               midlet.AlertMe("Database", alertDesc, null,
                     AlertType.INFO, 2000, this.friendList);
            }
         }
      } else if (c == deleteCommand) {

         boolean writeStatus = false;

         // Delete the photo of the friend being edited, under the name it is stored by
         if (isEditing) {
            ImageStore.deleteImage(this.friendName);
         }
         friendName = nameField.getString();

         // Delete Record at selected index
         if (isEditing) {
            friendCount = database.countRecords("mepals");

            // With more than one record only this record is deleted. The last record is removed by
            // deleting the whole store, and the list is then reset to just its "New Friend" row.
            if (friendCount > 1) {

               if ((writeStatus = database.deleteRecord("mepals",
                     this.friendIndex))) {

                  this.friendList.reload();

                  midlet.AlertMe("Database", "Record for " + friendName
                        + " is Deleted", null, AlertType.INFO, 2000,
                        this.friendList);
               }
            } else {
               // Delete Store if `FriendCount` is 1
               // Clear Entries from Form

               if ((writeStatus = RecordStoreHelper.deleteStore("mepals"))) {

                  this.friendList.deleteAll();

                  // Clear Preview
                  Image icon = loadIcon();

                  this.friendList.append("New Friend", icon);

                  midlet.AlertMe("Database", "Record for " + friendName
                        + " is Deleted", null, AlertType.INFO, 2000,
                        this.friendList);
               }
            } // End friendCount
         }

      }
   }
}
