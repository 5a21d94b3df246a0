/*
 * Base for periodic jobs whose health is judged by how long ago they last finished. Subclasses
 * override run, set lastCompletion when a run succeeds, and may call super.run to record
 * lastAttempt. Timer sets the future and the active flag when it schedules the task. checkHealth
 * compares the time since lastCompletion with the interval plus five seconds of padding.
 */
package com.torsara.utilities.timer;

import android.util.Log;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class TimerTask implements HealthCheckable, Runnable {

    private final String TAG;

    protected Future executorThread;
    protected long interval;
    protected TimeUnit intervalUnit;
    protected long lastCompletion;
    protected long lastAttempt;
    /**
     * False until Timer.scheduleTimer sets it, and an inactive task always passes checkHealth.
     */
    protected boolean active;

    // Milliseconds of tolerance beyond the interval before the timer is considered unhealthy
    private static final long TIMER_PADDING = 5000;

    public TimerTask(final long interval, final TimeUnit intervalUnit, final String component) {
        this.interval = interval;
        this.intervalUnit = intervalUnit;

        TAG = component + TimerTask.class.getSimpleName();
    }

    @Override
    public void run() {
        lastAttempt = System.currentTimeMillis();
    }

    @Override
    public boolean checkHealth() {
        if (active) {
            long now = System.currentTimeMillis();
            // For example, a 1-second interval allows under 6000 ms since the last completion, and
            // 6000 or more is unhealthy. A task that never completed has lastCompletion 0, so it
            // fails at once.
            boolean healthy = (now - lastCompletion) < (intervalUnit.toMillis(interval) + TIMER_PADDING);
            if (!healthy) {
                // Reported in whole seconds, rounded down.
                long timeAgo = (System.currentTimeMillis() - lastAttempt) / 1000;

                Log.w(TAG, "Timer " + this.getClass().getSimpleName() + " is not healthy, last attempt: " + timeAgo + " seconds ago.");
                Log.d(TAG, "Time since last completion: " + (now - lastCompletion) +
                        " is greater than than tolerance: " + (intervalUnit.toMillis(interval) + TIMER_PADDING));
                return false;
            }

            Log.d(TAG, "Timer " + this.getClass().getSimpleName() + ": healthy");
        }

        return true;
    }

    @Override
    public String toString() {
        // Timer logs tasks through this string when scheduling, stopping and reporting failures.
        return TAG + ", interval " + interval + ' ' + intervalUnit + ", last completion " + lastCompletion;
    }

    public Future getExecutorThread() {
        return executorThread;
    }

    public void setExecutorThread(Future executorThread) {
        this.executorThread = executorThread;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public TimeUnit getIntervalUnit() {
        return intervalUnit;
    }

    public void setIntervalUnit(TimeUnit intervalUnit) {
        this.intervalUnit = intervalUnit;
    }

    public long getLastCompletion() {
        return lastCompletion;
    }

    public void setLastCompletion(long lastCompletion) {
        this.lastCompletion = lastCompletion;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
