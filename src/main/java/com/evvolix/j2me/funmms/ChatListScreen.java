package com.evvolix.j2me.funmms;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Lists the chats kept in the "mechats" store by the text before the first ')'. Row 0 is always
 * "New Chat", so list row n shows record n.
 */
public final class ChatListScreen extends List implements CommandListener {

    private FunSMS app;
    private ChatSession chatSession;
    private String chatLog;
    private RecordStoreHelper store;
    private Command backCommand;

    public ChatListScreen(FunSMS app, ChatSession chatSession, String chatLog) {
        super("Chats", List.IMPLICIT);
        this.app = app;
        this.chatSession = chatSession;
        this.chatLog = chatLog;
        store = new RecordStoreHelper(app);
        store.setAlertDisplayable(this);
        refreshList();
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void refreshList() {
        deleteAll();
        append("New Chat", null);
        String[] chats = store.readAllRecords("mechats");
        if (chats != null) {
            for (int i = 0; i < chats.length; i++) {
                append(chats[i].substring(0, chats[i].indexOf(")")), null);
            }
        }
    }

    /**
     * Selecting row 0 opens the form that saves the current chat; any other row opens the saved
     * chat for loading or deleting.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == List.SELECT_COMMAND) {
            app.setDisplayable(new ChatManagerForm(app, store, this, chatSession, getSelectedIndex(), chatLog));
        } else if (c == backCommand) {
            app.setDisplayable(chatSession);
        }
    }
}
