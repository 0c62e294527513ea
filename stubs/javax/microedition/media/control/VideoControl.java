/*
 * Stand-in for MMAPI (JSR 135) javax.microedition.media.control.VideoControl, which the served
 * MicroEmulator jars lack. Only the members that FunSMS calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    int USE_GUI_PRIMITIVE = 0;

    Object initDisplayMode(int mode, Object arg);

    byte[] getSnapshot(String imageType) throws MediaException;
}
