package com.evvolix.j2me.funmms;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NewLinkForm extends Form implements CommandListener {

	private FunSMS midlet;
	private LinksMenu parentList;
	private String linkAlias;
	private String linkUrl;
	private Command saveCommand;
	private Command deleteCommand;
	private Command backCommand;
	private RecordStoreManager store;
	private int linkIndex;
	/**
	 * Set only when a record was loaded. Save then updates that record in place instead of adding
	 * a new one.
	 */
	private boolean editing;
	private String linkRecord;
	private TextField aliasField;
	private TextField urlField;
	private int linkCount;
	private EffectsMenu returnScreen;
	private MessageComposer messageComposer;

	public NewLinkForm (FunSMS midlet,RecordStoreManager store, LinksMenu parentList, int linkIndex,EffectsMenu returnScreen, MessageComposer msgComposer) {

		super("New Links");
		this.midlet=midlet;
		this.parentList=parentList;
		this.linkIndex = linkIndex;
		this.store=store;
		this.returnScreen=returnScreen;
		this.messageComposer=msgComposer;
		linkAlias="";
		this.linkUrl="http://www.";
		this.editing=false;

		if (this.linkIndex != 0)
		{
			// Everything after the first ')' becomes the URL, so a ')' inside the URL stays part
			// of it.
			String linkRecord=(store.loadRecord("melinks",this.linkIndex));
			int bufLength=linkRecord.length();
			int i = linkRecord.indexOf(")");
			this.linkAlias=linkRecord.substring(0, i);
			this.linkUrl=linkRecord.substring(i+1, bufLength);
			this.editing=true;
		}

		// The alias takes at most 30 characters and the URL up to 600.
		aliasField = new TextField("Alias",this.linkAlias,30,TextField.ANY);
		urlField = new TextField("Link",this.linkUrl,600,TextField.URL);

		append(aliasField);
		append(urlField);

		this.saveCommand = new Command("Save",Command.ITEM,1);

		// Delete is created only for a loaded link, so a new link can never reach the delete
		// branch.
		if (linkIndex != 0){
			deleteCommand = new Command("Delete",Command.ITEM,1);
		}

		this.backCommand = new Command("Back",Command.BACK,1);
		this.addCommand(this.saveCommand);
		if (linkIndex != 0){
			addCommand(deleteCommand);
		}

		this.addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command com,Displayable screen) {

		boolean result;

		if (com == backCommand) {

			this.midlet.setDisplayable(this.parentList);

		} else if (com == this.saveCommand) {

			this.linkAlias=aliasField.getString();
			this.linkUrl=urlField.getString();
			int nLength=this.linkAlias.length();
			int nLink=this.linkUrl.length();
			this.linkRecord = this.linkAlias+")"+this.linkUrl;

			// Both alias and URL must be non-empty, and the alias, read back up to the first ')',
			// must hold no ')'.
			if ((nLength==0 || nLink==0 || this.linkAlias.indexOf(')')!=-1))
			{
				midlet.AlertMe("SORRY","Invalid Data, TRY AGAIN",
						null, AlertType.INFO, 2000,this);
			} else { //Records is Valid

				if (this.editing){

					result = store.updateRecord("melinks",this.linkRecord,this.linkIndex);

					if (result) {
						this.parentList.reloadLinks();
						midlet.AlertMe("Database","Record for "+this.linkAlias+" is Updated",
								null, AlertType.INFO, 2000,parentList);
					}
				} else {
					result = store.saveNewRecord("melinks", this.linkRecord);

					if (result) {
						this.parentList.reloadLinks();
						// The marker puts the URL between a "*l00" prefix and a closing '#'. The
						// composer receives only the placeholder text.
						String linkMarker="*l00"+this.linkUrl+"#";
						messageComposer.insertText("<<link>>");
						midlet.setLinkData(linkMarker);
						midlet.setLinkAlias(this.linkAlias);
						// For a new link the alert is given the EffectsMenu screen; updates and
						// deletes give it the links list.
						midlet.AlertMe("Database",this.linkAlias+" is Saved and Added",
								null, AlertType.INFO, 2000,returnScreen);
					}
				}
			}
		} else if (com == deleteCommand) {

			if (editing){

				linkCount = store.countRecords("melinks");

				// Deleting the last link drops the whole store and resets the list to a single
				// "New Link" entry.
				if (linkCount>1)
				{
					result = store.deleteRecord("melinks",this.linkIndex);

					if (result) {

						this.parentList.reloadLinks();
						midlet.AlertMe("Database","Record for "+this.linkAlias+" is Deleted",
								null, AlertType.INFO, 2000,parentList);
					}
				} else {

					result=store.deleteStore("melinks");

					if (result) {

						this.parentList.deleteAll();
						this.parentList.append("New Link",null);
						midlet.AlertMe("Database","Record for "+this.linkAlias+" is Deleted",
								null, AlertType.INFO, 2000,parentList);
					}
				}
			}		
		}
	}
}
