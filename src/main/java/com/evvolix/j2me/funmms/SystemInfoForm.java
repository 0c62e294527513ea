/*
 * Form that lists JVM memory figures and the media protocols and content types the device reports.
 * Back returns to the HelpForm the form was opened from. Reset Database deletes this suite's
 * record stores except one named store and stays on this form. All information is gathered once,
 * in the constructor, before the commands are attached.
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
	private Command backCommand;
	private Command resetCommand;
	private FunSMS app;
	private HelpForm previousScreen;
	private void buildInfo() {
		Runtime r = Runtime.getRuntime();
		long tm = r.totalMemory();
		long totalMem = tm/1024;
		long fm = r.freeMemory();
		long freeMem = fm/1024;
		// Integer arithmetic on whole kilobytes: 2048 kb total with 512 kb free gives 25.
		long freeMemPercent = (freeMem*100)/totalMem;
		String totalRAM = new StringBuffer().append("Total:").append(String.valueOf(totalMem)).append(" kb").append("\n").append("Free:").append(String.valueOf(freeMem)).append(" kb").append("\n").append("Free(%):").append(String.valueOf(freeMemPercent)).append("\n").toString();
		append(new StringItem("JVM Memory", totalRAM));
		int i;
		// A null argument asks for every supported protocol rather than those for one content
		// type.
		String[] protocols = Manager.getSupportedProtocols(null);
		StringBuffer buffer = new StringBuffer();
		for(i=0;i <= protocols.length-1;i++)
			buffer.append(new StringBuffer().append(protocols[i]).append("\n").toString());
		String protocolList = new String(buffer);
		StringItem protList = new StringItem("Media Protocols", protocolList);
		String[] formats = Manager.getSupportedContentTypes(null);
		StringBuffer formatsBuff = new StringBuffer();
		for(i=0;i <= formats.length-1;i++)
			formatsBuff.append(new StringBuffer().append(formats[i]).append("\n").toString());
		// The variable is reused for the formats text; formats are appended before the protocols
		// item, so they show first.
		protocolList = new String(formatsBuff);
		append(new StringItem("Media Formats", protocolList));
		append(protList);
	}
	public final void commandAction(Command c, Displayable d) {
		if(c == backCommand) {
			app.setDisplayable(previousScreen);
			return;
		}
		if(c == resetCommand) {
				int i;
				// Deletes every store of this suite except the named one; a store that cannot be
				// deleted is passed over. A suite with no stores has nothing to delete.
				String[] rStores = RecordStore.listRecordStores();
				if(rStores != null)
				for(i = 0;i <= rStores.length-1;i++)
				try {
					// The named store is the only one kept.
					if(!"NXCVGIUT29JOK".equals(rStores[i])) RecordStore.deleteRecordStore(rStores[i]);
				}
				catch(Exception e) {
				}
				return;
		}
	}
	public SystemInfoForm(FunSMS app, HelpForm previousScreen) {
		super("System Info");
		this.app = app;
		this.previousScreen = previousScreen;
		// Both commands share priority 1.
		backCommand = new Command("Back", Command.BACK,1);
		resetCommand = new Command("Reset Database", Command.ITEM,1);
		buildInfo();
		addCommand(backCommand);
		addCommand(resetCommand);
		setCommandListener(this);
	}
}
