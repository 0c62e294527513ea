package com.evvolix.j2me.funmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartShowsSplashThenAdThenChat() throws Exception {
        Harness.start(Harness.AD);
        Harness.waitFor(SplashForm.class, 2000);
        AdForm ad = Harness.waitFor(AdForm.class, 10000);
        Harness.waitForCommand("Skip");
        System.out.println(Harness.labels());
        Harness.fire("Skip");
        ChatSession chat = Harness.waitFor(ChatSession.class);
        System.out.println(Harness.labels());
    }
}
