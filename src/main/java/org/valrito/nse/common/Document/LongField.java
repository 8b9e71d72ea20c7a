package org.valrito.nse.common.Document;

import org.valrito.nse.client.retrieve.Query;

/**
 * A field holding a Long, indexed as a Lucene LongField. Numbers are not highlighted.
 */
public class LongField extends AbstractField {

	@Override
	public boolean valueIsValid(Object value) {
		return value instanceof Long;
	}

	@Override
	public void setHighlightValue(String value) {
		this.highlightValue = value;
	}

	@Override
	public String getHighlightValue(Query query, Object fieldValue, String highlightStartTag, String highlightEndTag) {
		throw new UnsupportedOperationException("Numbers are not highlighted");
	}

	@Override
	public String getExactHighlightValue(Query query, Object fieldValue, String highlightStartTag, String highlightEndTag) {
		throw new UnsupportedOperationException("Numbers are not highlighted");
	}
}
