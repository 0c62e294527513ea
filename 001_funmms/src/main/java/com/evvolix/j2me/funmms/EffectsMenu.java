/*
 * Shows an implicit list of eight message effects and turns the chosen row into either a new
 * screen or a marker added to the message being composed. Each row's icon is loaded from a
 * resource named after the matching entry in itemCodes, then passed through the midlet's
 * getListImage. Selecting a row branches on its index. Sounds, smileys, banner, links, bubble font
 * and call request each open a freshly built screen that receives this menu and the composer.
 * Vibration and flash append a marker and confirm with a one-second alert, and Back returns to the
 * composer.
 */
package com.evvolix.j2me.funmms;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class EffectsMenu  extends List implements CommandListener{

private FunSMS midlet=null;
private Command backCommand=null;
private String itemName=null;
/**
 * Display names by list index; the order must match itemCodes and the index checks in
 * commandAction.
 */
private String[] itemNames={
                             "Sounds",
                             "Smileys",
                             "Banner",
                             "Weblink",
                             "Bubble Font",
                             "Vibration",
                             "Flash",
                             "Call Request"
};

/**
 * Icon codes paired by position with itemNames, e.g. index 3 ("Weblink") loads "/s201.png".
 */
private String[] itemCodes={
                        
                             "203","202","204","201",
                             "205","206","207","213"
                           
};

private Image itemImage=null;
private BannerScreen bannerScreen;
private EffectPicker effectLoader=null;
private ChatSession menuScreen=null;

private SoundsMenu soundScreen=null;

private LinksMenu linksScreen=null;

private CallRequestForm callRequestScreen=null;

private MessageComposer parentScreen;

public EffectsMenu(FunSMS midlet,ChatSession menuScreen,MessageComposer parentScreen){

super("Effects",List.IMPLICIT);

this.midlet=midlet;

this.menuScreen=menuScreen;
this.parentScreen=parentScreen;

// The bound 7 relies on both arrays holding exactly eight entries.
for(int i=0;i<=7;i++){

  try {
      String imgName="/s"+this.itemCodes[i]+".png";
      itemName=itemNames[i];
      itemImage=Image.createImage(imgName);
      itemImage=midlet.getListImage(itemImage);
  } catch (IOException ex) {
      ex.printStackTrace();
  }
  
  // itemImage and itemName are fields, so after an IOException the row keeps the image left by the
  // previous row, or null on the first row.
  append(itemName, this.itemImage);

}

backCommand=new Command("Back",Command.BACK,1);
addCommand(backCommand);
setCommandListener(this);

}
public void commandAction(Command c,Displayable d){

 if(c==List.SELECT_COMMAND){
   
    // The indices follow the order of itemNames, not the order of these branches.
    if(this.getSelectedIndex()==3){
        
        this.linksScreen=new LinksMenu(this.midlet,this.parentScreen,this);
        midlet.setDisplayable(linksScreen);
        
    }else if(this.getSelectedIndex()==1){

        System.gc();
        effectLoader=new EffectPicker(midlet,parentScreen,this,"Smileys","Loading",0,29,true);
        midlet.setDisplayable(effectLoader);
        
    }else if(this.getSelectedIndex()==0){
        
        soundScreen=new SoundsMenu(this.midlet,this.parentScreen,this);
        midlet.setDisplayable(soundScreen);
        
    }else if(this.getSelectedIndex()==2){

        bannerScreen=new BannerScreen(midlet,menuScreen,parentScreen,this);
        midlet.setDisplayable(bannerScreen);
    
    }else if(this.getSelectedIndex()==4){
        
        this.effectLoader=new EffectPicker(this.midlet,this.parentScreen,this,"Bubble Font","Loading",0,26,false);
        this.midlet.setDisplayable(this.effectLoader);
        
    }else if(this.getSelectedIndex()==5){
        //Vibrate
        this.parentScreen.appendMarker("*v00");
        
        // The alert returns to this menu after 1000 ms, so more effects can be picked in a row.
        this.midlet.AlertMe("Effects", "Vibration Added",null,AlertType.INFO,1000,this);
        
    }else if(this.getSelectedIndex()==6){
        //FlashLight
        this.parentScreen.appendMarker("*f00");
        this.midlet.AlertMe("Effects", "Flashlight Added",null,AlertType.INFO,1000,this);
        
    }else if(this.getSelectedIndex()==7){
        
        //Call Request
           this.callRequestScreen=new CallRequestForm(this.midlet,this.parentScreen,this);
           this.midlet.setDisplayable(this.callRequestScreen);
        
    }
    
    
 }else if(c==backCommand){

     // Back goes to the composer; menuScreen is only passed on to BannerScreen.
     this.midlet.setDisplayable(parentScreen);


 }

}
}
