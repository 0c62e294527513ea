/*
 * Adds, edits or deletes one saved link in the "melinks" record store, stored as the alias, a ')'
 * and the URL. A linkIndex of 0 opens a blank entry; any other index loads that record and
 * switches to edit mode. Save, Delete and Back each lead back to the link list or the effects
 * list, and after a change the list is reloaded from the store.
 */
package com.evvolix.j2me.funmms;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class LinkEditForm extends Form implements CommandListener {
   private FunSMS app;
   private int linkCount;
   private String linkData;
   private RecordStoreHelper linkStore;
   private int linkIndex;
   private TextField aliasField;
   private TextField linkField;
   private String aliasText;
   private String linkText;
   private Command saveCommand;
   private Command deleteCommand;
   private Command backCommand;
   private LinkList linksList;
   private MessageTextBox messageBox;
   private EffectsList effectsList;
   private boolean isEdit;

   public LinkEditForm(FunSMS app, RecordStoreHelper linkStore, LinkList linksList, int linkIndex, EffectsList effectsList, MessageTextBox messageBox) {
      super("New Links");
      this.app = app;
      this.linksList = linksList;
      this.linkIndex = linkIndex;
      this.linkStore = linkStore;
      this.effectsList = effectsList;
      this.messageBox = messageBox;
      this.aliasText = "";
      this.linkText = "http://www.";
      this.isEdit = false;
      // The record is split at its first ')', so the alias is the text before it and the link is
      // everything after.
      if (this.linkIndex != 0) {
         String item = this.linkStore.readRecordAt("melinks", this.linkIndex);
         int length = item.length();
         int separatorPos = item.indexOf(")");
         this.aliasText = item.substring(0, separatorPos);
         this.linkText = item.substring(separatorPos + 1, length);
         this.isEdit = true;
      }

      // Delete exists only in edit mode, so its command is null for new links.
      this.aliasField = new TextField("Alias", this.aliasText, 30, TextField.ANY);
      this.linkField = new TextField("Link", this.linkText, 600, TextField.URL);
      this.append(this.aliasField);
      this.append(this.linkField);
      this.saveCommand = new Command("Save", Command.ITEM, 1);
      if (this.linkIndex != 0) {
         this.deleteCommand = new Command("Delete", Command.ITEM, 1);
      }

      this.backCommand = new Command("Back", Command.BACK, 1);
      this.addCommand(this.saveCommand);
      if (this.linkIndex != 0) {
         this.addCommand(this.deleteCommand);
      }

      this.addCommand(this.backCommand);
      this.setCommandListener(this);
   }

   /**
    * If a store call returns false, no alert is shown and this form stays on screen.
    */
   public final void commandAction(Command command, Displayable currentScreen) {
      if (command == this.backCommand) {
         this.app.setDisplayable(this.linksList);
      } else {
         boolean status;
         int aliasLength;
         int linkLength;
         if (command == this.saveCommand) {
            this.aliasText = this.aliasField.getString();
            this.linkText = this.linkField.getString();
            aliasLength = this.aliasText.length();
            linkLength = this.linkText.length();
            // The record is read back by splitting at the first ')', so an alias containing ')'
            // is refused: it would come back cut short with the rest moved into the link.
            this.linkData = new StringBuffer().append(this.aliasText).append(")").append(this.linkText).toString();
            if (aliasLength == 0 || linkLength == 0 || this.aliasText.indexOf(')') != -1) {
               this.app.AlertMe("SORRY", "Invalid Data, TRY AGAIN", null, AlertType.INFO, 2000, this);
               return;
            }

            // An edit overwrites the record at linkIndex and then shows the list again.
            if (this.isEdit) {
               status = false;
               if (status = this.linkStore.replaceRecord("melinks", this.linkData, this.linkIndex)) {
                  this.linksList.reload();
                  this.app.AlertMe("Database", new StringBuffer().append("Record for ").append(this.aliasText).append(" is Updated").toString(), null, AlertType.INFO, 2000, this.linksList);
               }
            } else {
               status = false;
               // A new link is also inserted into the message: a "<<link>>" placeholder goes into
               // the text, and the app keeps the encoded "*l00" + URL + "#" string and the alias
               // for later use.
               if (status = this.linkStore.appendRecord("melinks", this.linkData)) {
                  this.linksList.reload();
                  String linkChar = new StringBuffer().append("*l00").append(this.linkText).append("#").toString();
                  this.messageBox.appendText("<<link>>");
                  this.app.setLinkData(linkChar);
                  this.app.setLinkAlias(this.aliasText);
                  this.app.AlertMe("Database", new StringBuffer().append(this.aliasText).append(" is Saved and Added").toString(), null, AlertType.INFO, 2000, this.effectsList);
               }
            }
         } else if (command == this.deleteCommand) {
            status = false;
            if (this.isEdit) {
               this.linkCount = this.linkStore.countRecords("melinks");
               // With more than one record, only this one is removed; deleting the last record
               // removes the whole store and resets the list to its single "New Link" entry.
               if (this.linkCount > 1) {
                  if (status = this.linkStore.deleteRecord("melinks", this.linkIndex)) {
                     this.linksList.reload();
                     this.app.AlertMe("Database", new StringBuffer().append("Record for ").append(this.aliasText).append(" is Deleted").toString(), null, AlertType.INFO, 2000, this.linksList);
                  }
               } else if (status = RecordStoreHelper.deleteStore("melinks")) {
                  this.linksList.deleteAll();
                  this.linksList.append("New Link", null);
                  this.app.AlertMe("Database", new StringBuffer().append("Record for ").append(this.aliasText).append(" is Deleted").toString(), null, AlertType.INFO, 2000, this.linksList);
               }
            }
         }

      }
   }
}
