package org.valrito.noorreader.app;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.valrito.nbk.domain.Story;

import unnamed.GsonConfigBuilder;
import unnamed.JsonInputValue;
import unnamed.JsonOutputValue;
import unnamed.JsonReadAdapter;
import unnamed.JsonWriteAdapter;
import unnamed.TypeHelper;

public final class AppGson {

	public static final Gson gson;

	static {
		GsonConfigBuilder builder = new GsonConfigBuilder();
		builder.datePattern = "yyyy-MM-dd HH:mm:ss";
		builder.registerAdapter(new DateTypeAdapter(), java.util.Date.class);
		builder.registerAdapter(new OrdinalEnumTypeAdapter<Story>(), Story.class);
		gson = builder.build();
	}

	public static class DateTypeAdapter implements JsonReadAdapter<java.util.Date>,
			JsonWriteAdapter<java.util.Date> {

		private DateTypeAdapter() {
		}

		@Override
		public java.util.Date read(JsonInputValue inputObject, Type type) {
			java.util.Date d = null;
			try {
				d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(inputObject
						.getAsString());
			} catch (final ParseException e1) {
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
		public JsonOutputValue write(java.util.Date value) {
			String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
					.format((java.util.Date) value);
			return new JsonOutputValue(s);
		}
	}

	public static class NoneCaseSensitiveEnumAdapter<E extends Enum<E>> implements
			JsonReadAdapter<E>, JsonWriteAdapter<E> {

		private NoneCaseSensitiveEnumAdapter() {
		}

		@Override
		public E read(JsonInputValue inputObject, Type type) {
			final String name = inputObject.getAsString();
			@SuppressWarnings("unchecked") final Class<E> c = (Class<E>) TypeHelper.rawType(type);
			E e = valueOfOrNull(c, name);
			if (e == null)
				e = valueOfOrNull(c, name.toLowerCase());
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
		public JsonOutputValue write(E value) {
			return new JsonOutputValue(value.name());
		}
	}

	public static class OrdinalEnumTypeAdapter<E extends Enum<E>> implements JsonReadAdapter<E>,
			JsonWriteAdapter<E> {

		private OrdinalEnumTypeAdapter() {
		}

		@Override
		public E read(JsonInputValue inputObject, Type type) {

			@SuppressWarnings("unchecked") final Class<E> enumClass = (Class<E>) TypeHelper
					.rawType(type);
			return enumClass.getEnumConstants()[inputObject.getAsInt()];
		}

		@Override
		public JsonOutputValue write(E value) {
			return new JsonOutputValue(value.ordinal());
		}
	}
}
