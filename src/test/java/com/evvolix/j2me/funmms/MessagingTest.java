/*
 * Drives the running app through Harness to test incoming and outgoing SMS, broadcast and forward,
 * web links in received messages, and MMS compose, preview and send. start() runs once for the
 * class and opens a local HTTP server on a free port. The server answers any ".txt" path with
 * fixed text, "/tall.png" with a generated 20x600 PNG, and every other path with the file under
 * src/main/resources. start() also brings the app to chat and adds two friends with pictures. All
 * tests share that one app, so each one first returns to the chat screen and often clears it.
 */
package com.evvolix.j2me.funmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** SMS in and out through the stand-in network, web links, and MMS. */
public class MessagingTest {

    static String web;

    /**
     * A 20 wide, 600 tall PNG served at "/tall.png", so a received picture must be scaled down to
     * fit the chat height.
     */
    static byte[] tallPng;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when web is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                // The ".txt" test comes first, so every text path, "/xxx.txt" included, gets the
                // same body. A path with no file under src/main/resources makes readAllBytes
                // throw, and no 200 is sent for it.
                byte[] body = path.endsWith(".txt") ? "news of the day".getBytes()
                        : path.equals("/tall.png") ? tallPng : Files.readAllBytes(new File("src/main/resources" + path).toPath());
                // Giving the exact length sends a fixed Content-Length. With HttpServer, a length
                // of 0 would mean a chunked body instead.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Image type 1 is BufferedImage.TYPE_INT_RGB; the picture is left all black, since only
        // its size matters.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 600, 1), "png", png);
        // tallPng is filled before server.start, so the first request for "/tall.png" cannot see
        // null.
        tallPng = png.toByteArray();
        server.start();
        web = "http://127.0.0.1:" + server.getAddress().getPort();
        Harness.startToChat();
        // Entries are "name)number" and Ann comes first; the broadcast test relies on this,
        // because it reads index 0 of FriendsList as "Ann" and index 1 as Bob's 5553333.
        Harness.app.dbCenter.appendRecords("mepals", new String[] { "Ann)5552222", "Bob)5553333" });
        ImageStore.saveImage("Ann", Image.createImage(8, 8));
        ImageStore.saveImage("Bob", Image.createImage(8, 8));
    }

    /**
     * Opens the SMS box from chat with the text already typed. The caller then fires "Send" or
     * "Broadcast" to choose how it goes out.
     */
    static MessageTextBox compose(String text) {
        Harness.toChat();
        Harness.fire("SMS");
        MessageTextBox box = Harness.waitFor(MessageTextBox.class);
        box.setString(text);
        return box;
    }

    @Test
    public void receiveAnSmsWithItsCodes() throws Exception {
        ChatSession chat = Harness.toChat();
        // Empties the log of played tunes, so the wait below only matches what this message plays.
        Harness.played.setLength(0);
        // The "*s12" and "*t20" codes must be stripped from the shown text and the ticker, while
        // "t20" is still played.
        Harness.drop("5554444", "hello*s12*t20");
        Harness.waitText(chat, "5554444:");
        Harness.waitPlayed("t20\n");
        // Reads the chat's soundPlayer and its player by reflection, then polls every 50 ms for up
        // to 5 s until the tune has closed itself.
        javax.microedition.media.Player tune = (javax.microedition.media.Player) Harness.field(Harness.field(chat, "soundPlayer"), "player");
        long closing = System.currentTimeMillis() + 5000;
        while (tune.getState() != javax.microedition.media.Player.CLOSED && System.currentTimeMillis() < closing) {
            Harness.pause(50);
        }
        assertEquals(javax.microedition.media.Player.CLOSED, tune.getState());
        assertTrue(chat.getTicker().getString().endsWith("5554444: hello"));
        assertTrue(Harness.text(chat).indexOf("hello") != -1);
        assertEquals(1, EffectsTest.images(chat, 16));
        assertTrue(Harness.labels().contains("Reply") && Harness.labels().contains("Forward"));
        Harness.fire("Clear");
        // A binary message whose payload is the bytes 0x0a 0xff is expected to show as the hex
        // text "0a ff ".
        Harness.drop("5554444", "binary", "0aff");
        Harness.waitText(chat, "0a ff ");
    }

    @Test
    public void sendAnSmsAndReplyToTheLastSender() throws Exception {
        compose("hello there");
        Harness.fire("Send");
        PhoneNumberBox number = Harness.waitFor(PhoneNumberBox.class);
        // "55x" contains a letter, so it is refused with an alert, and nothing reaches the inbox.
        // The test then waits up to 6 s for the number box to come back.
        number.setString("55x");
        Harness.fire("Send");
        assertEquals("Invalid phone number", Harness.waitFor(Alert.class).getString());
        assertTrue(Harness.text(Harness.app.inbox).indexOf("hello there") == -1);
        Harness.waitFor(PhoneNumberBox.class, 6000);
        // A leading "+" is accepted. The sent text wraps the typed words in a "*b" banner code
        // that ends in "-", with the app's colour ID in the middle.
        number.setString("+5556666");
        Harness.fire("Send");
        ChatSession chat = Harness.waitFor(ChatSession.class);
        Harness.waitText(chat, "Me:");
        String sent = Harness.waitSent("+5556666").firstElement();
        assertEquals("*b196133" + Harness.app.getColorID() + "00hello there-", sent);

        Harness.drop("5557777", "ping");
        Harness.waitText(chat, "5557777:");
        // Reply goes to the last sender, 5557777. The typed "*s13" code is sent as it was written.
        Harness.fire("Reply");
        MessageTextBox box = Harness.waitFor(MessageTextBox.class);
        box.setString("*s13pong");
        Harness.fire("Send");
        assertEquals("*s13pong", Harness.waitSent("5557777").firstElement());
    }

    @Test
    public void broadcastToTickedFriendsAndForwardTheLastMessage() throws Exception {
        compose("party at eight");
        Harness.fire("Broadcast");
        FriendsList friends = Harness.waitFor(FriendsList.class);
        assertEquals("Ann", friends.getString(0));
        // Ticking both entries sends the words once to each friend's number.
        friends.setSelectedFlags(new boolean[] { true, true });
        Harness.fire("Send");
        ChatSession chat = Harness.waitFor(ChatSession.class);
        assertTrue(Harness.waitSent("5552222").firstElement().indexOf("party at eight") != -1);
        assertTrue(Harness.waitSent("5553333").firstElement().indexOf("party at eight") != -1);

        Harness.drop("5558888", "*s14 pass it on");
        Harness.waitText(chat, "pass it on");
        // Forward sends the last received message raw, code included. Only Bob is ticked, so Ann's
        // number must get nothing.
        Harness.fire("Forward");
        friends = Harness.waitFor(FriendsList.class);
        friends.setSelectedIndex(1, true);
        Harness.fire("Send");
        Harness.waitFor(ChatSession.class);
        assertEquals("*s14 pass it on", Harness.waitSent("5553333").firstElement());
        assertTrue(Harness.sent("5552222").isEmpty());

        Harness.app.setLinkData("*l00http://127.0.0.1:9/a.txt#");
        Harness.app.setLinkAlias("News");
        // "<<link>>" in the typed text is replaced by the link data set just above. Port 9 is
        // never fetched here; only the sent text is checked.
        compose("see <<link>>");
        Harness.fire("Broadcast");
        friends = Harness.waitFor(FriendsList.class);
        // Sending with no friend ticked keeps FriendsList on screen, as the next assertion checks.
        Harness.fire("Send");
        assertEquals(friends, Harness.current());
        friends.setSelectedIndex(0, true);
        Harness.fire("Send");
        Harness.waitFor(ChatSession.class);
        assertTrue(Harness.waitSent("5552222").firstElement().indexOf("*l00http://127.0.0.1:9/a.txt#") != -1);
    }

    @Test
    public void receivedWebLinksOpenInTheApplication() throws Exception {
        // With Setting[11] at "Yes", the fetched text shows in chat, and the link is stored in
        // "melinks" as "sender)url". The setting goes back to "No" before the next links.
        Harness.app.Setting[11] = "Yes";
        ChatSession chat = Harness.toChat();
        Harness.fire("Clear");
        Harness.drop("5554444", "*l00" + web + "/note.txt#");
        Harness.waitText(chat, "Web Text: news of the day");
        assertEquals("5554444)" + web + "/note.txt", Harness.app.dbCenter.readAllRecords("melinks")[0]);
        Harness.app.Setting[11] = "No";

        Harness.drop("5554444", "*l00" + web + "/logo.png#");
        long end = System.currentTimeMillis() + 5000;
        // Pictures load in the background, so the test polls every 50 ms for up to 5 s for a
        // picture of size 96.
        while (EffectsTest.images(chat, 96) == 0 && System.currentTimeMillis() < end) {
            Harness.pause(50);
        }
        assertEquals(1, EffectsTest.images(chat, 96));

        Harness.played.setLength(0);
        Harness.drop("5554444", "*l00" + web + "/t15.mp3#");
        Harness.waitPlayed("t15.mp3\n");
        // A playing link adds a "Stop" command, and firing it removes the command again.
        Harness.waitForCommand("Stop");
        Harness.fire("Stop");
        assertTrue(!Harness.labels().contains("Stop"));

        Harness.drop("5554444", "*l00" + web + "/tall.png#");
        end = System.currentTimeMillis() + 5000;
        // The expected size is the 20 px width scaled by chat height over 600. For a chat 300 px
        // tall, 300 * 20 / 600 = 10.
        while (EffectsTest.images(chat, chat.getHeight() * 20 / 600) == 0 && System.currentTimeMillis() < end) {
            Harness.pause(50);
        }
        assertEquals(1, EffectsTest.images(chat, chat.getHeight() * 20 / 600));

        // A link to a host that is not the local server still shows the sender. After a short
        // pause, the test polls up to 5 s until no "Stop" command is left.
        Harness.drop("5554321", "*l00http://example.de#");
        Harness.waitText(chat, "5554321:");
        Harness.pause(300);
        end = System.currentTimeMillis() + 5000;
        while (Harness.labels().contains("Stop") && System.currentTimeMillis() < end) {
            Harness.pause(50);
        }
        assertTrue(!Harness.labels().contains("Stop"));

        Harness.drop("5554444", "*l00" + web + "/xxx.txt#");
        assertEquals("Inappropriate Webcontent is Blocked", Harness.waitFor(Alert.class).getString());
        Harness.toChat();
    }

    @Test
    public void textAfterABannerAndAfterALinkShowsWhole() throws Exception {
        ChatSession chat = Harness.toChat();
        // A banner code and a link sit inside ordinary text. The banner shows as " [Party] ", the
        // fetched text is inserted, and the "Thanks" after the link's "#" is kept.
        Harness.drop("5554444", "Hi *b196133ff0000ffffff00Party-Bye now *l00" + web + "/today.txt#Thanks");
        Harness.waitText(chat, "Web Text: news of the day");
        String text = Harness.text(chat);
        assertTrue(text, text.indexOf("Hi  [Party] Bye now ") != -1 && text.indexOf("Thanks") != -1);
        Harness.toChat();
    }

    @Test
    public void receivedStarsHyphensOddCodesAndShortSendersShow() throws Exception {
        ChatSession chat = Harness.toChat();
        // "*f00" is stripped, but the later "*" with no code after it stays in the text. The
        // hyphen in the next message does not cut the bubble short, and the malformed "*t1x" and
        // "xx" codes do not hide the text around them.
        Harness.drop("5554444", "*f00 2*3=6 ok*");
        Harness.waitText(chat, " 2*3=6 ok*");
        Harness.drop("5554444", "a well-known fact");
        Harness.waitText(chat, "[a well-known fact]");
        Harness.drop("5554444", "*t1x tune");
        Harness.waitText(chat, " tune");
        Harness.drop("5554444", "*b196133ff0000ffffffxxFiesta-");
        Harness.waitText(chat, "[Fiesta]");
        // A five-digit sender is shown as it is.
        Harness.drop("12345", "short number");
        Harness.waitText(chat, "12345:");
        Harness.toChat();
    }

    @Test
    public void mmsPictureFromTheCameraPreviewAndSend() throws Exception {
        Harness.toChat();
        Harness.fire("MMS");
        ComposeMmsForm mms = Harness.waitFor(ComposeMmsForm.class);
        ((TextField) mms.get(0)).setString("5559000");
        ((TextField) mms.get(3)).setString("Hi");
        ((TextField) mms.get(4)).setString("a picture");
        // Field 0 is the number, 3 the title and 4 the message. "Change" on item 2 opens the
        // camera, and "Capture" brings back the form with the picture.
        Harness.fireItem(mms.get(2), "Change");
        CameraCaptureForm camera = Harness.waitFor(CameraCaptureForm.class);
        Harness.fireItem(camera.get(0), "Capture");
        Harness.waitFor(ComposeMmsForm.class);
        Image picture = ((ImageItem) mms.get(2)).getImage();
        // The picture is scaled to two thirds of the form width; a form 240 px wide gives 160.
        assertEquals(mms.getWidth() * 2 / 3, picture.getWidth());

        Harness.fire("Preview");
        MmsPreviewForm preview = Harness.waitFor(MmsPreviewForm.class);
        assertNotNull(((ImageItem) preview.get(0)).getImage());
        Harness.fire("Back");
        Harness.waitFor(ComposeMmsForm.class);
        Harness.fire("Send");
        assertEquals("Demo version cannot send MMS", Harness.waitFor(Alert.class).getString());

        // Send is refused in demo, so the test builds a GIF from the preview picture itself and
        // runs MmsSender on this thread.
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.start(gif);
        encoder.addFrame(((ImageItem) preview.get(0)).getImage());
        encoder.finish();
        mms.mmsBytes = gif.toByteArray();
        new MmsSender(mms).run();
        // Reads the static "open" list of SMS connections by reflection and checks that no MMS
        // connection is still in it.
        java.lang.reflect.Field open = org.microemu.cldc.sms.Connection.class.getDeclaredField("open");
        open.setAccessible(true);
        for (Object connection : (java.util.Vector<?>) open.get(null)) {
            assertTrue(!(connection instanceof org.microemu.cldc.mms.Connection));
        }
        // The sent part is written under the folder named by the "funsms.spool" property, in a
        // subfolder for the number. The test expects one "-id1.gif" file that starts with
        // "GIF89a", ends with the 0x3b trailer and decodes to the preview's width.
        File[] parts = new File(System.getProperty("funsms.spool"), "5559000").listFiles();
        assertEquals(1, parts.length);
        assertTrue(parts[0].getName().endsWith("-id1.gif"));
        byte[] data = Files.readAllBytes(parts[0].toPath());
        assertEquals("GIF89a", new String(data, 0, 6));
        Image back = Image.createImage(data, 0, data.length);
        assertEquals(((ImageItem) preview.get(0)).getImage().getWidth(), back.getWidth());
        assertEquals(0x3b, data[data.length - 1]);
        assertEquals("MMS Sent to:5559000", Harness.waitFor(Alert.class).getString());
        Harness.toChat();
    }

    @Test
    public void mmsPreviewWithoutTitleOrWithoutMessage() throws Exception {
        Harness.toChat();
        Harness.fire("MMS");
        ComposeMmsForm mms = Harness.waitFor(ComposeMmsForm.class);
        ((TextField) mms.get(4)).setString("a picture");
        Harness.fire("Preview");
        assertNotNull(((ImageItem) Harness.waitFor(MmsPreviewForm.class).get(0)).getImage());
        Harness.fire("Back");
        Harness.waitFor(ComposeMmsForm.class);
        ((TextField) mms.get(3)).setString("Hi");
        ((TextField) mms.get(4)).setString("");
        Harness.fire("Preview");
        assertNotNull(((ImageItem) Harness.waitFor(MmsPreviewForm.class).get(0)).getImage());
        Harness.toChat();
    }
}
