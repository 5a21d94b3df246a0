/*
 * Turns a past DateTime into a short relative label such as "Just now", "3 mins ago" or "This
 * morning". Thresholds are in milliseconds. Any exception, including the invalid Interval caused
 * by a future time, returns the default "A while ago".
 */
package com.torsara.player.hosting.view.util;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;

public class TimeStamp {
    private static final long MAX_HOURS = 5 * 60 * 60 * 1000;
    private static final long MAX_MINUTES = 60 * 60 * 1000;
    private static final long MAX_SECONDS = 60 * 1000;
    private static final int NOON = 12;
    private static final int MIDNIGHT = 24;

    public static String getTimeAgo(DateTime time) {
        String timeAgo = "A while ago";
        try {
            if (time == null) {
                return timeAgo;
            }

            Interval interval = new Interval(time, new DateTime());
            Period period = interval.toPeriod();
            long millis = interval.toDurationMillis();
            // Older than five hours: only times on today's date get a morning or afternoon label,
            // and earlier days keep the default.
            if (millis > MAX_HOURS) {
                if (time.toLocalDate().equals(DateTime.now().toLocalDate())) {
                    if (time.getHourOfDay() < NOON) {
                        timeAgo = "This morning";
                    } else if (time.getHourOfDay() >= NOON && time.getHourOfDay() < MIDNIGHT) {
                        timeAgo = "This afternoon";
                    }
                }
            } else if (millis <= MAX_HOURS && millis > MAX_MINUTES) {
                // Example: 90 minutes gives millis 5,400,000, which is above one hour, and period
                // hours 1, so the label is "1 hour ago".
                timeAgo = period.getHours() + " " + pluralify("hour", period.getHours()) + " ago";
            } else if (millis <= MAX_MINUTES && millis > MAX_SECONDS) {
                timeAgo = period.getMinutes() + " " + pluralify("min", period.getMinutes()) + " ago";
            } else if (millis <= MAX_SECONDS) {
                timeAgo = "Just now";
            }
        } catch (Exception e) {
            return timeAgo;
        }

        return timeAgo;

    }

    private static String pluralify(String word, int num) {
        // Only counts above one get an "s", so a count of 1 keeps "hour".
        if (num > 1) {
            word += 's';
        }
        return word;
    }
}
