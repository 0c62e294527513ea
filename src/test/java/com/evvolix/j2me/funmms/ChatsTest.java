/*
 * Drives saved chats through Harness: openChats fires "Chats", and save selects row 0, fills the
 * name field and fires Save. Tests run in name order on one shared app, so each ends on the chat
 * screen with no saved chats for the next. a_ saves two chats, loads one back and deletes both. b_
 * checks that an empty name stores nothing. c_ checks record IDs after deletes, and d_ checks the
 * save triggered by Exit.
 */
package com.evvolix.j2me.funmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Saved chats: save, load, delete, and the save on Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatsTest {

    static ChatListScreen openChats() {
        Harness.fire("Chats");
        return Harness.waitFor(ChatListScreen.class);
    }

    static void save(String name) {
        // Row 0 is "New Chat", which opens the form for saving the current chat.
        Harness.select(openChats(), 0);
        ChatManagerForm form = Harness.waitFor(ChatManagerForm.class);
        ((TextField) form.get(1)).setString(name);
        Harness.fire("Save");
    }

    @Test
    public void a_saveLoadAndDeleteChats() throws Exception {
        ChatSession chat = Harness.startToChat();
        chat.appendMessage("Me", new Date(), "first chat", null, false, false);
        save("Lunch 50%");
        Harness.waitFor(Alert.class);
        // After the save alert the list returns within 3000 ms, and the first saved chat sits at
        // row 1 under the name exactly as typed.
        ChatListScreen list = Harness.waitFor(ChatListScreen.class, 3000);
        assertEquals("Lunch 50%", list.getString(1));
        Harness.fire("Back");
        Harness.waitFor(ChatSession.class);
        Harness.fire("Clear");
        chat.appendMessage("Me", new Date(), "second chat", null, false, false);
        save("Dinner");
        list = Harness.waitFor(ChatListScreen.class, 3000);
        // Three rows: "New Chat" plus the two saved chats.
        assertEquals(3, list.size());

        Harness.select(list, "Lunch 50%");
        Harness.waitFor(ChatManagerForm.class);
        Harness.fire("Load");
        Harness.waitFor(ChatSession.class);
        // Loading replaces the chat, so the first chat's text is back and the second chat's is
        // gone.
        assertTrue(Harness.text(chat).indexOf("[first chat]") != -1);
        assertTrue(Harness.text(chat).indexOf("second chat") == -1);

        Harness.select(openChats(), "Lunch 50%");
        Harness.waitFor(ChatManagerForm.class);
        Harness.fire("Delete");
        list = Harness.waitFor(ChatListScreen.class, 3000);
        // Deleting "Lunch 50%" moves "Dinner" up to row 1.
        assertEquals("Dinner", list.getString(1));
        assertEquals(2, list.size());
        Harness.select(list, "Dinner");
        Harness.waitFor(ChatManagerForm.class);
        Harness.fire("Delete");
        list = Harness.waitFor(ChatListScreen.class, 3000);
        assertEquals(1, list.size());
        // With every chat deleted, readAllRecords returns null, not an empty array.
        assertNull(Harness.app.dbCenter.readAllRecords("mechats"));
        Harness.fire("Back");
        Harness.waitFor(ChatSession.class);
    }

    @Test
    public void b_aChatNeedsAName() {
        save("");
        Harness.pause(300);
        Harness.waitFor(ChatManagerForm.class);
        // An empty name leaves the form showing and writes no record.
        assertNull(Harness.app.dbCenter.readAllRecords("mechats"));
        Harness.toChat();
    }

    @Test
    public void c_deletingARecordKeepsIdsContiguous() {
        RecordStoreHelper store = Harness.app.dbCenter;
        store.appendRecords("rules", new String[] { "one", "two", "three" });
        store.deleteRecord("rules", 2);
        assertEquals("[one, three]", java.util.Arrays.asList(store.readAllRecords("rules")).toString());
        // Deleting ID 2 renumbers the rest: "three" moves from ID 3 to ID 2, and the two deletes
        // of ID 1 below remove "one" and then "three".
        assertEquals("three", store.readRecordAt("rules", 2));
        store.deleteRecord("rules", 1);
        store.deleteRecord("rules", 1);
        assertNull(store.readAllRecords("rules"));
    }

    @Test
    public void d_exitSavesTheChatWhenSettingTenIsYes() {
        // Index 10 is "Save Chat on Exit"; the chat saved on Exit is then listed under "Bob".
        Harness.app.Setting[10] = "Yes";
        ChatSession chat = Harness.toChat();
        chat.appendMessage("Bob", new Date(), "see you", null, false, false);
        Harness.fire("Exit");
        Harness.restart();
        Harness.waitFor(ChatSession.class, 6000);
        ChatListScreen list = openChats();
        assertEquals("Bob", list.getString(1));
        Harness.select(list, 1);
        Harness.waitFor(ChatManagerForm.class);
        Harness.fire("Load");
        assertTrue(Harness.text(Harness.waitFor(ChatSession.class)).indexOf("[see you]") != -1);
    }
}
