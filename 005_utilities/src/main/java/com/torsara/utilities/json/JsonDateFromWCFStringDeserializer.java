/*
 * Jackson deserializer that turns a WCF-style JSON date string such as
 * "/Date(1500000000000+0200)/" into a Joda DateTime, built from the millisecond count inside the
 * parentheses. Any parse failure is rethrown as a JsonMappingException.
 */
package com.torsara.utilities.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

import org.joda.time.DateTime;

public class JsonDateFromWCFStringDeserializer extends JsonDeserializer<DateTime> {
    @Override
    public DateTime deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        try {
            String date = jsonParser.getText();

            int idx1 = date.indexOf('(');
            int idx2 = date.indexOf(')');

            String s = date.substring(idx1 + 1, idx2);

            int index = s.indexOf('+');
            // Searching for '-' from index 1 skips a leading minus sign, so "-86400000-0500" is
            // cut at index 9 to "-86400000", a pre-epoch instant.
            if (index == -1)
                index = s.indexOf('-', 1);
            if (index != -1)
                s = s.substring(0, index);

            // The offset suffix is dropped, not applied: the millis alone fix the instant, and the
            // DateTime uses the default time zone.
            return new DateTime(Long.parseLong(s));
        } catch (Exception exception) {
            throw JsonMappingException.from(jsonParser, "Not a WCF date.", exception);
        }
    }
}
