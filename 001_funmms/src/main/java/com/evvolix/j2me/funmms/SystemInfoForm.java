/*
 * Shows a form with JVM memory figures and the media protocols and content types that the platform
 * reports, built once in the constructor. Back returns to the HelpScreen it was given. Reset
 * Database deletes the suite's record stores in place, without changing screen.
 */
package com.evvolix.j2me.funmms;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

public final class SystemInfoForm extends Form implements CommandListener {
    private FunSMS midlet;
    private HelpScreen backScreen;
    private Command backCommand;
    private Command resetCommand;

    public SystemInfoForm(FunSMS midlet, HelpScreen backScreen) {
        super("System Info");
        this.midlet = midlet;
        this.backScreen = backScreen;
        backCommand = new Command("Back", Command.BACK, 1);
        resetCommand = new Command("Reset Database", Command.ITEM, 1);
        buildInfo();
        addCommand(backCommand);
        addCommand(resetCommand);
        this.setCommandListener(this);
    }

    private void buildInfo() {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        String totalMemory = String.valueOf(total / 1024);
        long free = runtime.freeMemory();
        String freeMemory = String.valueOf(free / 1024);
        // Free memory as a percent of whole kilobytes with integer division: total 2048 KB and
        // free 512 KB give 512*100/2048 = 25.
        long freeMemPercent = ((free / 1024) * 100) / (total / 1024);
        String memory = "Total:" + totalMemory + " kb\n";
        memory += "Free:" + freeMemory + " kb\n";
        memory += "Free(%):" + String.valueOf(freeMemPercent) + "\n";
        StringItem stringItem = new StringItem("JVM Memory", memory);
        this.append(stringItem);

        // A null content type asks the media API for protocols of every content type; the
        // content-type query below passes a null protocol in the same way.
        String[] protocols = Manager.getSupportedProtocols(null);
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i <= (protocols.length - 1); i = i + 1) {
            strBuf.append(protocols[i]+"\n");
        }
        String supportedprotocols = new String(strBuf);
        StringItem strProtocol = new StringItem("Media Protocols", supportedprotocols);

        String[] contentTypes = Manager.getSupportedContentTypes(null);
        strBuf = new StringBuffer();
        for (int i = 0; i <= (contentTypes.length - 1); i = i + 1)  {
            strBuf.append(contentTypes[i]+"\n");
        }

        String supportedFormats = new String(strBuf);
        stringItem = new StringItem("Media Formats", supportedFormats);
        // Items are appended as memory, formats, then protocols, even though the protocol item is
        // built first.
        this.append(stringItem);
        this.append(strProtocol);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            midlet.setDisplayable(backScreen);
        } else if (command == resetCommand) {
            // Deletes every store of this suite except the one with this name. A store that cannot
            // be deleted, such as one still open, is passed over; a suite with no stores has none.
            String[] rsNames = RecordStore.listRecordStores();
            for (int i=0; rsNames != null && i<=(rsNames.length-1); i++) {
                try {
                    if(!"NXCVGIUT29JOK".equals(rsNames[i])) {
                        RecordStore.deleteRecordStore(rsNames[i]);
                    }
                } catch (Exception rse) {
                }
            }
        }
    }

}
