/*
 * Round-trips Joda DateTime values through Jackson, with each custom serializer or deserializer
 * registered alone on a fresh ObjectMapper. The string forms use month/day/year, while the WCF
 * forms wrap epoch milliseconds in "/Date(...)/". The tests pin down which parts of the text each
 * reader keeps and which it drops.
 */
package com.torsara.utilities.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class JsonDatesTest {

    /**
     * Built without a zone, so it takes the JVM default zone; the string round trip is compared in
     * that same zone.
     */
    private static final DateTime CHRISTMAS = new DateTime(2014, 12, 25, 18, 30, 5);

    /**
     * A new mapper on each call keeps one test's module from leaking into another.
     */
    private static String write(JsonSerializer<DateTime> serializer, DateTime value) throws Exception {
        return new ObjectMapper().registerModule(new SimpleModule().addSerializer(DateTime.class, serializer))
                .writeValueAsString(value);
    }

    private static DateTime read(JsonDeserializer<DateTime> deserializer, String json) throws Exception {
        return new ObjectMapper().registerModule(new SimpleModule().addDeserializer(DateTime.class, deserializer))
                .readValue(json, DateTime.class);
    }

    @Test
    public void stringDatesGoBothWays() throws Exception {
        // The date serializer drops the time of day; the date-time serializer keeps it to the
        // second.
        assertEquals("\"12/25/2014\"", write(new JsonDateToStringSerializer(), CHRISTMAS));
        assertEquals("\"12/25/2014 18:30:05\"", write(new JsonDateTimeToStringSerializer(), CHRISTMAS));

        // The date reader expects ISO year-month-day, not the format the date writer emits, and
        // yields midnight of that day.
        assertEquals(new DateTime(2014, 12, 25, 0, 0), read(new JsonDateFromStringDeserializer(), "\"2014-12-25\""));
        assertEquals(CHRISTMAS, read(new JsonDateTimeFromStringDeserializer(), "\"12/25/2014 18:30:05\""));
    }

    @Test
    public void wcfDatesCarryMillisAndIgnoreTheOffset() throws Exception {
        // Pinned to UTC, 1400000000000 ms is written back as that same number.
        assertEquals("\"/Date(1400000000000)/\"",
                write(new JsonDateToWCFStringSerializer(), new DateTime(1400000000000L, DateTimeZone.UTC)));

        JsonDateFromWCFStringDeserializer wcf = new JsonDateFromWCFStringDeserializer();
        // The +0200 offset is discarded rather than applied, so the instant does not change.
        assertEquals(1400000000000L, read(wcf, "\"/Date(1400000000000+0200)/\"").getMillis());
        assertEquals(1400000000000L, read(wcf, "\"/Date(1400000000000)/\"").getMillis());
        assertThrows(JsonMappingException.class, () -> read(wcf, "\"yesterday\""));
    }

    @Test
    public void wcfDatesCutANegativeOffsetButKeepANegativeTime() throws Exception {
        JsonDateFromWCFStringDeserializer wcf = new JsonDateFromWCFStringDeserializer();
        // A trailing -0500 is cut off just like a positive offset, while the leading minus in
        // -1000 is kept, giving one second before the epoch.
        assertEquals(1718200000123L, read(wcf, "\"/Date(1718200000123-0500)/\"").getMillis());
        assertEquals(-1000L, read(wcf, "\"/Date(-1000)/\"").getMillis());
    }
}
