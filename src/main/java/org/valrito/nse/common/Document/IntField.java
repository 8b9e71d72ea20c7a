package org.valrito.nse.common.Document;

/**
 * A field holding an Integer.
 */
public class IntField extends NumberField {

	@Override
	public boolean valueIsValid(Object value) {
		return value instanceof Integer;
	}
}
