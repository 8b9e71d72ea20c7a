/*
 * Builds one shared Gson instance when the class loads. Dates are written as "yyyy-MM-dd HH:mm:ss"
 * and Story enum values as their ordinal numbers. The nested adapters convert between JSON strings
 * or numbers and Date or enum values. Their constructors are private, so only code inside AppGson
 * can create them.
 */
package org.valrito.noorreader.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.valrito.nbk.domain.Story;

public final class AppGson {

	public static final Gson gson;

	static {
		GsonBuilder builder = new GsonBuilder();
		builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
		builder.registerTypeAdapter(java.util.Date.class, new DateTypeAdapter());
		builder.registerTypeAdapter(Story.class, new OrdinalEnumTypeAdapter<Story>());
		gson = builder.create();
	}

	public static class DateTypeAdapter implements JsonDeserializer<java.util.Date>,
			JsonSerializer<java.util.Date> {

		private DateTypeAdapter() {
		}

		@Override
		public java.util.Date deserialize(JsonElement inputObject, Type type, JsonDeserializationContext context) {
			// A new SimpleDateFormat is made for each call, so no formatter is shared between
			// threads; Locale.US keeps the digits and symbols fixed whatever the device locale.
			java.util.Date d = null;
			try {
				d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(inputObject
						.getAsString());
			} catch (final ParseException e1) {
				// The second pattern accepts milliseconds, e.g. "2021-03-04 05:06:07.250". If both
				// patterns fail, null is returned.
				try {
					d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
							.parse(inputObject.getAsString());
				} catch (final ParseException e) {
					e.printStackTrace();
					d = null;
				}
			}
			return d;
		}

		@Override
		public JsonElement serialize(java.util.Date value, Type type, JsonSerializationContext context) {
			// Milliseconds are dropped on output, so a date read with ".250" is written back as
			// "2021-03-04 05:06:07".
			String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
					.format(value);
			return new JsonPrimitive(s);
		}
	}

	/**
	 * Reads enum names in any case and writes them with Enum.name().
	 */
	public static class NoneCaseSensitiveEnumAdapter<E extends Enum<E>> implements
			JsonDeserializer<E>, JsonSerializer<E> {

		private NoneCaseSensitiveEnumAdapter() {
		}

		@Override
		public E deserialize(JsonElement inputObject, Type type, JsonDeserializationContext context) {
			// "Draft" is tried as given, then as "draft", then as "DRAFT".
			final String name = inputObject.getAsString();
			@SuppressWarnings("unchecked") final Class<E> c = (Class<E>) TypeToken.get(type).getRawType();
			E e = valueOfOrNull(c, name);
			if (e == null)
				e = valueOfOrNull(c, name.toLowerCase());
			// This last attempt calls Enum.valueOf directly, so a name matching in none of the
			// three forms throws IllegalArgumentException.
			if (e == null)
				e = Enum.valueOf(c, name.toUpperCase());
			return e;
		}

		// Enum.valueOf throws instead of returning null for unknown names.
		private static <E extends Enum<E>> E valueOfOrNull(Class<E> c, String name) {
			try {
				return Enum.valueOf(c, name);
			} catch (IllegalArgumentException ex) {
				return null;
			}
		}

		@Override
		public JsonElement serialize(E value, Type type, JsonSerializationContext context) {
			return new JsonPrimitive(value.name());
		}
	}

	/**
	 * Stores an enum as its position in declaration order, so reordering or inserting constants
	 * changes what stored numbers mean.
	 */
	public static class OrdinalEnumTypeAdapter<E extends Enum<E>> implements JsonDeserializer<E>,
			JsonSerializer<E> {

		private OrdinalEnumTypeAdapter() {
		}

		@Override
		public E deserialize(JsonElement inputObject, Type type, JsonDeserializationContext context) {

			@SuppressWarnings("unchecked") final Class<E> enumClass = (Class<E>) TypeToken
					.get(type).getRawType();
			// The number indexes getEnumConstants(), so 2 gives the third constant. A number out
			// of range throws ArrayIndexOutOfBoundsException.
			return enumClass.getEnumConstants()[inputObject.getAsInt()];
		}

		@Override
		public JsonElement serialize(E value, Type type, JsonSerializationContext context) {
			return new JsonPrimitive(value.ordinal());
		}
	}
}
