/*
 * Jackson serializer that writes a Joda DateTime as a JSON string in MM/dd/yyyy HH:mm:ss form, the
 * layout JsonDateTimeFromStringDeserializer reads back. Write errors are logged as warnings with
 * the value and then rethrown.
 */
package com.torsara.utilities.json;

import com.torsara.common.logging.ILog;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JsonDateTimeToStringSerializer extends JsonSerializer<DateTime> {
    @Inject
    public ILog _log;

    @Override
    public void serialize(DateTime dateTime, JsonGenerator jsonGenerator, SerializerProvider _serializerProvider) throws IOException {
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
            // Printing drops milliseconds and the offset, so reading the text back keeps only
            // whole seconds.
            String dateString = fmt.print(dateTime);
            jsonGenerator.writeString(dateString);
        } catch (JsonGenerationException e) {
            _log.warn("There was a JsonGenerationException error while serializing the date: " + dateTime);
            throw e;
        } catch (IOException e) {
            _log.warn("There was an IOException error while serializing the date: " + dateTime);
            throw e;
        }
    }

}
