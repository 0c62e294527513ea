/*
 * Saves and loads images in RMS, one private record store per name. Each record holds the width
 * and height, then one ARGB int per pixel in row order. Load reads record 1 and rebuilds the image
 * with alpha. Save appends a record, so a name must be deleted before it is saved again for the
 * new image to land in record 1. Every failure returns null or false instead of throwing.
 */
package com.evvolix.j2me.funmms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ImageStore {

    public static Image loadImage(String name) {

        Image resourceImage = null;
        RecordStore store = null;

        try {
            // false means do not create, so a name with no saved image ends here with null. A name
            // outside RMS's allowed length raises IllegalArgumentException.
            store = RecordStore.openRecordStore(name, false,
                    RecordStore.AUTHMODE_PRIVATE, false);
        } catch (RecordStoreException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }

        try {
            byte[] img = store.getRecord(1);
            ByteArrayInputStream inBuf = new ByteArrayInputStream(img);
            DataInputStream inDat = new DataInputStream(inBuf);
            int width = inDat.readInt();
            int height = inDat.readInt();
            // Pixel ints follow the two header ints; a 60x60 image reads 2 + 3600 ints, 14408
            // bytes.
            int[] rawIcon = new int[width * height];

            for (int i = 0; i < width * height; i++) {

                rawIcon[i] = inDat.readInt();
                inDat.close();
            }

            // true keeps the stored alpha channel.
            resourceImage = Image.createRGBImage(rawIcon, width, height, true);

        } catch (IOException e) {
            return null;
        } catch (RecordStoreException e) {
            return null;
        } finally {
            // The store is closed on every path after it was opened.
            close(store);
        }
        return resourceImage;
    }

    public static boolean saveImage(String name, Image image) {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(name, true,
                    RecordStore.AUTHMODE_PRIVATE, false);// create if missing.
        } catch (RecordStoreException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] rawData = new int[image.getWidth() * image.getHeight()];

        try {
            // Scan length equals width, so rows are packed back to back in rawData.
            image.getRGB(rawData, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            close(store);
            return false;
        }

        try {
            ByteArrayOutputStream outBuff = new ByteArrayOutputStream();
            DataOutputStream outDat = new DataOutputStream(outBuff);
            outDat.writeInt(width);
            outDat.writeInt(height);

            for (int i = 0; i < rawData.length; i++) {
                outDat.writeInt(rawData[i]);
            }

            // Store the new image in the record store
            store.addRecord(outBuff.toByteArray(), 0, outBuff.toByteArray().length);

        } catch (IOException e) {
            return false;
        } catch (RecordStoreException e) {
            return false;
        } finally {
            close(store);
        }
        return true;
    }

    private static void close(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    public static boolean deleteImage(String name) {
        try {
            // A name with no store raises RecordStoreNotFoundException, a RecordStoreException, so
            // this returns false.
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
            return false;
        }

        return true;
    }
}
