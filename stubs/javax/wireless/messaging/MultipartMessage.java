/*
 * Stand-in for WMA 2.0 (JSR 205) javax.wireless.messaging.MultipartMessage, which no registry
 * serves. Only the members that FunSMS and the stand-in message network call.
 */
package javax.wireless.messaging;

public interface MultipartMessage extends Message {

    boolean setSubject(String subject);

    void setHeader(String headerField, String headerValue);

    void addMessagePart(MessagePart part);

    MessagePart[] getMessageParts();
}
