/*
 * Sends a chat message as a text SMS on a background thread. send stores the address, port and
 * text in fields and starts a thread, and run reads those fields. run may wrap plain text in
 * markup, builds the address, sends, updates the demo counter, reports failure with an alert over
 * the chat, and closes the connection.
 */
package com.evvolix.j2me.funmms;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender  implements Runnable {
	private String address, port, message;
	private FunSMS app;
	private ChatSession chatScreen;

	public SmsSender(FunSMS app, ChatSession chatScreen) {
		this.app=app;
		this.chatScreen=chatScreen;
	}

	/**
	 * Returns true once the thread starts, before the message goes out; a failed send is shown in
	 * an alert over the chat.
	 */
	public final boolean send(String a, String p, String m) {
		address = a;
		port = p;
		message = m;
		try {
			new Thread(this).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public final void run() {
		String mm = message;
		boolean plain = true;
		// If any of these tags appears, the text is sent unchanged; for example "hi *s" is left as
		// it is, while "hello" can be wrapped.
		String[] tags = {"*b","*l","*s","*t","*f","*v"};
		for (int i=0;i<=tags.length-1;i++)
			if (mm.indexOf(tags[i]) != -1) {
				plain = false;
				break;
			}
		// The wrapped form is the fixed prefix, then the colour id, then "00", then the text, then
		// "-".
		if (plain && app.Setting[12].equals("Yes"))
			message = "*b196133" + app.getColorID() + "00" + message + "-";

		MessageConnection conn = null;
		Message m = null;
		String fulladd = null;
    	// With port null the address is used as given; otherwise it becomes "address:port".
    	if (port == null)
    		fulladd = address;
    	else
    		fulladd = address + ":" + port;


    	try {
			conn = (MessageConnection) Connector.open(fulladd);
			m = conn.newMessage(MessageConnection.TEXT_MESSAGE);
			TextMessage tm = (TextMessage) m;
			tm.setAddress(fulladd);
			tm.setPayloadText(message);
			conn.send(m);
			// The counter goes up only after send returns without error, and only in demo status.
			if (app.regStatus().equals("demo"))
				app.increment();
			} catch (Throwable t) {
				t.printStackTrace();
				app.AlertMe("Sorry", "Message could not be sent", null, AlertType.ERROR, 5000, chatScreen);
			}
		
		// Runs after both success and failure, so a connection that opened is closed even when
		// sending threw.
		if (conn != null) {
			try {
				conn.close();
				} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
}
