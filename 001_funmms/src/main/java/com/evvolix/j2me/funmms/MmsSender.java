package com.evvolix.j2me.funmms;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

public final class MmsSender  implements Runnable{

private final MmsComposer composer;

public MmsSender(MmsComposer composer){

this.composer=composer;

}

public void run(){

MessageConnection conn = null;

try{

String address=null;

if(composer.getMobileField().getString().length()>0){

address = "mms://"+composer.getMobileField().getString();

}

// an e-mail address takes precedence over the mobile number
if(composer.getEmailField().getString().length()>0){

address = "mms://"+composer.getEmailField().getString();

}

// If both fields are empty, address is still null; the open then throws and the catch shows the
// failure alert.
conn = (MessageConnection)Connector.open(address);

MultipartMessage msg =
            (MultipartMessage) conn.newMessage(MessageConnection.MULTIPART_MESSAGE);

msg.setSubject("Appworks FunSMS");

msg.setHeader("X-Mms-Priority", "high");

ByteArrayInputStream imgInStream=new ByteArrayInputStream(this.composer.mmsData);

msg.addMessagePart(new MessagePart(imgInStream, "image/gif", "id1", null, null));

conn.send(msg);

composer.getMidlet().AlertMe(null,"MMS Sent to:"+address.substring(6), null,AlertType.INFO, 3000,
                             this.composer.getMidlet().display.getCurrent());
return;

}catch(Exception e){

// Any exception, from opening, building or sending, ends in this 15-second alert.
composer.getMidlet().AlertMe("Sorry", "MMS cannot be sent, please check mobile number/email again", null,AlertType.INFO, 15000,
                             this.composer.getMidlet().display.getCurrent());
return;

}finally{

// the connection is closed whether the send worked or not
if(conn!=null){
  try{
    conn.close();
  }catch(IOException e){
  }
}

}

}
}
