package com.evvolix.j2me.funmms;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts FunSMS headless in this JVM with the stand-ins, as the README's start command does, and
 * drives it: waits for screens and fires their commands as the soft keys do.
 */
final class Harness {

    static final String AD = "<*c11*c1><*c21*c2><*c3Test ad message*c3><*c4http://ads.example/funsmsads/ad.png*c4>"
            + "<*c5Test ticker*c5><*c6View*c6><*c7http://ads.example/view.html*c7><*c81*c8>";

    static FunSMS app;

    /** What the stand-in media player printed that it plays, one name a line. */
    static final StringBuffer played = new StringBuffer();

    static {
        System.setOut(new java.io.PrintStream(System.out, true) {
            public void println(String line) {
                if (line != null && line.startsWith("[media] playing ")) {
                    synchronized (played) {
                        played.append(line.substring(16, line.indexOf(" (")) + "\n");
                    }
                }
                super.println(line);
            }
        });
    }

    /** Waits up to 5 s until the player has played these names, in order, since the last call. */
    static void waitPlayed(String names) {
        long end = System.currentTimeMillis() + 5000;
        while (played.toString().indexOf(names) == -1 && System.currentTimeMillis() < end) {
            pause(50);
        }
        org.junit.Assert.assertEquals(names, played.toString());
        played.setLength(0);
    }

    /** Sets the ad the stand-in serves, then starts FunSMS (the first start of this JVM). */
    static FunSMS start(String ad) throws IOException {
        serveAd(ad);
        System.setProperty("supports.video.capture", "true");
        File spool = new File(System.getProperty("java.io.tmpdir"), "funsms-test-" + System.nanoTime());
        System.setProperty("funsms.spool", spool.getPath());
        Headless.main(new String[] { "--appclassloader", "system", "--impl", "standin.StandIns",
                "com.evvolix.j2me.funmms.FunSMS" });
        app = (FunSMS) MIDletBridge.getCurrentMIDlet();
        return app;
    }

    /** Starts FunSMS again in the same emulator, keeping its record stores. */
    static FunSMS restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        app = (FunSMS) MIDletBridge.getCurrentMIDlet();
        return app;
    }

    static void serveAd(String ad) throws IOException {
        File file = File.createTempFile("funsms-ad", ".txt");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write(ad);
        writer.close();
        System.setProperty("funsms.ad", file.getPath());
    }

    /** Drops an SMS from a number into this phone's inbox in the spool, as the README does by hand. */
    static void drop(String from, String text) throws IOException {
        drop(from, "text", text);
    }

    /** Drops a message whose payload is under this key: "text", or "binary" in hex. */
    static void drop(String from, String key, String payload) throws IOException {
        File dir = new File(System.getProperty("funsms.spool"), "5550100");
        dir.mkdirs();
        File part = new File(dir, "in.part");
        java.util.Properties fields = new java.util.Properties();
        fields.setProperty("from", from);
        fields.setProperty("port", "89");
        fields.setProperty("time", String.valueOf(System.currentTimeMillis()));
        fields.setProperty(key, payload);
        java.io.FileOutputStream out = new java.io.FileOutputStream(part);
        fields.store(out, null);
        out.close();
        part.renameTo(new File(dir, System.currentTimeMillis() + "-" + System.nanoTime() + ".msg"));
    }

    /** The texts of the messages waiting in a number's inbox, oldest first, taken out. */
    static Vector<String> sent(String number) throws IOException {
        Vector<String> texts = new Vector<String>();
        File[] files = new File(System.getProperty("funsms.spool"), number).listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".msg")) {
                    java.util.Properties fields = new java.util.Properties();
                    java.io.FileInputStream in = new java.io.FileInputStream(files[i]);
                    fields.load(in);
                    in.close();
                    files[i].delete();
                    texts.add(fields.getProperty("text"));
                }
            }
        }
        return texts;
    }

    /** Waits up to 5 s for the number's inbox to hold a message, and takes them all. */
    static Vector<String> waitSent(String number) throws IOException {
        long end = System.currentTimeMillis() + 5000;
        Vector<String> texts = sent(number);
        while (texts.isEmpty() && System.currentTimeMillis() < end) {
            pause(50);
            texts = sent(number);
        }
        return texts;
    }

    /** Waits up to 5 s for the form to show this text. */
    static void waitText(javax.microedition.lcdui.Form form, String expected) {
        long end = System.currentTimeMillis() + 5000;
        while (text(form).indexOf(expected) == -1) {
            if (System.currentTimeMillis() > end) {
                fail("\"" + expected + "\" not in " + text(form));
            }
            pause(50);
        }
    }

    /** Returns to the chat screen, dismissing whatever is shown, as a user would finish a job. */
    static ChatSession toChat() {
        pause(100);
        app.setDisplayable(app.inbox);
        return waitFor(ChatSession.class);
    }

    /** Shows a screen the user has open beneath, and waits until it is current. */
    static void show(Displayable screen) {
        app.setDisplayable(screen);
        long end = System.currentTimeMillis() + 5000;
        while (current() != screen && System.currentTimeMillis() < end) {
            pause(50);
        }
    }

    static Displayable current() {
        return Display.getDisplay(app).getCurrent();
    }

    /** Waits up to 10 s for a screen of the given class. */
    static <T> T waitFor(Class<T> type) {
        return waitFor(type, 10000);
    }

    static <T> T waitFor(Class<T> type, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (type.isInstance(d)) {
                return type.cast(d);
            }
            pause(50);
        }
        fail("expected " + type.getSimpleName() + " but the screen is " + describe(current()));
        return null;
    }

    static String describe(Displayable d) {
        if (d == null) {
            return "none";
        }
        return d.getClass().getSimpleName() + " \"" + d.getTitle() + "\"" + (d instanceof javax.microedition.lcdui.Alert
                ? ": " + ((javax.microedition.lcdui.Alert) d).getString() : "");
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static DisplayAccess displayAccess() {
        return MIDletBridge.getMIDletAccess(app).getDisplayAccess();
    }

    /** The labels of the current screen's commands. */
    static Vector<String> labels() {
        Vector<String> labels = new Vector<String>();
        Vector<?> commands = displayAccess().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            labels.add(((CommandUI) commands.elementAt(i)).getCommand().getLabel());
        }
        return labels;
    }

    /** Fires the current screen's command with this label, as its soft key does. */
    static void fire(String label) {
        Displayable d = current();
        Vector<?> commands = displayAccess().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                displayAccess().commandAction(c, d);
                return;
            }
        }
        fail("no command " + label + " on " + describe(d) + " " + labels());
    }

    /** Chooses row index of an implicit list. */
    static void select(List list, int index) {
        list.setSelectedIndex(index, true);
        displayAccess().commandAction(List.SELECT_COMMAND, list);
    }

    static void select(List list, String row) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(row)) {
                select(list, i);
                return;
            }
        }
        fail("no row " + row + " in " + describe(list));
    }

    /** What a form shows as text: labels and texts of its string items, bubble texts in [ ]. */
    static String text(javax.microedition.lcdui.Form form) {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item.getLabel() != null) {
                all.append(item.getLabel()).append(' ');
            }
            if (item instanceof javax.microedition.lcdui.StringItem) {
                all.append(((javax.microedition.lcdui.StringItem) item).getText()).append(' ');
            } else if (item instanceof TextBubbleItem) {
                all.append('[').append(field(item, "text")).append("] ");
            }
        }
        return all.toString();
    }

    /** A private field of one of the program's objects. */
    static Object field(Object owner, String name) {
        try {
            Class<?> type = owner.getClass();
            while (true) {
                try {
                    java.lang.reflect.Field f = type.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(owner);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null) {
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Fires the item's command with this label to the item's listener, as its soft key does. */
    static void fireItem(Item item, String label) {
        Vector<Object> commands = new Vector<Object>((Vector<?>) field(item, "commands"));
        commands.add(field(item, "defaultCommand"));
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                ((ItemCommandListener) field(item, "commandListener")).commandAction(c, item);
                return;
            }
        }
        fail("no item command " + label);
    }

    /** Start → splash → ad → Skip → chat. */
    static ChatSession startToChat() throws IOException {
        start(AD);
        waitFor(AdForm.class, 10000);
        waitForCommand("Skip");
        fire("Skip");
        return waitFor(ChatSession.class);
    }

    static void waitForCommand(String label) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (labels().contains(label)) {
                return;
            }
            pause(50);
        }
        fail("no command " + label + " on " + describe(current()) + " " + labels());
    }
}
