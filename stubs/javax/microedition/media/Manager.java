/*
 * Stand-in for the phone's media device, not part of FunSMS: it replaces MicroEmulator's MMAPI
 * Manager (which gives no player for a URL, none for "audio/mp3" and has no camera) with only the
 * members FunSMS calls. "capture://video" gives a camera player with a VideoControl; any other URL
 * gives a player of the bytes read through Connector; a stream gives a player of its bytes. See
 * StandInPlayer for what a player does.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

public final class Manager {

    public static String[] getSupportedProtocols(String contentType) {
        return new String[] { "capture", "http" };
    }

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[] { "audio/mp3", "audio/mpeg", "audio/x-wav", "audio/midi", "video/3gpp", "video/mp4" };
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator.startsWith("capture://")) {
            return new StandInPlayer(locator, "image/png", null);
        }
        InputConnection connection = (InputConnection) Connector.open(locator);
        try {
            InputStream in = connection.openInputStream();
            byte[] data = readAll(in);
            in.close();
            return new StandInPlayer(locator.substring(locator.lastIndexOf('/') + 1),
                    locator.substring(locator.lastIndexOf('.') + 1), data);
        } finally {
            connection.close();
        }
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("no stream");
        }
        byte[] data = readAll(stream);
        return new StandInPlayer(StandInPlayer.title(data), type, data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
