/*
 * Walks the friends feature through tests that run in name order because they share one app and
 * its record stores. a starts the app and adds Ann with a camera photo, b needs Ann stored when
 * her message arrives, c adds Bob then edits and deletes both, and d expects the store left empty
 * by c. Friends are kept in "mepals" as name and number joined by ")", with the photo stored under
 * the name.
 */
package com.evvolix.j2me.funmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Friends: add with a camera photo, edit, delete, and their names on received messages. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendsTest {

    /**
     * Row 0 of the friend list is the new-friend entry; the fields are filled but not saved, so
     * callers fire Add themselves.
     */
    static FriendEditForm newFriend(String name, String number) {
        Harness.fire("Friends");
        Harness.select(Harness.waitFor(FriendList.class), 0);
        FriendEditForm form = Harness.waitFor(FriendEditForm.class);
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString(number);
        return form;
    }

    @Test
    public void a_addAFriendWithACameraPhoto() throws Exception {
        // Only this first test starts the app; later tests reuse it.
        Harness.startToChat();
        FriendEditForm form = newFriend("Ann", "+15550123");
        ImageItem photo = (ImageItem) form.get(2);
        // Before capture the photo item already holds a 44-wide image.
        assertEquals(44, photo.getImage().getWidth());
        Harness.fireItem(photo, "Start Camera");
        CameraSelector camera = Harness.waitFor(CameraSelector.class);
        assertEquals("viewfinder", ((ImageItem) camera.get(0)).getAltText());
        Harness.fire("Capture");
        // Capture returns to the same form instance, not a new one.
        assertEquals(form, Harness.waitFor(FriendEditForm.class));
        Image shot = photo.getImage();
        assertEquals(44, shot.getWidth());
        int[] pixel = new int[1];
        shot.getRGB(pixel, 0, 1, 20, 20, 1, 1);
        // A pixel other than 0xdcdcdc shows the capture changed the image content while the width
        // stayed 44.
        assertTrue((pixel[0] & 0xffffff) != 0xdcdcdc);
        Harness.fire("Add");
        assertEquals("Ann is Added", Harness.waitFor(Alert.class).getString());
        FriendList list = Harness.waitFor(FriendList.class, 3000);
        assertEquals("Ann", list.getString(1));
        assertNotNull(list.getImage(1));
        // The new friend is row 1 in the store, name and number joined by ")".
        assertEquals("Ann)+15550123", Harness.app.dbCenter.readRecordAt("mepals", 1));
        // The photo is saved under the friend's name at the same 44-pixel width.
        assertEquals(44, ImageStore.loadImage("Ann").getWidth());
    }

    @Test
    public void b_aReceivedMessageShowsTheFriendsNameAndPhoto() throws Exception {
        ChatSession chat = Harness.toChat();
        // The sender "0015550123" differs from the stored "+15550123" only by 00 in place of +,
        // yet the message is shown as Ann's.
        Harness.drop("0015550123", "hi from ann");
        Harness.waitText(chat, "Ann:");
        // The ticker ends with the friend's name and the message text.
        assertTrue(chat.getTicker().getString().endsWith("Ann : hi from ann"));
        boolean photo = false;
        for (int i = 0; i < chat.size(); i++) {
            Item item = chat.get(i);
            photo |= item instanceof ImageItem && ((ImageItem) item).getImage() != null
                    && ((ImageItem) item).getImage().getWidth() == 44;
        }
        assertTrue(photo);
    }

    @Test
    public void c_editAndDeleteFriends() {
        Harness.toChat();
        newFriend("Bob", "5550456");
        Harness.fire("Add");
        FriendList list = Harness.waitFor(FriendList.class, 3000);
        Harness.waitFor(FriendList.class);
        // Three rows: the new-friend entry, Ann and Bob.
        assertEquals(3, list.size());
        Harness.select(list, "Ann");
        FriendEditForm form = Harness.waitFor(FriendEditForm.class);
        assertEquals("+15550123", ((TextField) form.get(1)).getString());
        ((TextField) form.get(1)).setString("5550999");
        // Add on an existing friend updates that record instead of inserting another.
        Harness.fire("Add");
        assertEquals("Record for Ann is Updated", Harness.waitFor(Alert.class).getString());
        assertEquals("Ann)5550999", Harness.app.dbCenter.readRecordAt("mepals", 1));

        Harness.select(Harness.waitFor(FriendList.class, 3000), "Ann");
        Harness.waitFor(FriendEditForm.class);
        Harness.fire("Delete");
        list = Harness.waitFor(FriendList.class, 3000);
        assertEquals(2, list.size());
        assertEquals("Bob", list.getString(1));
        // Deleting a friend also removes the stored photo, and Bob moves up to row 1.
        assertNull(ImageStore.loadImage("Ann"));
        Harness.select(list, "Bob");
        Harness.waitFor(FriendEditForm.class);
        Harness.fire("Delete");
        list = Harness.waitFor(FriendList.class, 3000);
        assertEquals(1, list.size());
        // With the last friend gone the store reads null, which test d relies on.
        assertNull(Harness.app.dbCenter.readAllRecords("mepals"));
        Harness.fire("Back");
        Harness.waitFor(ChatSession.class);
    }

    @Test
    public void d_aFriendNeedsANameAndSixDigits() {
        Harness.toChat();
        // A five-digit number is refused.
        newFriend("Cy", "12345");
        Harness.fire("Add");
        assertEquals("Invalid Data, TRY AGAIN", Harness.waitFor(Alert.class).getString());
        // A refused add writes nothing.
        assertNull(Harness.app.dbCenter.readAllRecords("mepals"));
        Harness.toChat();
        // An empty name is refused even with a valid number.
        newFriend("", "5550123");
        Harness.fire("Add");
        assertEquals("Invalid Data, TRY AGAIN", Harness.waitFor(Alert.class).getString());
        Harness.toChat();
    }
}
