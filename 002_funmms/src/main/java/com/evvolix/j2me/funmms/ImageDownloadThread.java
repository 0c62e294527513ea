package com.evvolix.j2me.funmms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.lcdui.Image;

/**
	*
	* Downloads an ad image in a separate thread and scales it to the ad size.
	*
*/

final  class ImageDownloadThread extends Thread {

    private final  AdForm adForm;
    private final  String source;

    ImageDownloadThread(AdForm adForm,String source) {
            this.adForm = adForm;
            this.source = source;
    }

	public final void run() {
		try {

			// All download state lives in the AdForm and is reached through its static accessors.
			AdForm.setContentConnection(adForm, (ContentConnection)Connector.open(source));
			AdForm.setDataStream(adForm, AdForm.getContentConnection(adForm).openDataInputStream());
			AdForm.setResponseBuffer(adForm, new ByteArrayOutputStream());

			int c = 0;
			// Reads one byte at a time until end of stream.
			while ((c = AdForm.getDataStream(adForm).read()) != -1) {
				AdForm.getResponseBuffer(adForm).write(c);
			}

			byte[] responseBody = AdForm.getResponseBuffer(adForm).toByteArray();
			AdForm.getResponseBuffer(adForm).close();
			AdForm.setAdImage(adForm, Image.createImage(responseBody, 0, responseBody.length));
	    } catch (SecurityException se) {
				// Each listed failure leaves the ad image null. The finally block closes the
				// streams whether the download succeeds or fails.
				AdForm.setAdImage(adForm, (Image)null);
		} catch (ConnectionNotFoundException cnfe) {
				AdForm.setAdImage(adForm, (Image)null);
        } catch (IOException ioe) {
				AdForm.setAdImage(adForm, (Image)null);
		} catch (IllegalArgumentException iae) {
				AdForm.setAdImage(adForm, (Image)null);
		} catch (NullPointerException npe) {
				AdForm.setAdImage(adForm, (Image)null);
		} catch (OutOfMemoryError oem) {
				AdForm.setAdImage(adForm, (Image)null);
		} finally {
            // Clean up.
			AdForm.closeStreams(adForm);
		}

		// Only images wider than the ad width are resized, with scaleImage or rescaleImage chosen
		// by isAdReady.
		if(AdForm.getAdImage(adForm) != null) {
			if(AdForm.getAdImage(adForm).getWidth() > AdForm.getAdWidth(adForm)) {
				if(AdForm.isAdReady(adForm))
					AdForm.setAdImage(adForm, AdForm.getApp(adForm).scaleImage(AdForm.getAdImage(adForm), AdForm.getAdWidth(adForm), AdForm.getAdHeight(adForm)));
				else
					AdForm.setAdImage(adForm, AdForm.getApp(adForm).rescaleImage(AdForm.getAdImage(adForm), AdForm.getAdWidth(adForm), AdForm.getAdHeight(adForm)));
			}

			// The downloaded image also becomes the news image.
			AdForm.setNewsImage(adForm, AdForm.getAdImage(adForm));
		}

		// notify the form the image is ready
		AdForm.refreshAdForm(adForm);
	}
}
