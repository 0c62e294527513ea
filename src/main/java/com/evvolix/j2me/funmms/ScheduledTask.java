package com.evvolix.j2me.funmms;

import java.util.TimerTask;

/**
     * A java.util.TimerTask class that advances the splash screen when it runs.
     */          
final class ScheduledTask extends TimerTask {        
    private final SplashForm task;   
    ScheduledTask(SplashForm task) {
        this.task = task;
    }  
    /**
     * Runs on the Timer's thread, not the UI thread.
     */
    public final void run() {
        SplashForm.advance(task);
    }          
}
