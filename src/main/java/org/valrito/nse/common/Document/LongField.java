package org.valrito.nse.common.Document;

/**
 * A field holding a Long.
 */
public class LongField extends NumberField {

	@Override
	public boolean valueIsValid(Object value) {
		return value instanceof Long;
	}
}
