/*
 * Broadcasts an intent whose action is the package name plus ".HEARTBEAT" once per second after
 * being scheduled through Timer.scheduleTimer. The first send comes two seconds in, and each
 * successful send stamps lastCompletion for the health check.
 */
package com.torsara.utilities.timer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public class Heartbeat extends TimerTask {

    private final String TAG;

    private static final long INTERVAL = 1;
    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;

    private final Context context;

    public Heartbeat(final Context context, final String component) {
        super(INTERVAL, TIME_UNIT, component + Heartbeat.class.getSimpleName());

        this.context = context;
        TAG = component + Heartbeat.class.getSimpleName();

        Log.i(TAG, "Creating scheduled heartbeat for " + component);
    }

    @Override
    public void run() {
        // Records lastAttempt, which checkHealth reports when the heartbeat falls behind.
        super.run();
        try {
            final String action = context.getPackageName() + ".HEARTBEAT";
            final Intent heartbeatIntent = new Intent(action);

            context.sendBroadcast(heartbeatIntent);

            lastCompletion = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e(TAG, "There was a problem while running heartbeat timer.", e);
        }
    }
}
