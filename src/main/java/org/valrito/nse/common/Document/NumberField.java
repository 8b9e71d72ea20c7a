package org.valrito.nse.common.Document;

import org.valrito.nse.client.retrieve.Query;

/**
 * Base of the fields holding a number, indexed as the matching Lucene numeric field. Numbers are
 * not highlighted.
 */
public abstract class NumberField extends AbstractField {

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
