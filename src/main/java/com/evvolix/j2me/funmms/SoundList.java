/*
 * Lists built-in sound effects; selecting one inserts a sound code into the message box, and Play
 * previews it. The code number is the list position plus 11, and the same number names the
 * resource file, so the order of the appends must match the numbered files. Playback runs in run
 * on a fresh thread and uses the shared player field, closing any earlier player first; Back
 * closes the player and returns to the effects list.
 */
package com.evvolix.j2me.funmms;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundList extends List implements Runnable, CommandListener

{

    private FunSMS app=null;
     private MessageTextBox messageBox=null;
    private Image listImage = null;
    private EffectsList backScreen=null;
    private Command backCommand=null;
    private Command playCommand=null;
      private Player player = null;
      private VolumeControl volumeControl = null;
      private InputStream soundStream = null;
      private String soundPath = null;
      private Thread playerThread = null;

    public SoundList(FunSMS app,MessageTextBox messageBox,EffectsList backScreen)

    {

         super ("Sounds", List.IMPLICIT);

    this.app=app;
    this.messageBox=messageBox;

         this.backScreen=backScreen;

        try
          {

           listImage = Image.createImage("/s31.png");

          }catch(IOException e){}

        // The app supplies the icon used for every entry, possibly adjusted from the loaded one.
        listImage = app.getListImage(listImage);








           append("Bomb",listImage);
          append("Bye(F)",listImage);
          append("Bye(M)",listImage);
          append("CallMe",listImage);
          append("CallMe(F)",listImage);
          append("CallMe(M)",listImage);
          append("CallYou(F)",listImage);
          append("CallYou(M)",listImage);
          append("Cheers",listImage);
          append("Cool(F)",listImage);
          append("Cool(M)",listImage);
          append("Gunshot",listImage);
          append("Heartbroke",listImage);
          append("Kiss",listImage);
          append("Knocking",listImage);
          append("Laughter",listImage);
          append("Loveyou(F)",listImage);
          append("Loveyou(M)",listImage);
          append("Message1",listImage);
          append("Message2",listImage);
          append("Message3",listImage);
          append("Message4",listImage);
          append("Message5",listImage);
          append("Missyou",listImage);
          append("No(F)",listImage);
          append("No(M)",listImage);
          append("Pickup",listImage);
          append("Punch",listImage);
          append("Scream",listImage);
          append("Secret",listImage);
          append("Shutup",listImage);
          append("Sigh",listImage);
          append("Sorry",listImage);
          append("Thankyou",listImage);
          append("Weblink(F)",listImage);
          append("Weblink(M)",listImage);
          append("Whistle1",listImage);
          append("Whistle2",listImage);
          append("Yes(F)",listImage);
          append("Yes(M)",listImage);
          append("Zzzz",listImage);

      backCommand=new Command("Back",Command.BACK,1);
      playCommand=new Command("Play",Command.OK,1);
           addCommand(backCommand);
           addCommand(playCommand);
           setCommandListener(this);



    }

    public final void commandAction(Command com, Displayable item)
  {

     if(com==List.SELECT_COMMAND)
     {
      int index=this.getSelectedIndex();
      String soundName=this.getString(index);
      // Positions start at 0, so "Bomb" gives 11 and the text "*t11", and "Zzzz" at position 40
      // gives 51.
      index=index+11;
      String soundCode=String.valueOf(index);
      String myText="*t"+soundCode;



      messageBox.appendText(myText);
      app.AlertMe("Effects",soundName+" Added",null,AlertType.INFO,1000,this);

     }

     if(com==backCommand)
     {
       if(player != null)
         player.close();
       player = null;
           soundStream = null;
          volumeControl = null;

        app.setDisplayable(backScreen);
         return;

     }


     if(com==playCommand)
     {
       int selected = this.getSelectedIndex();

       // The same offset names the file, so "Bomb" plays "/t11.mp3".
       selected=selected+11;
       String soundIndex = String.valueOf(selected);
       soundPath="/t"+soundIndex+".mp3";

       // Each Play press starts a new thread, and the previous player is closed at the start of
       // run.
       playerThread=new Thread(this);
       playerThread.start();

     }



    }

    public final void run() {

      // the sound played before stops and lets its resources go
      if(player != null)
        player.close();
      player = null;

      try
      {
      // getResourceAsStream returns null for a missing file, and createPlayer then fails with an
      // exception that the next catch turns into the alert.
      soundStream = this.getClass().getResourceAsStream(soundPath);
      }
      catch(Exception e)
      {

        app.AlertMe("PlayerManager", "Sound Files not Available",null,AlertType.INFO,4000,this);

      }

      try
      {
        player = Manager.createPlayer(soundStream, "audio/mp3");
      }
      catch(Exception e)
      {
        app.AlertMe("PlayerManager", "Sound Files not Available",null,AlertType.INFO,4000,this);
      }

      if(player != null)
      {

        try {
                // A loop count of 1 plays the sound once.
                player.setLoopCount(1);
                // The player must be realized before getControls can be called, and prefetch loads
                // the data so start can begin playback sooner.
                player.realize();
                player.prefetch();

            Control[] controls = player.getControls();
            if (controls != null) {
                for(int i = 0; i < controls.length; ++i) {
                    // If several controls are volume controls, the last one found is kept.
                    if (controls[i] instanceof VolumeControl) {
                        volumeControl = (VolumeControl)controls[i];
                    }
                }
                if (volumeControl != null) {
                    // Setting[6] must hold a whole number; any other text throws and ends in the
                    // catch below, which stops playback.
                    volumeControl.setLevel(Integer.parseInt(app.Setting[6]));
                }
            }

                player.start();


        }catch(Exception e)
        {
            // The error text is shown briefly and the player is released so the next Play starts
            // fresh.
            app.AlertMe("PlayerManager",e.toString(),null,AlertType.INFO,2000,this);
            soundStream = null;
            player.close();
            player = null;
            volumeControl = null;
            return;

        }

      }



    }



}
