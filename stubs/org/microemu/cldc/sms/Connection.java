/*
 * Stand-in for the phone's SMS stack, not part of FunSMS: MicroEmulator opens "sms://..." with the
 * class of this name, and this one, earlier on the classpath, replaces the jar's empty one. Sends
 * go to the recipient's inbox in the spool (standin.Spool); a server connection "sms://:PORT"
 * receives what waits there for this phone's number and port, and tells its MessageListener.
 * The phone closes every connection that a MIDlet left open when the MIDlet ends (closeAll).
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

import org.microemu.cldc.ClosedConnection;

import standin.Spool;

public class Connection implements MessageConnection, ClosedConnection, Runnable {

    private static final Vector open = new Vector();

    protected String url;
    private boolean closed;
    private int receivers;
    private MessageListener listener;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = newConnection();
        connection.url = name;
        open.addElement(connection);
        return connection;
    }

    protected Connection newConnection() {
        return new Connection();
    }

    private boolean isServer() {
        return url.indexOf("://:") != -1;
    }

    public Message newMessage(String type) {
        return newMessage(type, isServer() ? null : url);
    }

    public Message newMessage(String type, String address) {
        if (TEXT_MESSAGE.equals(type)) {
            return new Spool.Text(address, null);
        } else if (BINARY_MESSAGE.equals(type)) {
            return new Spool.Binary(address, null);
        }
        throw new IllegalArgumentException("message type " + type);
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public void send(Message message) throws IOException {
        if (message.getAddress() == null) {
            message.setAddress(url);
        }
        Spool.deliver(message);
    }

    /** Blocks until a message for this phone and port is in the spool. */
    public Message receive() throws IOException {
        String port = Spool.parse(url)[1];
        synchronized (this) {
            receivers++;
        }
        try {
            while (!closed) {
                File file = Spool.next(port);
                Message message = file == null ? null : Spool.take(file);
                if (message != null) {
                    return message;
                }
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        } finally {
            synchronized (this) {
                receivers--;
            }
        }
        throw new InterruptedIOException("connection closed");
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
        Thread watcher = new Thread(this, "sms listener " + url);
        watcher.setDaemon(true);
        watcher.start();
    }

    /** Tells the listener while a message waits that no receive() is there to take. */
    public void run() {
        String port = Spool.parse(url)[1];
        while (!closed && listener != null) {
            boolean idle;
            synchronized (this) {
                idle = receivers == 0;
            }
            if (idle && Spool.next(port) != null) {
                listener.notifyIncomingMessage(this);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void close() {
        closed = true;
        open.removeElement(this);
    }

    public static void closeAll() {
        while (!open.isEmpty()) {
            ((Connection) open.elementAt(0)).close();
        }
    }
}
