/*
 * Stand-in for the phone's MMS stack, not part of FunSMS: MicroEmulator opens "mms://..." with the
 * class of this name. A multipart message's parts are written to the recipient's inbox in the
 * spool (standin.Spool).
 */
package org.microemu.cldc.mms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MultipartMessage;

import standin.Spool;

public class Connection extends org.microemu.cldc.sms.Connection {

    protected org.microemu.cldc.sms.Connection newConnection() {
        return new Connection();
    }

    public Message newMessage(String type) {
        if ("multipart".equals(type)) {
            return new Spool.Multipart(url);
        }
        return super.newMessage(type);
    }

    public void send(Message message) throws IOException {
        if (message instanceof MultipartMessage) {
            Spool.deliverParts((MultipartMessage) message);
        } else {
            super.send(message);
        }
    }
}
