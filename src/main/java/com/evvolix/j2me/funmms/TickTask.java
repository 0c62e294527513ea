package com.evvolix.j2me.funmms;

import java.util.TimerTask;

/**
 * Periodically decrements the ad minute counter of FunSMS while it is positive.
 */
final class TickTask extends TimerTask {
        private final FunSMS funSms;

        TickTask(FunSMS funSms) {
            this.funSms = funSms;
        }

        public final void run() {

            // The decrement only runs while the count is positive, so a count of zero is left
            // alone.
            if (FunSMS.getAdMinutes(funSms) > 0) {
                FunSMS.decrementAdMinutes(funSms);
            }
        }
    }
