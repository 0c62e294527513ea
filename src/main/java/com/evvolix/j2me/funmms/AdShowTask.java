/*
 * Timer task whose every run builds a fresh AdForm over the app's inbox and makes owner display
 * it.
 */
package com.evvolix.j2me.funmms;

import java.util.TimerTask;

final class AdShowTask extends TimerTask {
	private final FunSMS owner;
	private final FunSMS app;
AdShowTask(final FunSMS owner,final FunSMS app) {
		this.owner = owner;
		this.app = app;
	}
    public final void run() {
      AdForm adfrm =new AdForm(app,app.inbox);
      owner.setDisplayable(adfrm);
    }
}
