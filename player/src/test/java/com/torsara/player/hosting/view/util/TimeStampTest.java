/*
 * Checks the wording of TimeStamp.getTimeAgo: under a minute is Just now, then minutes, then
 * hours, and null gives A while ago.
 */
package com.torsara.player.hosting.view.util;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.junit.Test;

public class TimeStampTest {

    @Test
    public void tellsHowLongAgo() {
        DateTime now = DateTime.now();
        assertEquals("Just now", TimeStamp.getTimeAgo(now.minusSeconds(30)));
        // 90 seconds reads as 1 min, in the singular; 5 min 10 s and 2 h 1 min drop the remainder.
        assertEquals("1 min ago", TimeStamp.getTimeAgo(now.minusSeconds(90)));
        assertEquals("5 mins ago", TimeStamp.getTimeAgo(now.minusMinutes(5).minusSeconds(10)));
        assertEquals("2 hours ago", TimeStamp.getTimeAgo(now.minusHours(2).minusMinutes(1)));
        assertEquals("A while ago", TimeStamp.getTimeAgo(null));
    }
}
