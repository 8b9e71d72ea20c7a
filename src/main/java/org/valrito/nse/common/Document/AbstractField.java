/*
 * Holds one document field's index settings, its value, and the query used to highlight it.
 * Subclasses choose which values set accepts and produce the highlighted fragments. The base class
 * requires setQuery to be called first, rejects a null value, calls the subclass with a fixed span
 * start tag, and then merges adjacent highlighted spans.
 */
package org.valrito.nse.common.Document;

import java.io.IOException;
import java.io.Serializable;

import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.valrito.nse.client.retrieve.Query;

/**
 * Abstract field in document that provide general method
 *
 */
public abstract class AbstractField implements Serializable {

	public String name;
	public AbstractDocument.FieldPrurality prurality;
	public double indexTimeBoost;
	public double queryTimeBoost;
	public boolean highlightState;
	public Object highlightValue;
	public boolean facetState;
	public boolean snippetSource;
	/**
	 * Changed only through set, and only when valueIsValid accepts the new value.
	 */
	public Object value;
	public boolean store;
	public String highlightStart = "<span>";
	public String highlightEnd = "</span>";
	/**
	 * Filled by setQuery; both string-argument highlight methods throw until it is set.
	 */
	private Query query;

	public abstract boolean valueIsValid(Object value);

	public Object getValue() {
		return this.value;
	}

	/**
	 * A rejected value is ignored and the previous value is kept; for example, set(5) on a
	 * StringField leaves its value unchanged.
	 */
	public void set(Object value) {
		if (valueIsValid(value)) {
			this.value = value;
		}
	}

	/**
	 * Joins neighbouring hits into one span. For example, "<span id=…>new</span> <span
	 * id=…>york</span>" becomes "<span id=…>new york</span>". The merge relies on the start tag
	 * being exactly the one the highlight methods pass.
	 */
	public String replaceMedianHightlightTags(String highlightedValue) {
		return highlightedValue.replace("</span> <span id=\"__lucene__highlight__\">", " ");
	}

	/**
	 * The subclass result must be non-null here, because it goes straight into the merge without a
	 * check.
	 */
	public String getExactHighlightValue(String fieldValue) throws Exception {
		if (query == null) {
			throw new Exception("The Query Variable Is Null");
		}

		if (fieldValue == null) {
			throw new Exception("The Value Variable Is Null");
		}

		String highlightValue = getExactHighlightValue(query, fieldValue, "<span id=\"__lucene__highlight__\">", "</span>");
		highlightValue = replaceMedianHightlightTags(highlightValue);
		return highlightValue;
	}

	public abstract String getExactHighlightValue(Query query, Object fieldValue, String highlightStartTag, String highlightEndTag) throws IOException, InvalidTokenOffsetsException;

	public String getHighlightValue(String fieldValue) throws Exception {
		if (query == null) {
			throw new Exception("The Query Variable Is Null");
		}

		if (fieldValue == null) {
			throw new Exception("The Value Variable Is Null");
		}

		String highlightValue = getHighlightValue(query, fieldValue, "<span id=\"__lucene__highlight__\">", "</span>");
		// A null result, meaning no fragment was produced, is passed back to the caller unchanged.
		if (highlightValue != null) {
			highlightValue = replaceMedianHightlightTags(highlightValue);
		}
		return highlightValue;
	}

	public abstract String getHighlightValue(Query query, Object fieldValue, String highlightStartTag, String highlightEndTag) throws IOException, InvalidTokenOffsetsException;

	/**
	 * Casts the stored value to String, so it works only for string-valued fields. It throws when
	 * the query is unset or the value is null.
	 */
	public Object getHighlightValue() throws Exception {
		return this.getHighlightValue((String) this.getValue());
	}

	public boolean store() {
		return this.store;
	}

	/**
	 * A null query is rejected with an exception, and the previously stored query is kept.
	 */
	public void setQuery(Query query) throws Exception {
		if (query != null) {

			getName();

			this.query = query;

		} else {
			throw new Exception("Query Is Null");
		}
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getHighlightState() {
		return this.highlightState;
	}

	public void setHighlightState(boolean highlightState) {
		this.highlightState = highlightState;
	}

	public void setIndexTimeBoost(double index_time_boost) {
		this.indexTimeBoost = index_time_boost;
	}

	public void setQueryTimeBoost(double query_time_boost) {
		this.queryTimeBoost = query_time_boost;
	}

	public abstract void setHighlightValue(String value);

	public boolean getFacetState() {
		return this.facetState;
	}

	public void setFacetState(boolean facetState) {
		this.facetState = facetState;
	}

	public boolean getSnippetSource() {
		return this.snippetSource;
	}

	public void setSnippetSource(boolean snippetSource) {
		this.snippetSource = snippetSource;
	}

	public void setPrurality(AbstractDocument.FieldPrurality fieldValue) {
		this.prurality = fieldValue;
	}

	public void setStore(boolean value) {
		this.store = value;
	}

	public void setHighlightBoundries(String start, String end) {
		this.highlightStart = start;
		this.highlightEnd = end;
	}
}
