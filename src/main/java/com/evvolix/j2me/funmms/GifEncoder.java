package com.evvolix.j2me.funmms;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GifEncoder{
				private int width; // image size
				private int height;
				private int transparentColor=-1; // transparent color if given
				private int transparentIndex; // transparent index in color table
				private int repeatCount=-1;// -1 means no repeat,0 means repeat indefinitiley
				private int frameDelay=0;// frame delay (hundredths)
				private boolean started=false; // ready to output frames
				private OutputStream out;
				private Image frameImage;// current frame
				private byte[] rgbBytes; // BGR byte array from frame
				private byte[] indexedPixels; // converted frame indexed to globalColorTable
				private int pixelDepth;// number of bit planes
				private byte[] colorTable;// RGB Palette Array 
				private boolean[] usedEntries=new boolean[256];// active palette entries
				private int colorTableSize=7;// color table size (bits-1)
				private int disposalMethod=-1;// disposal code (-1 = use default)
				private boolean pendingFrame=false;// frame is started but not yet complete
				private boolean firstFrame=true;
				private boolean sizeSet=false;// if false, get size from first frame
				private int sampleFactor=10; // absolute set to 10
      	
      	/**
				   Adds the next GIF frame and writes it to the output stream.
				   The size of the first image is used for all subsequent frames.
				
				 *@param im Image containing frame to write.
				 *@return true if successful.
				 */
				public final boolean addFrame(Image im){
					if((im==null)||!started)
																					return false;
					boolean ok=true;
					try{
											//No size was set, the first image is used to set the frame size
										if(!sizeSet) {
										
																// use first frame's size
															setFrameSize(im.getWidth(),im.getHeight());
																
															}
												frameImage=im;
     									if ((width!=getWidth( frameImage))||(height!=getHeight( frameImage))) {
     														frameImage=resizeImage(frameImage,width,height);
     												   }
												getRGB(); // convert to correct format
     										indexedPixels=new byte[rgbBytes.length/3];	
										ColorQuantizer nq=new ColorQuantizer(rgbBytes,rgbBytes.length,sampleFactor);
										colorTable=nq.buildColormap(); // create reduced palette
										
										// convert map from RGB to BGR
										byte temp=0;
										for (int i=0;i<colorTable.length;i+=3){
																		temp=colorTable[i];
																		colorTable[i]=colorTable[i+2];
																		colorTable[i+2]=temp;
																		usedEntries[i/3]=false;
																	}
										// map image pixels to new palette
										int k=0;
										for (int i=0;i<indexedPixels.length;i++){
																		int index=nq.findNearest(rgbBytes[k++]&0xff,rgbBytes[k++]&0xff,rgbBytes[k++]&0xff);
																		usedEntries[index]=true;
																		indexedPixels[i]=(byte)index;												
																	}
										rgbBytes=null;
										pixelDepth=8;// set color table size
										colorTableSize=7;
										// find the palette index closest to the transparent color
										if (transparentColor!=-1){transparentIndex=findTransparentIndex(transparentColor,colorTable);}
											
										if (firstFrame){	
																// Write GIF header at the beginning only
																	writeShort(width); // logical screen descriptor
																	writeShort(height);
																	int x1=0xf0|colorTableSize;
																	out.write(x1); // gct flag
																	out.write(0); // background color index
																	out.write(0); // pixel aspect ratio - assume 1:1
																	writeColorTable();
																	if(repeatCount>=0) {
																										out.write(0x21);// extension introducer
																										out.write(0xff);// App extension label
																										out.write(11);// block size
																										writeString("NETSCAPE2.0");
																										out.write(3);//block size
																										out.write(1);// loop sub-block id
																										writeShort(repeatCount);
																										out.write(0);// block terminator
																									}     												
																										}
							     	// Write graphic control extension
									     	out.write(0x21);// extension introducer
							     		out.write(0xf9);// GCE label
							     		out.write(4);// data block size
							     		int disp;
							     		int transp;
							     		if (transparentColor==-1){
													transp=0;
													disp=0;// no transparent color
										    					}
										    		else{
										    							transp=1;
										    							disp=2;
									       						}
								 				if (disposalMethod>=0)															{
													disp=disposalMethod&7;// user override
																}
												disp<<=2;
	
						     		// packed fields
						     		out.write(0|// 1:3 reserved
						     							disp|// 4:6 disposal
						     							0|// 7 user input - 0 = none
						     							transp);// 8 transparency flag
						     		writeShort(0);// delay time
						     		// transparent color index
						     		out.write(transparentIndex);
						     		out.write(0);// block terminator
								    	// Write image descriptor
								     	out.write(0x2c);// image separator
								     	writeShort(0);// image position x,y = 0,0
								     	writeShort(0);
								     	writeShort(width);
								     	writeShort(height);
								     	// packed fields
								     	if(firstFrame){out.write(0);}// no LCT  - GCT is used for first (or only) frame
								     	else{
								     		// specify normal LCT
								     			out.write(0x80|// 1 local color table  1=yes
								     			0|// 2 interlace - 0=no
								     			0|// 3 sorted - 0=no
								     			0|// 4-5 reserved
								     			colorTableSize);// 6-8 size of color table
								     		}
      												if( !firstFrame)	{
					     										// write color table if not first frame
					   													writeColorTable();
					     										}
					     			//Write the image data
					     			LzwEncoder encoder=new LzwEncoder(width,height,indexedPixels,pixelDepth);
					     			encoder.encode(out);
					     			firstFrame=false;
					     			}
					    			catch(IOException e){ok=false;}	
				return ok;				
				}
				
				/**
				   Writes the GIF trailer and flushes the output stream.
				   The stream is not closed.
				 */
			 	public final boolean finish(){
											if (!started) return false;
											boolean ok=true;
											started=false;
											try{// gif trailer
														out.write(0x3b);
														out.flush();	
														}
											catch(IOException e){ok=false;}
							
											// reset for subsequent use
											transparentIndex=0;
											out=null;
											frameImage=null;
											rgbBytes=null;
											indexedPixels=null;
											colorTable=null;
											pendingFrame=false;
											firstFrame= true;
											sizeSet=false;
											return ok;
				}				
				/**
				 * Starts a new GIF by writing the header to the given stream
				 * @param outStream
				 * @return true if the header was written
				 */
				public final boolean start(OutputStream outStream){
														boolean ok=true;
														pendingFrame=false;
														out=outStream;
														try{
																				writeString("GIF89a");
																				}
														catch(IOException e){ok=false;}
														started=ok;
														return ok;
				}				

				/**
				   Extracts the pixels of the current frame as BGR bytes.
				   */
				   private void getRGB(){
				                  int[] rgbPixels;
				   								
				   												rgbPixels=getRGBPixels(frameImage);
				   												rgbBytes=new byte[rgbPixels.length*3];
				   												for (int i=0;i<rgbPixels.length;i++){
				   																												int rgbInt=rgbPixels[i];
				   																												int pos=i*3;
				   																												rgbBytes[pos++]=(byte)rgbInt;
				   																												rgbBytes[pos++]=(byte)(rgbInt>>8);
				   																												rgbBytes[pos]=(byte)(rgbInt>>16);                          
				   																												}
				   		}
				
				   		private int[] getRGBPixels(Image im){
				   																  	int w=im.getWidth();
				   																  	int h=im.getHeight();
				   																  		int[] pixels=new int[w*h];
				   	
				   																  		im.getRGB(pixels,0,w,0,0,w,h);
				   																		return pixels;
				   																  		}
				
				/**
				   Writes Global Color Table
				 */
				   private void writeColorTable() throws IOException{
				    out.write(colorTable,0,colorTable.length);
				                int n=(3*256)-colorTable.length;// pad to correct size if necessary
				    for (int i=0;i<n;i++){out.write(0);}
				
				  }					                
				
				/**
						Find out the closest entry in the palette that matches the transparent color
					Nearest is the index of the most similar color.(Least square distance minimized)
				*/
				private int findTransparentIndex(int transparentColor,byte[] colorTable){
						
						if(colorTable==null)
																																				return -1;
						int r=(transparentColor>>16)&0xFF;
						int g=(transparentColor>>8)&0xFF;
						int b=transparentColor&0xFF;
						int minPos=0;
						int dis=256*256*256;
						int len=colorTable.length;
						for(int i=0;i<len;i++){
														int dr=r-(colorTable[i++]&0xFF);
														int dg=g-(colorTable[i++]&0xFF);	
														int db=b-(colorTable[i]&0xFF);
														int d=dr*dr+dg*dg+db*db;
														int index=i/3;
														if (usedEntries[index]&&(d<dis)){
																										dis=d;
																										minPos=index;
																										}
																				}
																				return minPos;
																				}
			 																																																					
				   	
				   /**
				   *Write 16 bit value to output stream
				 * @param value int 16 bit value
				 * @throws IOException
				   */
				
				private void writeShort(int value) throws IOException{
						out.write(value&0xFF);
				  	out.write( (value>>8)&0xFF);
					}
				
				/**
					Write string to output stream 
					*@param s string String to write
					*@throws IOException
				*/
				private void writeString(String s) throws IOException{
								for (int i=0;i<s.length();i++){ out.write((byte)s.charAt(i));}
				}
				
				/**
					Sets the frame size from the first frame, using 320x240 for invalid dimensions.
					The size is only set before or at the first frame.
				*/
				private void setFrameSize(int newWidth,int newHeight){
						if(!started||firstFrame){
								width=newWidth;
  						height=newHeight;
						if (width<1)
												width=320;
						if (height<1)
												height=240;
							sizeSet=true;
						}
						}
				
				/**
				Draws the frame onto a new image of the given size
				* @param newWidth
				* @param newHeight
				*/
				private Image resizeImage(Image im,int newWidth,int newHeight){
									Image scaledImage=Image.createImage(newWidth,newHeight);
									Graphics g=scaledImage.getGraphics();
									g.drawImage(im,0,0,Graphics.TOP|Graphics.LEFT);
								return scaledImage;
  					}
   				
				/*
					Get Image width
				 */
				private int getWidth(Image img){
					return img.getWidth();
				}
				
				  /**
				   Get Image height
				 */
				private int getHeight( Image img){
					return img.getHeight();
				}
						                
}//end of GifEncoder
