/*
 * Compresses 8-bit indexed pixels with variable-width LZW in the GIF image-data format. encode
 * writes the minimum code size byte and a clear code, then one code per longest known pixel
 * string. A hash table maps each (prefix code, next pixel) pair to its assigned code. writeCode
 * packs codes into a bit buffer, least significant bit first, widening the code size as codes run
 * out, and addByte gathers the bytes into length-prefixed packets. When 4096 codes are in use, the
 * table is cleared and the width restarts.
 */
package com.evvolix.j2me.funmms;

import java.io.IOException;
import java.io.OutputStream;

final class LzwEncoder
{

  private int imageWidth;
  private int imageHeight;
  private byte[] pixels;
  private int initCodeSize;
  private int remaining;
  private int pixelIndex;
  /**
   * Codes never grow wider than 12 bits.
   */
  private int maxBits = 12;                
  private int maxCode;                     
  private int codeSize;                    
  private int maxTableSize = 4096;         

  private boolean clearPending = false;

  /**
   * Holds the combined key per slot, or -1 when the slot is empty; hashCodes holds the assigned
   * code in the same slot.
   */
  private int hashKeys[] = new int[HSIZE];

  private static final int HSIZE =  5003; // table size (prime number)

  private int hashCodes[] = new int[HSIZE];

  private int hashSize = HSIZE;  

  private int freeEntry = 0;  
  
  private int eofCode;

  private int clearCode;

  private int minCodeSize;

  private int bitBuffer = 0;          
  private int bitCount = 0;         

  private int[] bitMasks =
  {
    0x0000, 0x0001, 0x0003, 0x0007, 0x000F,
    0x001F, 0x003F, 0x007F, 0x00FF,
    0x01FF, 0x03FF, 0x07FF, 0x0FFF,
    0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF
  };

  private byte[] packetBuffer  = new byte[256];

  private int packetLength;


  
  LzwEncoder(int imageWidth, int imageHeight, byte[] pixels, int colorDepth)
  {
    this.imageWidth = imageWidth;
    this.imageHeight = imageHeight;
    this.pixels = pixels;
    // The minimum code size is at least 2, so a depth of 1 still uses 2.
    this.initCodeSize = Math.max(2, colorDepth);
  }

 
  private void addByte(byte byteValue, OutputStream outputStream)
    throws IOException
  {
    packetBuffer[packetLength++] = byteValue;

    // Flushing at 254 keeps every packet below 255 bytes, so its length fits in the single prefix
    // byte.
    if (packetLength >= 254)
    {
      flushPacket(outputStream);
    }
  }

 
  private void clearTable(int hsize)
  {
    for (int i = 0; i < hsize; ++i)
    {
      hashKeys[i] = -1;
    }
  }

 
  final void encode(OutputStream outputStream)
    throws IOException
  {
    // The first byte of the image data is the initial code size.
    outputStream.write(initCodeSize);         

    remaining = imageWidth * imageHeight;       
    pixelIndex = 0;                            

    minCodeSize = initCodeSize + 1;

    clearPending = false;
    codeSize = minCodeSize;
    maxCode = (1 << codeSize) - 1;
    // E.g. depth 8 gives minCodeSize 9, clearCode 256, eofCode 257, first free code 258 and
    // maxCode 511.
    clearCode = 1 << (minCodeSize - 1);
    eofCode = clearCode + 1;
    freeEntry = clearCode + 2;

    packetLength = 0;

    int cp = this.nextPixel();
    int c;
    int fcode;
    int disp;
    int hsize = hashSize;
    int hshift = 0;
    // For hsize 5003 the loop runs four times (5003 to 80048), so hshift is 4 and the slot index
    // (c<<4)^cp stays below 4096.
    for (fcode = hsize; fcode < 65536; fcode *= 2)
    {
      ++hshift;
    }
    hshift = 8 - hshift;         
    clearTable(hsize);
    writeCode(clearCode, outputStream);
    while ((c = nextPixel()) != -1)
    {
      // The pixel sits above bit 12 and the prefix below it, so each pair gives a distinct key
      // while the prefix is under 4096.
      fcode = (c << maxBits) + cp;
      int i = (c << hshift) ^ cp;    
      // The string is already known, so it is extended with the next pixel.
      if (hashKeys[i] == fcode)
      {
        cp = hashCodes[i];
        continue;
      }
      if (hashKeys[i] >= 0)
      {
        // secondary probe after a hash collision
        disp = hsize - i;
        // The probe steps backwards by hsize-i and wraps around; slot 0 steps by 1.
        if (i == 0)
        {
          disp = 1;
        }
        do
        {
          if ((i -= disp) < 0)
          {
            i += hsize;
          }
          if (hashKeys[i] == fcode)
          {
            cp = hashCodes[i];
            break;
          }
        }
        while (hashKeys[i] >= 0);
        // If the probe found the key, cp has already been set to the stored code.
        if (true && hashKeys[i] == fcode)
        {
          continue;
        }
      }
      // The key is not in the table: emit the current prefix, start a new string at c, and store
      // the pair in empty slot i if codes remain.
      writeCode(cp, outputStream);
      cp = c;
      if (freeEntry < maxTableSize)
      {
        hashCodes[i] = freeEntry++;          
        hashKeys[i] = fcode;
      }
      else
      {
        // Codes restart at clearCode+2, and clearPending makes writeCode reset the width after it
        // emits the clear code.
        clearTable(hsize);
        freeEntry = clearCode + 2;
        clearPending = true;
        writeCode(clearCode, outputStream); // clear hash table
      }
    }
    // Emits the final string and then the end code, which flushes everything.
    writeCode(cp, outputStream);
    writeCode(eofCode, outputStream);

    // write out encoding length zero
    outputStream.write(0);

  }

 
  private void flushPacket(OutputStream outputStream)
    throws IOException
  {
    if (packetLength > 0)
    {
      outputStream.write(packetLength);

      outputStream.write(packetBuffer, 0, packetLength);
      packetLength = 0;

    }
  }

 
  /**
   * Returns -1 once width*height pixels have been read, and masks each byte to 0..255.
   */
  private int  nextPixel()
  {
    if (remaining == 0)
    {
      return -1;
    }

    --remaining;

    byte pix = pixels[pixelIndex++];
    return pix & 0xff;
  }

 
  private void  writeCode(int code, OutputStream outputStream)
    throws IOException
  {

    // Keeps only the bitCount pending bits before the new code is ORed above them.
    bitBuffer &= bitMasks[bitCount];

    if (bitCount > 0)
    {
      bitBuffer |= (code << bitCount);
    }
    else
    {
      bitBuffer = code;
    }
    bitCount += codeSize;

    while (bitCount >= 8)
    {
      addByte((byte)(bitBuffer & 0xff), outputStream);
      bitBuffer >>= 8;
      bitCount -= 8;
    }

    // Widens once the next code no longer fits, e.g. at 9 bits width becomes 10 when freeEntry
    // passes 511. At 12 bits maxCode is 4096, which freeEntry never exceeds.
    if (freeEntry > maxCode || clearPending)
    {
      if (clearPending)
      {
        maxCode = (1 << (codeSize = minCodeSize)) - 1;
        clearPending = false;
      }
      else
      {
        ++codeSize;
        if (codeSize == maxBits)
        {
          maxCode = maxTableSize;
        }
        else
        {
          maxCode = (1 << codeSize) - 1;
        }
      }
    }

    // At the end code the partial last byte and the final packet are written out.
    if (code == eofCode)
    {

      while (bitCount > 0)
      {
        addByte((byte)(bitBuffer & 0xff), outputStream);
        bitBuffer >>= 8;
        bitCount -= 8;
      }

      flushPacket(outputStream);
    }
  }

}
