/*
 * JUnit tests that drive the app through Harness and run in name order. b_ does not start the app,
 * so it relies on the ad and store left by a_.
 */
package com.evvolix.j2me.funmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** An ad with a one-minute interval and software flag "0". */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdTest {

    @Test
    public void a_theAdComesBackAfterItsInterval() throws Exception {
        Harness.start(Harness.AD.replace("<*c21*c2>", "<*c20*c2>"));
        Harness.waitFor(AdForm.class);
        Harness.waitForCommand("Skip");
        Harness.fire("Skip");
        ChatSession chat = Harness.waitFor(ChatSession.class);
        assertEquals(1, FunSMS.getAdMinutes(Harness.app));
        // After about 58 seconds the chat must still be shown, and the ad must return within a
        // further 6 seconds, which brackets the one-minute interval.
        Harness.pause(58000);
        assertEquals(chat, Harness.current());
        Harness.waitFor(AdForm.class, 6000);
    }

    @Test
    public void b_softwareFlagZeroExpiresTheNextStart() {
        assertNotNull(Harness.app.dbCenter.readAllRecords("disability"));
        Harness.waitForCommand("Skip");
        Harness.fire("Skip");
        Harness.waitFor(ChatSession.class);
        Harness.fire("Exit");
        // The restart reads the stored flag and must open ExpiredVersionForm, which offers only
        // Exit.
        Harness.restart();
        ExpiredVersionForm expired = Harness.waitFor(ExpiredVersionForm.class);
        assertEquals("[Exit]", Harness.labels().toString());
        Harness.fire("Exit");
    }
}
