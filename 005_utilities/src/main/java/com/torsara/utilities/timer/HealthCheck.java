/*
 * Runs every registered HealthCheckable on a fixed schedule. A Timer adds itself through
 * addHealthCheck and then schedules this task every 120 seconds. Each run asks every check in turn
 * and logs one combined verdict. It also stamps lastCompletion, so this task passes its own
 * TimerTask check.
 */
package com.torsara.utilities.timer;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class HealthCheck extends TimerTask {

    private final String TAG;

    private final String component;
    private final Collection<HealthCheckable> healthChecks = new ArrayList<>(1);

    private static final long INTERVAL = 120; // 2 minutes
    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;

    public HealthCheck(final String component) {
        super(INTERVAL, TIME_UNIT, component);
        TAG = component + HealthCheck.class.getSimpleName();

        Log.d(TAG, "Creating health check for " + component);
        this.component = component;
    }

    public void addHealthCheck(HealthCheckable healthCheck) {
        healthChecks.add(healthCheck);
    }

    @Override
    public void run() {
        Log.d(TAG, ">>>> " + component + " HEALTH CHECK >>>>");

        boolean healthy = true;
        // Every check is called even after one fails, so each one gets to log its own failure.
        for (HealthCheckable healthCheck : healthChecks) {
            if (!healthCheck.checkHealth()) {
                healthy = false;
            }
        }

        Log.i(TAG, ">>>> " + component + " HEALTHY: " + healthy + " >>>>");
        if (!healthy) {
            Log.w(TAG, component + " failed health check.");
        }

        // This is set even when unhealthy, because it records that the sweep ran, which is what
        // TimerTask.checkHealth measures.
        lastCompletion = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "Health checks for " + component + " (" + healthChecks.size() + "): " + healthChecks;

    }
}
