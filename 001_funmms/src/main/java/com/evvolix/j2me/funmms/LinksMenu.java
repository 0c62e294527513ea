/*
 * Lists stored web links so one can be attached to a message. Row 0 is always "New Link"; every
 * later row is a record from the "melinks" store, read through RecordStoreManager and split by
 * parseLink into a name and a URL, so list index i maps to links[i-1]. Selecting a record appends
 * a link marker to the composer and keeps the URL and name on the midlet. Edit opens NewLinkForm
 * for the row, Preview hands the URL to the platform, and reloadLinks rebuilds the rows from the
 * store.
 */
package com.evvolix.j2me.funmms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class LinksMenu extends List implements CommandListener{

private FunSMS midlet=null;
private Command backCommand=null;
private Command editCommand=null;
private Command previewCommand=null;
private Image linkIcon=null;
private String[] links=null;
private MessageComposer parentScreen;
private RecordStoreManager linkStore=null;
private String linkName;
private String linkUrl;
private NewLinkForm linkEditor;
/**
 * Stays zero when the store returns null.
 */
private int linkCount;
/**
 * parseLink writes linkName and linkUrl as fields; callers read them right after each call.
 */
private int selectedIndex;
private EffectsMenu effectsScreen=null;

public LinksMenu(FunSMS midlet,MessageComposer parentScreen,EffectsMenu effectsScreen){

super("Links",List.IMPLICIT);

this.midlet=midlet;

this.parentScreen=parentScreen;

this.effectsScreen=effectsScreen;

this.linkIcon=loadIcon();

append("New Link", this.linkIcon);

System.gc();

// The store manager receives this list as its displayable before any record is read.
linkStore=new RecordStoreManager(this.midlet);
linkStore.setDisplayable(this);

this.links=linkStore.listRecords("melinks");

if(this.links!=null){

  this.linkCount=this.links.length;

}

if(this.linkCount==0){
  
}else{ 
    // Rows follow the order in which listRecords returns the records.
    for(int i=0;i<=linkCount-1;i++){
      
       parseLink(this.links[i]);
       append(this.linkName, this.linkIcon);
    }
}
backCommand=new Command("Back",Command.BACK,1);
editCommand=new Command("Edit",Command.ITEM,1);
previewCommand=new Command("Preview",Command.ITEM,1);
addCommand(backCommand);
addCommand(editCommand);
addCommand(previewCommand);
setCommandListener(this);
}

/**
 * After an alert, returns null when the resource can't be read, and rows are then appended without
 * icons.
 */
private Image loadIcon(){

Image tmpImg=null;

try {
    
    tmpImg=Image.createImage("/s201.png");
    tmpImg=midlet.getListImage(tmpImg);

} catch (IOException ex) {

midlet.AlertMe("Sorry", "An I/O error has occured", null,AlertType.INFO, 5000, this);

}

return tmpImg;

}

/**
 * Removes every row and rebuilds from the store, replacing links so that row i+1 still matches
 * links[i].
 */
public void reloadLinks(){

this.deleteAll();

append("New Link", this.linkIcon);

String[] tmpLinks=linkStore.listRecords("melinks");
// the rows that select and preview read
this.links=tmpLinks;

if(tmpLinks!=null){

  this.linkCount=tmpLinks.length;

}else{

  this.linkCount=0;

}

if(this.linkCount==0){
  
}else{

    for(int i=0;i<=linkCount-1;i++){

       parseLink(tmpLinks[i]);
       append(this.linkName, this.linkIcon);

    }
}

// Back and Edit are removed and added again; Preview stays as the constructor added it.
removeCommand(backCommand);
removeCommand(editCommand);
addCommand(backCommand);
addCommand(editCommand);
setCommandListener(this);


}

// A link record is stored as "name)url".
private void parseLink(String linkRecord){

         // The record must contain ')': the name is everything before the first one and the URL
         // everything after it, e.g. "a)b)c" gives name "a" and URL "b)c".
         int stringLength=linkRecord.length();
         int separatorIndex=linkRecord.indexOf(")");
         this.linkName=linkRecord.substring(0,separatorIndex);
         String linkData=linkRecord.substring(separatorIndex+1,stringLength);
         this.linkUrl=linkData;



}

public void commandAction(Command c,Displayable d){

if(c==List.SELECT_COMMAND){

  this.selectedIndex=this.getSelectedIndex();

  // Row 0 opens NewLinkForm with index 0, i.e. for a new record.
  if(this.selectedIndex==0){
    
      linkEditor=new NewLinkForm(this.midlet,this.linkStore,this,this.selectedIndex,this.effectsScreen,this.parentScreen);
      midlet.setDisplayable(linkEditor);

  }else{

           // Only one link is allowed per message, which is checked by searching the composer for
           // the marker text.
           if(parentScreen.containsMarker(" <<link>> ")){
             
                    midlet.AlertMe("Sorry", "Only one Weblink can be added,remove <<link>> from the message to add a new link",
                            null,AlertType.INFO,5000,this);
                              
           }else{

                parseLink(this.links[selectedIndex-1]);
                // The URL is wrapped as "*l00"+url+"#" (e.g. "xyz" becomes "*l00xyz#") and kept on
                // the midlet, while only the marker goes into the visible message.
                String links="*l00"+this.linkUrl+"#";
                parentScreen.appendMarker("<<link>>");
                midlet.setLinkData(links);
                midlet.setLinkAlias(this.linkName);
                // The alert returns to the effects menu, not to this list.
                midlet.AlertMe("Web Link", this.linkName+" is Added", null, AlertType.INFO,2000, this.effectsScreen);
           
           }

  }

}else if(c==backCommand){

    // EffectsMenu builds a new LinksMenu on each visit, so this instance's store reference is
    // dropped.
    this.linkStore=null;
    midlet.setDisplayable(this.effectsScreen);

}else if(c==editCommand){

    selectedIndex=getSelectedIndex();
    // Edit on the "New Link" row does nothing.
    if(selectedIndex==0){


    }else{

        linkEditor=new NewLinkForm(midlet,linkStore,this,selectedIndex,this.effectsScreen,this.parentScreen);
        midlet.setDisplayable(linkEditor);

    }

 }else if(c==this.previewCommand){

      selectedIndex=getSelectedIndex();
    if(selectedIndex==0){


    }else{

        parseLink(this.links[selectedIndex-1]);

        try {
            // A ConnectionNotFoundException is swallowed, so Preview then shows nothing.
            midlet.platformRequest(this.linkUrl);
        } catch (ConnectionNotFoundException ex) {

        }

    }

 }


}
}
