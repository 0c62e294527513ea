/*
 * Stand-in for a phone's media player, not part of FunSMS (see Manager). It makes no sound: it
 * prints "[media] playing NAME" when it starts, lasts as long as its bytes would at 128 kbit/s
 * (at least 100 ms), loops as asked, and reports started, end of media, stopped and closed to its
 * listeners on a thread of its own. Every player has a VolumeControl. The camera player
 * ("capture://video") also has a VideoControl whose viewfinder is an ImageItem and whose snapshot
 * is a PNG picture that it draws, a little different each time.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

final class StandInPlayer implements Player, VolumeControl, VideoControl {

    private static final int WIDTH = 160, HEIGHT = 120;
    private static int shots;

    private final String name;
    private final String type;
    private final byte[] data;
    private final Vector listeners = new Vector();
    private final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "player events");
            t.setDaemon(true);
            return t;
        }
    });
    private int state = UNREALIZED;
    private int loopCount = 1;
    private int level = 100;
    private boolean muted;
    private Thread playback;

    StandInPlayer(String name, String type, byte[] data) {
        this.name = name;
        this.type = type;
        this.data = data;
    }

    /** The title of an MP3's ID3v1 tag, or "stream". */
    static String title(byte[] data) {
        int tag = data.length - 128;
        if (tag >= 0 && data[tag] == 'T' && data[tag + 1] == 'A' && data[tag + 2] == 'G') {
            return new String(data, tag + 3, 30).trim();
        }
        return "stream";
    }

    private boolean isCamera() {
        return data == null;
    }

    private void post(final String event, final Object value) {
        final Player player = this;
        final Object[] targets = new Object[listeners.size()];
        listeners.copyInto(targets);
        events.execute(new Runnable() {
            public void run() {
                for (int i = 0; i < targets.length; i++) {
                    ((PlayerListener) targets[i]).playerUpdate(player, event, value);
                }
            }
        });
    }

    public synchronized void realize() throws MediaException {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        state = STARTED;
        System.out.println("[media] playing " + name + " (" + type + ")");
        post(PlayerListener.STARTED, new Long(0));
        if (!isCamera()) {
            playback = new Thread(new Runnable() {
                public void run() {
                    play(Thread.currentThread());
                }
            }, "player " + name);
            playback.setDaemon(true);
            playback.start();
        }
    }

    /** How long the bytes last at 128 kbit/s, at least 100 ms. */
    private long playMillis() {
        return Math.max(100, data.length / 16L);
    }

    private void play(Thread self) {
        long millis = playMillis();
        int loops = loopCount;
        while (loops == -1 || loops-- > 0) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                return;
            }
        }
        synchronized (this) {
            if (playback != self) {
                return;
            }
            state = PREFETCHED;
            playback = null;
        }
        post(PlayerListener.END_OF_MEDIA, new Long(millis * 1000));
    }

    public synchronized void stop() throws MediaException {
        if (state == STARTED) {
            state = PREFETCHED;
            if (playback != null) {
                playback.interrupt();
                playback = null;
            }
            post(PlayerListener.STOPPED, new Long(0));
        }
    }

    public synchronized void deallocate() {
        if (state == STARTED) {
            try {
                stop();
            } catch (MediaException e) {
                // stop of a stand-in player does not fail
            }
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state != CLOSED) {
            deallocate();
            state = CLOSED;
            post(PlayerListener.CLOSED, null);
        }
    }

    /**
     * Ignores the requested time and always returns 0; MMAPI's Player returns the media time
     * actually set.
     */
    public long setMediaTime(long now) throws MediaException {
        return 0;
    }

    /**
     * Always 0 here, while a real MMAPI Player reports its current media time.
     */
    public long getMediaTime() {
        return 0;
    }

    public synchronized int getState() {
        return state;
    }

    public long getDuration() {
        return isCamera() ? TIME_UNKNOWN : playMillis() * 1000;
    }

    public String getContentType() {
        return type;
    }

    /**
     * Takes any count in any state; MMAPI's Player rejects 0 with IllegalArgumentException and
     * throws IllegalStateException when started or closed.
     */
    public void setLoopCount(int count) {
        loopCount = count;
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return isCamera() ? new Control[] { this } : new Control[] { (VolumeControl) this };
    }

    public Control getControl(String controlType) {
        if (controlType.endsWith("VolumeControl") || (isCamera() && controlType.endsWith("VideoControl"))) {
            return this;
        }
        return null;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public int setLevel(int value) {
        level = Math.max(0, Math.min(100, value));
        return level;
    }

    public int getLevel() {
        return level;
    }

    /** The picture the camera sees now: a gradient that shifts with every snapshot. */
    private static int[] frame() {
        int[] pixels = new int[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                pixels[y * WIDTH + x] = 0xff000000 | ((x + shots * 40) % 256) << 16 | (y * 2 % 256) << 8 | 160;
            }
        }
        return pixels;
    }

    /**
     * Ignores mode and arg and returns a new ImageItem on every call; MMAPI's VideoControl gives
     * an Item only for USE_GUI_PRIMITIVE and throws IllegalStateException when display mode is set
     * twice.
     */
    public Object initDisplayMode(int mode, Object arg) {
        return new ImageItem(null, Image.createRGBImage(frame(), WIDTH, HEIGHT, false), Item.LAYOUT_CENTER, "viewfinder");
    }

    /**
     * imageType is ignored and the result is always PNG.
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        if (state != STARTED) {
            throw new MediaException("camera not started");
        }
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, WIDTH, HEIGHT, frame(), 0, WIDTH);
        shots++;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return out.toByteArray();
    }
}
