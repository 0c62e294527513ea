/*
 * Runs on its own thread to fetch the bytes at source, decode them as an Image and hand the result
 * to the AdForm, which holds the connection, stream and buffer. Any listed failure leaves the ad
 * image null, and the form's streams are closed either way. A successful image wider than the ad
 * width is scaled, copied to the news image, and then the form is refreshed.
 */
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

			// All download state lives in the AdForm and is reached through its accessors.
			adForm.setContentConnection((ContentConnection)Connector.open(source));
			adForm.setDataStream(adForm.getContentConnection().openDataInputStream());
			adForm.setResponseBuffer(new ByteArrayOutputStream());

			int c = 0;
			while ((c = adForm.getDataStream().read()) != -1) {
				adForm.getResponseBuffer().write(c);
			}

			byte[] responseBody = adForm.getResponseBuffer().toByteArray();
			adForm.getResponseBuffer().close();
			// Reading byte by byte until -1 means the whole response is kept in memory before
			// decoding.
			adForm.setAdImage(Image.createImage(responseBody, 0, responseBody.length));
	    } catch (SecurityException se) {
				adForm.setAdImage(null);
		} catch (ConnectionNotFoundException cnfe) {
				adForm.setAdImage(null);
        } catch (IOException ioe) {
				adForm.setAdImage(null);
		} catch (IllegalArgumentException iae) {
				adForm.setAdImage(null);
		} catch (NullPointerException npe) {
				adForm.setAdImage(null);
		} catch (OutOfMemoryError oem) {
				adForm.setAdImage(null);
		} finally {
            // Clean up.
			adForm.closeStreams();
		}

		// Only a decoded image is scaled, but the refresh below runs after failures too.
		if(adForm.getAdImage() != null) {
			if(adForm.getAdImage().getWidth() > adForm.getAdWidth()) {
				// isAdReady chooses between the app's scaleImage and rescaleImage, both given the
				// ad's width and height.
				if(adForm.isAdReady())
					adForm.setAdImage(adForm.getApp().scaleImage(adForm.getAdImage(), adForm.getAdWidth(), adForm.getAdHeight()));
				else
					adForm.setAdImage(adForm.getApp().rescaleImage(adForm.getAdImage(), adForm.getAdWidth(), adForm.getAdHeight()));
			}

			adForm.setNewsImage(adForm.getAdImage());
		}

		// notify the form the image is ready
		adForm.refreshAdForm();
	}
}
