/*
 * Jackson deserializer that reads the current token's text and parses it with the yyyy-MM-dd
 * pattern into a Joda DateTime. Because the pattern holds no time, the result falls at midnight in
 * the default time zone.
 */
package com.torsara.utilities.json;

import com.torsara.common.logging.ILog;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JsonDateFromStringDeserializer extends JsonDeserializer<DateTime> {
    @Inject
    public ILog _log;

    @Override
    public DateTime deserialize(JsonParser jsonParser, DeserializationContext _deserializationContext) throws IOException {
        try {
            // IOExceptions raised while reading the token text are printed, logged through the
            // injected _log and rethrown, so Jackson still reports the error.
            String date = jsonParser.getText();
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
            return formatter.parseDateTime(date);

        } catch (IOException e) {
            e.printStackTrace();
            _log.error("JodaTime date deserialization failed.");
            throw e;
        }
    }

}
