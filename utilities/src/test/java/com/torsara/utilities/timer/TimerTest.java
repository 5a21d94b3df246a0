/*
 * These tests run Timer and TimerTask on real threads under Robolectric and use latches to wait
 * for runs rather than fixed sleeps. Tasks are registered with scheduleTimer. startTimers begins
 * health checks that log only unhealthy tasks, and stopTimers cancels each task's executor. A
 * one-shot Runnable given to scheduleNewTimer still runs after stopTimers. A task's health depends
 * on whether it is active and how long ago it last completed.
 */
package com.torsara.utilities.timer;

import android.content.Context;

import com.torsara.utilities.DeviceApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    /** Completes each run and counts it. */
    static class CountingTask extends TimerTask {
        /**
         * Counts three runs. At a 50 ms interval starting at delay 0, that is about 100 ms of
         * work, well inside the 2 second wait.
         */
        final CountDownLatch runs = new CountDownLatch(3);

        CountingTask() {
            super(50, TimeUnit.MILLISECONDS, "Counting");
        }

        @Override
        public void run() {
            super.run();
            // Recording the completion time keeps this task healthy in the health check, unlike
            // the stalled one.
            lastCompletion = System.currentTimeMillis();
            runs.countDown();
        }
    }

    /** Starts and never completes. */
    static class StalledTask extends TimerTask {
        final CountDownLatch started = new CountDownLatch(1);

        StalledTask() {
            super(1, TimeUnit.SECONDS, "Stalled");
        }

        @Override
        public void run() {
            super.run();
            started.countDown();
            try {
                // This simulates a hang: lastCompletion is never refreshed, so once the interval
                // and margin pass the task reports unhealthy.
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                // cancelled by stopTimers
            }
        }
    }

    @Test
    public void scheduledTaskRunsAtItsInterval() throws Exception {
        Timer timer = new Timer("Run");
        CountingTask task = new CountingTask();

        timer.scheduleTimer(task, 0);

        assertTrue(task.runs.await(2, TimeUnit.SECONDS));
        assertTrue(timer.checkHealth());
        timer.stopTimers();
        assertTrue(task.getExecutorThread().isCancelled());
    }

    @Test
    public void healthCheckOfStartedTimersFindsTheStalledTask() throws Exception {
        Timer timer = new Timer("Stall");
        CountingTask running = new CountingTask();
        StalledTask stalled = new StalledTask();
        timer.scheduleTimer(running, 0);
        timer.scheduleTimer(stalled, 0);
        assertTrue(stalled.started.await(2, TimeUnit.SECONDS));

        timer.startTimers();

        // Polls the log until the health check reports failure. Log tags are the timer name
        // "Stall" plus a suffix.
        DeviceApps.await(() -> DeviceApps.logged("StallHealthCheck", ">>>> Stall HEALTHY: false >>>>"));
        assertTrue(DeviceApps.logged("StallTimer", "Timer task StalledTimerTask, interval 1 SECONDS"));
        // Only the stalled task is named in the report. Task names seem to gain a "TimerTask"
        // suffix, as in "StalledTimerTask".
        assertFalse(DeviceApps.logged("StallTimer", "Timer task CountingTimerTask"));
        timer.stopTimers();
    }

    @Test
    public void healthAllowsTheIntervalAndAMargin() {
        TimerTask task = new TimerTask(1, TimeUnit.SECONDS, "Margin");
        // An inactive task counts as healthy whatever its last completion time.
        task.setLastCompletion(0);
        assertTrue(task.checkHealth());

        task.setActive(true);
        // With a 1 second interval, a completion 5000 ms ago is still healthy but 6500 ms ago is
        // not, so the allowed margin lies between these.
        task.setLastCompletion(System.currentTimeMillis() - 5000);
        assertTrue(task.checkHealth());
        task.setLastCompletion(System.currentTimeMillis() - 6500);
        assertFalse(task.checkHealth());
    }

    @Test
    public void oneTimeTimerRunsAlsoAfterStop() throws Exception {
        Timer timer = new Timer("Once");
        CountDownLatch before = new CountDownLatch(1);
        CountDownLatch after = new CountDownLatch(1);

        timer.scheduleNewTimer(before::countDown, 0);
        assertTrue(before.await(2, TimeUnit.SECONDS));
        timer.stopTimers();
        timer.scheduleNewTimer(after::countDown, 0);

        assertTrue(after.await(2, TimeUnit.SECONDS));
    }

    @Test
    public void heartbeatBroadcastsEverySecond() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Timer timer = new Timer("Beat");

        timer.scheduleTimer(new Heartbeat(context, "Beat"), 0);

        // Waits for at least two broadcasts whose action is the package name plus ".HEARTBEAT".
        DeviceApps.await(() -> DeviceApps.broadcasts(context.getPackageName() + ".HEARTBEAT") >= 2);
        timer.stopTimers();
    }
}
