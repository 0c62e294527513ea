/*
 * Collects a numeric license code and checks it over HTTP before marking the application
 * registered. Register calls validateLicense, which sends the code with fixed identifiers and the
 * SMSC property, then reads the whole reply. It returns 1 when the reply contains a fixed token, 2
 * when it does not, and 3 on a connection, I/O or permission error; a null code or one of three
 * characters or fewer keeps status 0. Status 1 writes "Registered" into record 2 and sets
 * app.Registered, while every other status calls resetState to close the connection and restore
 * the Exit and Register commands. The connection, stream, reply text and error message are fields
 * shared by validateLicense, resetState and commandAction.
 */
package com.evvolix.j2me.funmms;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class RegistrationForm extends Form implements CommandListener{
			
				
				private Command exitCommand;
				private Command registerCommand;
				private Command buyCommand;
				private Command backCommand;
				private StringItem statusItem;
				private TextField licenseField;
				private Image logoImage;
				/**
				 * Held as fields so resetState can close them; validateLicense opens both and its
				 * finally block closes them.
				 */
				private StreamConnection connection=null;
				private InputStream input=null;
				/**
				 * Initial label and text of statusItem, kept so that failed attempts can restore
				 * them.
				 */
				private String message=null;
				private String title=null;
				/**
				 * Full reply text from the last completed read; status 2 shows it in statusItem.
				 */
				private String responseText=null;
				/**
				 * Set by validateLicense only on the status 3 paths and shown in that failure
				 * alert.
				 */
				private String errorMessage=null;
				private FunSMS app;
				private ChatSession chatScreen;
				private RecordStoreHelper store;

				public RegistrationForm(FunSMS app, RecordStoreHelper store){
						super("Register");
						this.app=app;
						this.store=store;
						exitCommand=new Command("Exit",Command.ITEM, 1);
						registerCommand=new Command("Register",Command.OK, 1);
						buyCommand=new Command("Buy License",Command.ITEM, 1);
						backCommand=new Command("Back",Command.ITEM, 1);
						
						try{
									// If the logo cannot be loaded the error is ignored, and the
									// ImageItem below gets a null image.
									logoImage=Image.createImage("/logo.png");
								}
								catch(IOException ioe){}
						
						ImageItem imageItem=new ImageItem(null,logoImage,ImageItem.LAYOUT_DEFAULT,null);
						append(imageItem); 
						
						// Reads the records of store.storeName, the same store whose record 2 is
						// overwritten after a successful registration.
						store.readAllRecords(store.storeName);
						message="FunSMS needs to connect to network to register. Please type in the license code below and select Register Command."+
										"Please do not exit the FunSMS application until the registration process is complete";
						title="Important";
						statusItem=new StringItem(title,message);
						Font smallFont=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,Font.SIZE_SMALL);
						statusItem.setFont(smallFont);
						// Accepts up to 50 digits; the NUMERIC constraint keeps the code to
						// digits, and it is appended to the request query as typed.
						licenseField=new TextField("Enter license key",null,50,TextField.NUMERIC);
						append(statusItem);
						append(licenseField);
						addCommand(registerCommand);
						addCommand(backCommand);
						addCommand(exitCommand);
						setCommandListener(this);
				}

				public final void commandAction(Command c, Displayable s){ 
						// Stays 0 unless validateLicense runs, which sends null or short codes to
						// the final else branch.
						short status=0;
						if(c==exitCommand){
									app.exitApp();
								}
						else if(c==backCommand){
									System.gc();
									// Back shows a newly constructed ChatSession, not an earlier
									// one.
									chatScreen = new ChatSession( app);
									app.setDisplayable(chatScreen);
								}					
						else if(c==buyCommand){
								try{
										// Opens the purchase page through the platform; a
										// ConnectionNotFoundException is ignored, so nothing is
										// shown if the request cannot be handled.
										app.platformRequest("https://shop.example/buyFunSMSv15.html");
									}
								catch(ConnectionNotFoundException cnfe){}
						}
						else if(c==registerCommand){
								
								// Register and Exit are removed while the request runs; resetState
								// or the success branch adds commands back.
								removeCommand(registerCommand);
								removeCommand(exitCommand);
								statusItem.setLabel("Please wait");
								statusItem.setText("Connecting to the network for completing registration..");
								String licenseCode=licenseField.getString();
								if(licenseCode!=null){
											int len=licenseCode.length();
											// Only codes longer than three characters reach the
											// server; e.g. "123" keeps status 0 and gets the
											// invalid-code alert.
											if(len>3){
										status=validateLicense(licenseCode);
									}
								
								}
								if(status==1){//Validation OK
									// Overwrites record 2 with "Registered"; Back is removed and
									// only Exit is added back, so Register stays off the form.
									store.replaceRecord(store.storeName,"Registered",2);
									statusItem.setLabel("Congratulation");
									statusItem.setText("Registration Successful, Please exit and restart FunSMS to enjoy its unique features forever.");
									addCommand(exitCommand);
									removeCommand(backCommand);
									app.Registered=true;
									app.AlertMe("Registered", "(Registration Complete).Thank you for purchasing FunSMS,"+
																	"Please exit and restart the application.", null,AlertType.INFO, 15000, this);				
								}
								else if(status==2) {
									// Restores the commands and shows the server's reply in place
									// of the instructions.
									resetState();
									statusItem.setLabel("IMPORTANT");
									statusItem.setText(responseText);
									app.AlertMe("Sorry", "Registration Failed."+
																	"You are using an invalid license code. Please enter a valid code.", null,AlertType.INFO, 15000, this);
									
											}
								else if(status==3) {
									// validateLicense has already called resetState on this path;
									// calling it again still leaves Exit and Register present once
									// each.
									resetState();
									statusItem.setLabel(title);
									statusItem.setText(message);
									app.AlertMe("Sorry", "Registration Failed:"+errorMessage, null,AlertType.INFO, 15000, this);
									
									}
								else{
									resetState();
									statusItem.setLabel(title);
									statusItem.setText(message);
									app.AlertMe("Sorry", "Registration Failed."+
																	"You have entered an invalid license code. Please enter a valid code.", null,AlertType.INFO, 15000, this);
																	
									   }	
							}//end of reg command	
					}//end of command action
					
/*****************************
 * Function - resetState
 * Purpose - Close the connection and restore the commands
 * *****************************/
			private void resetState(){
					// A close failure sets the field to null, while a clean close leaves it
					// holding the closed object.
					if (input != null) {
        						try {
							            input.close();
            							} 
						        catch (IOException ioe) {
          			  								input = null;
				            			  }
      						  }
    								if (connection != null) {
        										try {
            										connection.close();
        												} 
												        	catch (IOException ioe) {
            			connection = null;
        			}
    					}
					// Removing before adding puts Exit and Register back whatever commands the
					// form had, since both are removed when a request starts.
					removeCommand(registerCommand);
					removeCommand(exitCommand);
					addCommand(exitCommand);
					addCommand(registerCommand);
				}				

/*******************************
 * Function - validateLicense
 * Purpose - Validate the license code by sending an HTTP request to the licensing server
 * Returns 1 if the response contains the expected token, 2 if not, 3 on a connection error
 * *****************************/
				private short validateLicense(String licenseCode){
				//Check with the server whether the license code entered is valid
				short status=0;
				// Concatenates to the constant "FunSMS7.0MMS".
				String appId="FunSMS"+"7.0MMS";
				// May be null when the device lacks the property, in which case string
				// concatenation puts the text "null" into the comments parameter.
				String smsc=System.getProperty("wireless.messaging.sms.smsc");
				String thawteSSL="Bw3IBAgIQfRMKr+xFDIBSvDnDPfKgETANBgkqhkiG9w0BAQUFADBVMQswCQYDVQQGEwJaQTElMCMGA1UEChMcVGhhd3RlIENvbnN1bHRpbmcgKFB0eSkgTHRkLjEfMB0GA1UEAxMWVGhhd3RlIENvZGUgU2lnbmluZyBDQTAeFw0xMDA1MDMwMDAwMDBaFw0xMTA1MDMyMzU5NTlaMH4xCzAJBgNVBAYTAkFVMREwDwYDVQQIEwhWaWN0b3JpYTESMBAGA1UEBxMJTWVsYm91cm5lMRcwFQYDVQQKFA5FZHVtaWQgUHR5IEx0ZDEWMBQGA1UECxQNSmF2YSBTb2Z0d2FyZTEXMBUGA1UEAxQORWR1bWlkIFB0eSBMdGQwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAI+L7QCZXaJCkglzHEFV49zedVfskp1eGW87gbqPVrTazLJ4zq6yIlwVaKxKpDRs0JcwMeyeLqi8SVIZ8Nc91pb1enzl7CaiDx57qs/nOhJVwqENL+d7ZnUtrDnNYj1BvGOfIKv3sSeDixwVdzAdxXrzpXO7pQkj4lirDMXKPnM3AgMBAAGjgdgwgdUwDAYDVR0TAQH/BAIwADA+BgNVHR8ENzA1MDOgMaAvhi1odHRwOi8vY3JsLnRoYXd0ZS5jb20vVGhhd3RlQ29kZVNpZ25pbmdDQS5jcmwwHwYDVR0lBBgwFgYIKwYBBQUHAwMGCisGAQQBgjcCARYwHQYDVR0EBBYwFDAOMAwGCisGAQQBgjcCARYDAgeAMDIGCCsGAQUFBwEBBCYwJDAiBggrBgEFBQcwAYYWaHR0cDovL29jc3AudGhhd3RlLmNvbTARBglghkgBhvhCAQEEBAMCBBAwDQYJKoZIhvcNAQEFBQADgYEAfXJIUc6fY9kaUBuycGJ2Afn/h8phe35taPHaqdjNd7CVhTCxF/ZagNUSD7CNdgCSVl4W+4eN0oHUIDeITLhFFkWhI7VS9ONtFh/5ixUDe6DM7JDRfjDFs/oSP4PqGAezo7ROJqq78DII0jR+vW34YAy9hGkiC5rTcizzR";
				String appName="http://licensing.example/appsroot/VVnnVVtt876.php";
				String url=appName+"?serial="+licenseCode+"&appid="+appId+"&comments="+smsc+"&thawtessl="+thawteSSL;
				StringBuffer response=new StringBuffer();
				try{
						int ch=0;
						connection=(StreamConnection)Connector.open(url);
						input=connection.openInputStream();
						// Reads one byte at a time until end of stream and turns each byte into
						// one char, so the reply is treated as single-byte text.
						while ((ch = input.read()) != -1) {
            						response.append((char) ch);
        						}
						responseText=new String(response);

						}
					catch(ConnectionNotFoundException cnfe){
						// ConnectionNotFoundException is a subclass of IOException, so it has to
						// be caught before the IOException handler to get its own message.
						errorMessage="Registration not complete due to network problem, Please try later.";
						resetState();
						status=3;
						return status;
						}
					catch(IOException ioe){
						errorMessage="Registration not complete due to I/O problem, Please try later.";
						resetState();
						status=3;
						return status;
						}
					catch(SecurityException se){
						// Connector.open throws SecurityException when network access is not
						// granted, so this message tells the user to allow it on restart.
						errorMessage="Registration not complete as you have not granted access to network. Please exit,restart and allow network access when prompted.";
						resetState();	
						status=3;
						return status;
						}
					finally {
                						// The finally block runs after each catch's return as well
                						// as on success, so the stream and connection are closed
                						// on every path.
                						if (input != null) {try { 
																						input.close();}
																						catch (IOException ioe) {}}
                								if (connection != null) { 
																				try {
			                                								connection.close();
																		} catch (IOException ioe) {}}
                									}
					
							// Only a completed read reaches here, so responseText is set; the
							// result is 1 only when the reply contains the same token string that
							// was sent in the query.
							int trueIdx=responseText.indexOf(thawteSSL);
							
							if(trueIdx!=-1)
															status=1;
							else
															status=2;
										
							return status;
						}
  }//end of Register Class
