/*
 * Gson deserializer that parses a JSON string primitive in ISO-8601 date-time form into a
 * LocalDateTime. An element that is not a primitive, or text the formatter rejects, makes it throw
 * rather than return null.
 */
package obnodor.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class LocalDateTimeAdapter implements JsonDeserializer<LocalDateTime> {

	@Override
	public LocalDateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context)
			throws JsonParseException {

		return LocalDateTime.parse(json.getAsJsonPrimitive().getAsString(), DateTimeFormatter.ISO_DATE_TIME);

	}

}
