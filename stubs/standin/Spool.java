/*
 * Stand-in for the phone network, not part of FunSMS: a spool folder shared by every emulator on
 * this machine (system property funsms.spool, default <tmp>/funsms-spool). This phone's number is
 * the system property funsms.phone (default 5550100). A message for number N waits in N/ as a
 * properties file "<time>-<n>.msg" with the keys from, port, time and text (or binary, in hex),
 * until a server connection of that number and port takes it. An MMS part is written to N/ as a
 * file of its own.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;
import javax.wireless.messaging.TextMessage;

public final class Spool {

    private static int sequence;

    public static String ownNumber() {
        return System.getProperty("funsms.phone", "5550100");
    }

    public static File inbox(String number) {
        String root = System.getProperty("funsms.spool",
                new File(System.getProperty("java.io.tmpdir"), "funsms-spool").getPath());
        File dir = new File(root, number);
        dir.mkdirs();
        return dir;
    }

    /** "sms://+123:89" gives {"+123", "89"}; an address without a port gives port "". */
    public static String[] parse(String address) {
        String rest = address.substring(address.indexOf("://") + 3);
        int colon = rest.indexOf(':');
        return colon == -1 ? new String[] { rest, "" } : new String[] { rest.substring(0, colon), rest.substring(colon + 1) };
    }

    private static synchronized String nextName() {
        return System.currentTimeMillis() + "-" + (100000 + sequence++) + "-" + Long.toHexString(System.nanoTime());
    }

    /** Writes a text or binary message from this phone to the inbox of its address. */
    public static void deliver(Message message) throws IOException {
        String[] to = parse(message.getAddress());
        Properties fields = new Properties();
        fields.setProperty("from", ownNumber());
        fields.setProperty("port", to[1]);
        fields.setProperty("time", String.valueOf(System.currentTimeMillis()));
        if (message instanceof TextMessage) {
            fields.setProperty("text", String.valueOf(((TextMessage) message).getPayloadText()));
        } else {
            StringBuffer hex = new StringBuffer();
            byte[] data = ((BinaryMessage) message).getPayloadData();
            for (int i = 0; i < data.length; i++) {
                hex.append(Integer.toHexString((data[i] & 0xff) | 0x100).substring(1));
            }
            fields.setProperty("binary", hex.toString());
        }
        File dir = inbox(to[0]);
        String name = nextName();
        File part = new File(dir, name + ".part");
        OutputStream out = new FileOutputStream(part);
        fields.store(out, null);
        out.close();
        if (!part.renameTo(new File(dir, name + ".msg"))) {
            throw new IOException("cannot deliver to " + dir);
        }
    }

    /** Writes each part of an MMS to the inbox of its address, named by time, id and type. */
    public static void deliverParts(MultipartMessage message) throws IOException {
        File dir = inbox(parse(message.getAddress())[0]);
        MessagePart[] parts = message.getMessageParts();
        for (int i = 0; i < parts.length; i++) {
            String type = parts[i].getMIMEType();
            OutputStream out = new FileOutputStream(new File(dir, nextName() + "-" + parts[i].getContentID() + "."
                    + type.substring(type.indexOf('/') + 1)));
            out.write(parts[i].getContent());
            out.close();
        }
    }

    /** The oldest message waiting for this phone on this port, or null. */
    public static File next(String port) {
        File[] files = inbox(ownNumber()).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".msg") && port.equals(read(files[i]).getProperty("port"))) {
                    return files[i];
                }
            }
        }
        return null;
    }

    /** Takes a waiting message out of the spool; null when another reader took it first. */
    public static Message take(File file) {
        Properties fields = read(file);
        if (!file.delete()) {
            return null;
        }
        String address = "sms://" + fields.getProperty("from");
        Date time = new Date(Long.parseLong(fields.getProperty("time", "0")));
        if (fields.getProperty("text") != null) {
            Text text = new Text(address, time);
            text.setPayloadText(fields.getProperty("text"));
            return text;
        }
        String hex = fields.getProperty("binary", "");
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Binary binary = new Binary(address, time);
        binary.setPayloadData(data);
        return binary;
    }

    private static Properties read(File file) {
        Properties fields = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            fields.load(in);
            in.close();
        } catch (IOException e) {
            // a file that vanished or is unreadable holds no fields
        }
        return fields;
    }

    public static class Envelope implements Message {
        private String address;
        private final Date timestamp;

        Envelope(String address, Date timestamp) {
            this.address = address;
            this.timestamp = timestamp;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }
    }

    public static final class Text extends Envelope implements TextMessage {
        private String payload;

        public Text(String address, Date timestamp) {
            super(address, timestamp);
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String payload) {
            this.payload = payload;
        }
    }

    public static final class Binary extends Envelope implements BinaryMessage {
        private byte[] payload;

        public Binary(String address, Date timestamp) {
            super(address, timestamp);
        }

        public byte[] getPayloadData() {
            return payload;
        }

        public void setPayloadData(byte[] payload) {
            this.payload = payload;
        }
    }

    public static final class Multipart extends Envelope implements MultipartMessage {
        private final java.util.Vector parts = new java.util.Vector();

        public Multipart(String address) {
            super(address, null);
        }

        public boolean setSubject(String subject) {
            return true;
        }

        public void setHeader(String field, String value) {
        }

        public void addMessagePart(MessagePart part) {
            parts.addElement(part);
        }

        public MessagePart[] getMessageParts() {
            MessagePart[] array = new MessagePart[parts.size()];
            parts.copyInto(array);
            return array;
        }
    }
}
