package org.valrito.nse.common.Document;

/**
 * A field holding a Double.
 */
public class DoubleField extends NumberField {

	@Override
	public boolean valueIsValid(Object value) {
		return value instanceof Double;
	}
}
