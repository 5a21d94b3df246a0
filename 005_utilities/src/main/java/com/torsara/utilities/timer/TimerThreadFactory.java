/*
 * Gives each thread it creates for a Timer pool the fixed prefix plus "-N", with N counting up
 * from 0.
 */
package com.torsara.utilities.timer;

import java.util.concurrent.ThreadFactory;

public class TimerThreadFactory implements ThreadFactory {

    private int counter = 0;
    private static final String prefix = "Torsara-Timer";

    @Override
    public Thread newThread(Runnable r) {
        // Counting is per factory, and each Timer makes its own, so names repeat across Timers.
        Thread newThread = new Thread(r, prefix + "-" + counter);
        counter++;

        return newThread;
    }
}
