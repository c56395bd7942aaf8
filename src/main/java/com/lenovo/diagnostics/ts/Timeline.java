package com.lenovo.diagnostics.ts;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A small internal class used by the decoder to keep it's events on time.
 */
public class Timeline {

    private Timer currentTimer = new Timer();

    private long lastTS;

    public void start() {
        lastTS = System.nanoTime();
    }

    private final long nanosToMillis(long nanos) { return nanos / 1000000L; }

    private final long millisToNano(long millis) { return millis * 1000000L; }

    public void callIn(final long offset, final long duration, final Runnable runnable) {
        //calculate offset given timeline
        long offs = Math.max(0,  nanosToMillis(millisToNano(offset) - (System.nanoTime()-lastTS)));
        //start a timer with the offset
        currentTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runnable.run();
            }
        }, offs);
        //move the timeline forward by the offset and the duration, whatever the delay was
        lastTS += millisToNano(offset+duration);
    }

}
