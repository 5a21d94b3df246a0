/*
 * Jackson serializer that writes a Joda DateTime as a WCF-style string of its epoch milliseconds
 * with no offset, so epoch zero becomes "/Date(0)/", which the matching deserializer reads back.
 */
package com.torsara.utilities.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import org.joda.time.DateTime;

import java.io.IOException;

public class JsonDateToWCFStringSerializer extends JsonSerializer<DateTime> {
    @Override
    public void serialize(DateTime dateTime, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        try {
            String dateString = String.format("/Date(%s)/", dateTime.getMillis());
            jsonGenerator.writeString(dateString);
        } catch (Exception exception) {
            // The failure is printed and then rethrown unchanged to Jackson.
            exception.printStackTrace();
            throw exception;
        }
    }
}
