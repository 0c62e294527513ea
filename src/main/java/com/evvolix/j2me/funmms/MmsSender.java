/*
 * Sends the image bytes held by a ComposeMmsForm as a single-part multipart MMS and reports the
 * result through the app's alert, which then returns to whichever screen is current. The run
 * method is meant to run off the UI thread. The connection is closed whether or not sending
 * succeeds.
 */
package com.evvolix.j2me.funmms;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

public final class MmsSender implements Runnable{

	private final ComposeMmsForm composeMmsForm;

	public MmsSender(ComposeMmsForm composeMmsForm) {
		this.composeMmsForm = composeMmsForm;
	}

        public final void run() {
		MessageConnection con = null;
		MessagePart part = null;
		ByteArrayInputStream stream = null;
		String mmsAddress = null;

		try {
			// If both fields are filled, the email address replaces the mobile number; if both are
			// empty, the address stays null.
			if(composeMmsForm.getMobileField().getString().length()>0)
				mmsAddress = "mms://" + composeMmsForm.getMobileField().getString();
			if(composeMmsForm.getEmailField().getString().length()>0) {
				mmsAddress = "mms://" + composeMmsForm.getEmailField().getString();
			}

			con = (MessageConnection)Connector.open(mmsAddress);
			MultipartMessage msg = (MultipartMessage)con.newMessage("multipart");
			msg.setSubject("Vendor FunSMS");
			msg.setHeader("X-Mms-Priority", "high");
			stream = new ByteArrayInputStream(composeMmsForm.mmsBytes);
			// The form's mmsBytes become one part typed image/gif with content id "id1".
			part = new MessagePart(stream, "image/gif", "id1", null, null);

			msg.addMessagePart(part);

			con.send(msg);
			composeMmsForm.getApp().AlertMe(null, "MMS Sent to:"+mmsAddress.substring(6), null, AlertType.INFO, 3000, composeMmsForm.getApp().display.getCurrent());

		} catch (Exception e){
			composeMmsForm.getApp().AlertMe("Sorry", "MMS cannot be sent, please check mobile number/email again", null, AlertType.INFO, 15000, composeMmsForm.getApp().display.getCurrent());
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
