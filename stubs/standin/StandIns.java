/*
 * Stand-in start-up, not part of FunSMS: MicroEmulator runs it before the MIDlet when started with
 * "--impl standin.StandIns". It starts the ad and licence stand-in server (StandInServer) and
 * points the JVM's HTTP proxy settings at it, so the code's own host names stay. When the MIDlet
 * ends, it closes the message connections the MIDlet left open, as a phone does.
 */
package standin;

import java.io.IOException;
import java.util.Map;

import org.microemu.microedition.ImplementationInitialization;

public class StandIns implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        try {
            StandInServer.start();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start: " + e);
        }
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
        org.microemu.cldc.sms.Connection.closeAll();
    }
}
