/*
 * Shows the saved friends as a multiple-choice list and sends the given message by SMS to each
 * ticked friend. The two constructors do the same work. Each reads "mepals" and splits every
 * record into a display name and a number. Each appends rows in record order, with icons from
 * ImageStore via getListImage. Send walks the ticked rows and sends through a fresh SmsSender for
 * each qualifying number. It then logs the message, or the alias set through setAlias, to the chat
 * screen.
 */
package com.evvolix.j2me.funmms;

import java.util.Date;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Multiple-choice list of friends from the "mepals" store. numbers[i] is the number for list item
 * i.
 */
public final class FriendsList extends List implements CommandListener {
   private String currentName;
   private String[] numbers;
   private int friendCount;
   /**
    * Counts records parsed so far; because rows are appended in the same order,
    * numbers[parseIndex] lines up with the row just appended.
    */
   private int parseIndex;
   private RecordStoreHelper friendStore;
   private Command sendCommand;
   private Command backCommand;
   private String message;
   private String alias;
   private boolean hasAlias;
   private ChatSession previousScreen;
   private boolean selectedFlag;
   private FunSMS app;
   private SmsSender smsSender;
   private boolean sent;
   private Image icon;

   public FriendsList(FunSMS app, ChatSession previousScreen, MessageTextBox currentScreen, String message) {
      // Several friends can be ticked.
      super("Friends", List.MULTIPLE);
      this.app = app;
      this.previousScreen = previousScreen;
      this.message = message;
      this.friendStore = new RecordStoreHelper(this.app);
      this.friendStore.setAlertDisplayable(this);
      this.hasAlias = false;
      this.selectedFlag = false;
      this.sent = false;
      this.friendCount = 0;
      this.parseIndex = 0;
      String[] sList = this.friendStore.readAllRecords("mepals");
      if (sList != null) {
         this.friendCount = sList.length;
      }

      // Send is added only when there is at least one friend, so the send branch never runs while
      // numbers is null.
      if (this.friendCount != 0) {
         // Sized to the record count before the loop, since parseFriend writes one slot per
         // record.
         this.numbers = new String[this.friendCount];

         for(int i = 0; i <= this.friendCount - 1; ++i) {
            this.parseFriend(sList[i]);
            this.icon = ImageStore.loadImage(this.currentName);
            this.icon = app.getListImage(this.icon);
            this.append(this.currentName, this.icon);
         }

         this.sendCommand = new Command("Send", Command.OK, 1);
         this.backCommand = new Command("Back", Command.BACK, 1);
         this.addCommand(this.backCommand);
         this.addCommand(this.sendCommand);
      } else {
         this.backCommand = new Command("Back", Command.BACK, 1);
         this.addCommand(this.backCommand);
      }

      this.setCommandListener(this);
   }

   /**
    * Same work as the other constructor, for callers that have no message box to pass.
    */
   public FriendsList(FunSMS app, ChatSession previousScreen, String message) {
      super("Friends", List.MULTIPLE);
      this.app = app;
      this.previousScreen = previousScreen;
      this.message = message;
      this.friendStore = new RecordStoreHelper(this.app);
      this.friendStore.setAlertDisplayable(this);
      this.selectedFlag = false;
      this.sent = false;
      this.hasAlias = false;
      this.friendCount = 0;
      this.parseIndex = 0;
      String[] sList = this.friendStore.readAllRecords("mepals");
      if (sList != null) {
         this.friendCount = sList.length;
      }

      if (this.friendCount != 0) {
         this.numbers = new String[this.friendCount];

         for(int i = 0; i <= this.friendCount - 1; ++i) {
            this.parseFriend(sList[i]);
            this.icon = ImageStore.loadImage(this.currentName);
            this.icon = app.getListImage(this.icon);
            this.append(this.currentName, this.icon);
         }

         this.sendCommand = new Command("Send", Command.OK, 1);
         this.backCommand = new Command("Back", Command.BACK, 1);
         this.addCommand(this.backCommand);
         this.addCommand(this.sendCommand);
      } else {
         this.backCommand = new Command("Back", Command.BACK, 1);
         this.addCommand(this.backCommand);
      }

      this.setCommandListener(this);
   }

   /**
    * Records take the form "name)number" and are split at the first ')'. A record without ')'
    * makes substring(0, -1) throw.
    */
   private void parseFriend(String f) {
      int len = f.length() - 1;
      int mark = f.indexOf(")");
      this.currentName = f.substring(0, mark);
      // Traced: "Ann)12345" gives mark 3 and len 8, so the number is substring(4, 9), which is
      // "12345", the rest of the record.
      this.numbers[this.parseIndex] = f.substring(mark + 1, len + 1);
      // Advancing here keeps the next record's number in the next slot.
      ++this.parseIndex;
   }

   public final void setAlias(String str) {
      // The flag is never cleared, so every later Send from this list logs the alias.
      this.hasAlias = true;
      this.alias = str;
   }

   public final void commandAction(Command command, Displayable currentScreen) {
      // Ticking rows needs no handling; only Back and Send act.
      if (command != SELECT_COMMAND) {
         if (command == this.backCommand) {
            this.app.setDisplayable(this.previousScreen);
         } else if (command == this.sendCommand) {
            // One SmsSender per selected number that passes prefixMatch. sent keeps only the
            // result of the last attempt.
            for(int i = 0; i <= this.size() - 1; ++i) {
               this.selectedFlag = this.isSelected(i);
               // Unticked rows and numbers that fail prefixMatch are skipped without a message and
               // leave sent unchanged.
               if (this.selectedFlag && this.app.prefixMatch(this.numbers[i])) {
                  // The check runs once per qualifying number, so the expiry alert can be raised
                  // for each ticked friend and nothing is sent.
                  if (this.app.regStatus().equals("false")) {
                     this.app.AlertMe("Sorry", "Demo version is expired, please register FunSMS. Buy the license code from www.vendor.example", null, AlertType.INFO, 5000, this);
                  } else {
                     this.smsSender = new SmsSender(this.app, this.previousScreen);
                     this.sent = this.smsSender.send(new StringBuffer().append("sms://").append(this.numbers[i]).toString(), "89", this.message);
                  }
               }
            }

            // The alias replaces only the text logged in the chat; the message stays for another
            // Send.
            String logged = this.message;
            if (this.hasAlias) {
               logged = this.alias;
            }

            // The message is logged, and the list left, only when the last send succeeded.
            if (this.sent) {
               // The entry is logged as sent by "Me" with the current time.
               this.previousScreen.appendMessage("Me", new Date(), logged, null, false, false);
               this.app.setDisplayable(this.previousScreen);
            }
         }
      }

   }
}
