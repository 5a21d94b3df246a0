/*
 * Runs periodic TimerTasks on one scheduled thread pool and tracks them so their health can be
 * judged together. startTimers registers this Timer with its HealthCheck and schedules it. From
 * then on each sweep calls checkHealth here, which asks every tracked task, the HealthCheck
 * included, whether it finished within its interval plus padding. stopTimers cancels the tasks and
 * drops the pool, after which scheduleNewTimer falls back to a one-off executor.
 */
package com.torsara.utilities.timer;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Timer implements HealthCheckable {

    private final String TAG;
    private final String component;
    /**
     * Not final because stopTimers sets it to null, and scheduleNewTimer checks for that.
     */
    private ScheduledExecutorService scheduleTaskExecutor;
    /**
     * Copy-on-write, so checkHealth and stopTimers can iterate while scheduleTimer adds from
     * another thread without a ConcurrentModificationException.
     */
    private final List<TimerTask> timerTasks;
    private final HealthCheck healthCheck;

    /**
     * For example, a task with a 120-second interval first runs 2 seconds after scheduling, then
     * at 122 and 242 seconds.
     */
    private static final long TIMER_DELAY = 2; // Delay before first execution, in the task's interval unit
    private static final int DEFAULT_THREAD_POOL_SIZE = 5;

    public Timer(final String component) {
        TAG = component + Timer.class.getSimpleName();

        Log.i(TAG, "Creating timer for " + component + " with new health check.");
        this.component = component;
        this.scheduleTaskExecutor = Executors.newScheduledThreadPool(
                DEFAULT_THREAD_POOL_SIZE, new TimerThreadFactory()
        );
        this.timerTasks = new CopyOnWriteArrayList<TimerTask>();
        this.healthCheck = new HealthCheck(component);
    }

    public Timer(final String component, final HealthCheck healthCheck) {
        TAG = component + Timer.class.getSimpleName();

        Log.i(TAG, "Creating timer for " + component + " with health check " + healthCheck);
        this.component = component;
        scheduleTaskExecutor = Executors.newScheduledThreadPool(
                DEFAULT_THREAD_POOL_SIZE, new TimerThreadFactory()
        );
        timerTasks = new CopyOnWriteArrayList<TimerTask>();
        // A null argument falls back to a new HealthCheck for this component, as in the
        // one-argument constructor.
        this.healthCheck = healthCheck == null ? new HealthCheck(component) : healthCheck;
    }

    public Timer(final String component, final HealthCheck healthCheck, final int threadPoolSize) {
        TAG = component + Timer.class.getSimpleName();

        Log.i(TAG, "Creating timer for " + component + " with health check " + healthCheck + " and thread pool size " +
                threadPoolSize);
        this.component = component;
        scheduleTaskExecutor = Executors.newScheduledThreadPool(
                threadPoolSize, new TimerThreadFactory()
        );
        timerTasks = new CopyOnWriteArrayList<TimerTask>();
        this.healthCheck = healthCheck == null ? new HealthCheck(component) : healthCheck;
    }

    public Timer(final String component, final int threadPoolSize) {
        TAG = component + Timer.class.getSimpleName();

        Log.i(TAG, "Creating timer for " + component + " with default health check and thread pool size " +
                threadPoolSize);
        this.component = component;
        scheduleTaskExecutor = Executors.newScheduledThreadPool(
                threadPoolSize, new TimerThreadFactory()
        );
        timerTasks = new CopyOnWriteArrayList<TimerTask>();
        healthCheck = new HealthCheck(component);
    }

    public void startTimers() {
        Log.d(TAG, "Starting timers.");

        if (healthCheck == null) {
            Log.e(TAG, "Could not schedule health check timer, task was null.");
        } else {
            // Registering this Timer makes each health sweep call checkHealth below.
            healthCheck.addHealthCheck(this);
            // it checks itself too, before its first run completes
            healthCheck.setLastCompletion(System.currentTimeMillis());
            scheduleTimer(healthCheck);
        }
    }

    public void scheduleTimer(TimerTask timerTask) {
        Log.d(TAG, "Scheduling timer " + timerTask);

        // TIMER_DELAY is read in the task's own unit, so a task measured in minutes waits two
        // minutes.
        final long delay = TIMER_DELAY;
        final long interval = timerTask.getInterval();
        final TimeUnit intervalUnit = timerTask.getIntervalUnit();

        // A non-positive interval makes scheduleAtFixedRate throw IllegalArgumentException, and
        // the task is then neither marked active nor tracked.
        final Future executorThread = scheduleTaskExecutor.scheduleAtFixedRate(
                timerTask, delay, interval, intervalUnit
        );

        // The future is kept on the task so stopTimers can cancel it. Marking the task active is
        // what makes TimerTask.checkHealth start measuring it.
        timerTask.setExecutorThread(executorThread);
        timerTask.setActive(true);
        timerTasks.add(timerTask);
    }

    /**
     * Same as the form above, but the caller gives the delay, in the task's interval unit.
     */
    public void scheduleTimer(TimerTask timerTask, long delay) {
        Log.d(TAG, "Scheduling timer " + timerTask);

        final long interval = timerTask.getInterval();
        final TimeUnit intervalUnit = timerTask.getIntervalUnit();

        final Future executorThread = scheduleTaskExecutor.scheduleAtFixedRate(
                timerTask, delay, interval, intervalUnit
        );

        timerTask.setExecutorThread(executorThread);
        timerTask.setActive(true);
        timerTasks.add(timerTask);
    }

    public void stopTimers() {
        try {
            Log.w(TAG, "Stopping timers.");

            for (TimerTask timerTask : timerTasks) {
                Log.w(TAG, "Stopping timer " + timerTask);
                // cancel(true) interrupts a run in progress. shutdownNow then drops queued
                // one-time tasks and interrupts the pool threads.
                timerTask.getExecutorThread().cancel(true);
            }
            scheduleTaskExecutor.shutdownNow();
            scheduleTaskExecutor = null;
        } catch (Exception e) {
            // Any exception skips the remaining cancellations and shutdown and is only logged, not
            // rethrown.
            Log.e(TAG, "Encountered an exception while stopping timers.", e);
        }
    }

    public void scheduleNewTimer(Runnable runnable, long delaySeconds) {
        Log.d(TAG, "Scheduling new one-time timer for " + delaySeconds + " seconds from now.");
        // After stopTimers the pool is gone, so a single-thread executor is made just for this
        // runnable.
        if (scheduleTaskExecutor == null) {
            Log.w(TAG, "Scheduled task executor was null while scheduling a one-time timer. Was the timer shut down?");
            ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
            executorService.schedule(runnable, delaySeconds, TimeUnit.SECONDS);
            executorService.shutdown(); // still runs the scheduled task, then ends its thread
        } else {
            scheduleTaskExecutor.schedule(runnable, delaySeconds, TimeUnit.SECONDS);
        }
    }

    @Override
    public boolean checkHealth() {
        boolean healthy = true;
        // One failing task is enough to return false, but the loop continues so every overdue task
        // is logged.
        for (TimerTask timerTask : timerTasks) {
            if (!timerTask.checkHealth()) {
                Log.w(TAG, "Timer task " + timerTask + " failed health check.");
                healthy = false;
            }
        }

        Log.d(TAG, "Timer health: " + healthy);
        return healthy;
    }
}
