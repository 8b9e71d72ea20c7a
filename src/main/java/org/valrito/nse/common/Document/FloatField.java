package org.valrito.nse.common.Document;

/**
 * A field holding a Float.
 */
public class FloatField extends NumberField {

	@Override
	public boolean valueIsValid(Object value) {
		return value instanceof Float;
	}
}
