/*
 * Declares a date field type. Its name gets a "[Date]_" prefix, and each of its value and
 * highlighting overrides throws UnsupportedOperationException, so the base class's
 * getHighlightValue() also throws for it.
 */
package org.valrito.nse.common.Document;

import org.valrito.nse.client.retrieve.Query;

import unnamed.StringBuilderFactory;

public class DateField extends AbstractField {

	/**
	 * AbstractDocument creates fields through this no-arg constructor.
	 */
	public DateField() {
	}

	@Override
	public boolean valueIsValid(Object value) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Object getValue() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setHighlightValue(String value) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getExactHighlightValue(Query query, Object fieldValue, String highlightStartTag, String highlightEndTag) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getHighlightValue(Query query, Object fieldValue, String highlightStartTag, String highlightEndTag) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * For example, a stored name "created" reads back as "[Date]_created". The prefix is added on
	 * every read rather than stored, so repeated calls never double it.
	 */
	@Override
	public String getName() {
		return StringBuilderFactory.create("[Date]_").append(name).toString();
	}
}
