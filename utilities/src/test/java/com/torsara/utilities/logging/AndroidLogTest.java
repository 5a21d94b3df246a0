/*
 * Runs AndroidLog under Robolectric and inspects what reached android.util.Log through ShadowLog.
 * One test shows that a sub-log writes under a "parent/child" tag and obeys levels disabled on its
 * parent after the sub-log was made. The other shows that a message whose format does not fit its
 * arguments is logged as an error instead.
 */
package com.torsara.utilities.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.torsara.common.logging.ILog;
import com.torsara.common.logging.LogLevel;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AndroidLogTest {

    @Before
    public void clearLogs() {
        // ShadowLog keeps entries across tests, so clearing it first lets each test index its
        // entries from 0.
        ShadowLog.clear();
    }

    @Test
    public void subLogsShareTheEnabledLevels() {
        AndroidLog log = new AndroidLog("Player");
        ILog sub = log.getSubLog("Sender");
        log.disable(LogLevel.Debug);

        // Debug was disabled on the parent after this sub-log was created, yet this line is
        // dropped, leaving two entries.
        sub.debug("hidden %s", "value");
        sub.info("sent %d messages", 3);
        log.warn("low memory");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        assertEquals(2, logs.size());
        assertEquals("Player/Sender", logs.get(0).tag);
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("[Info] sent 3 messages", logs.get(0).msg);
        // The parent itself logs under the "Main" child tag.
        assertEquals("Player/Main", logs.get(1).tag);
        assertEquals(Log.WARN, logs.get(1).type);
    }

    @Test
    public void formatThatDoesNotFitIsLoggedAsAnError() {
        // %d cannot format a String; getSubLog(this) takes its tag from the test's simple class
        // name.
        new AndroidLog("Player").getSubLog(this).info("count %d", "many");

        ShadowLog.LogItem item = ShadowLog.getLogs().get(0);
        assertEquals("Player/AndroidLogTest", item.tag);
        assertEquals(Log.ERROR, item.type);
        assertTrue(item.msg.startsWith("[Error] Error in log 'count %d'."));
    }
}
