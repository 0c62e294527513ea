/*
 * Stand-in for WMA 2.0 (JSR 205) javax.wireless.messaging.MessagePart, which no registry serves.
 * Holds one part's bytes and its MIME type, content id, location and encoding.
 */
package javax.wireless.messaging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the whole stream into memory on construction and returns those bytes with the MIME type
 * and content id, checking no argument.
 */
public class MessagePart {

    private final byte[] content;
    private final String mimeType;
    private final String contentId;
    private final String contentLocation;
    private final String encoding;

    public MessagePart(InputStream is, String mimeType, String contentId, String contentLocation,
            String enc) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        this.content = out.toByteArray();
        this.mimeType = mimeType;
        this.contentId = contentId;
        this.contentLocation = contentLocation;
        this.encoding = enc;
    }

    public byte[] getContent() {
        return content;
    }

    public String getMIMEType() {
        return mimeType;
    }

    public String getContentID() {
        return contentId;
    }
}
