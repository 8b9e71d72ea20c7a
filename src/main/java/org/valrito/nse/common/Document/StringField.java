/*
 * Defines a field type that accepts only String values. Summary highlighting scores the text with
 * Lucene's QueryTermScorer against the query's search query, and exact highlighting hands the text
 * and query to SnippetHighlighter.
 */
package org.valrito.nse.common.Document;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.QueryTermScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.valrito.nse.client.retrieve.Query;

import unnamed.AnalyzerProvider;
import unnamed.SnippetHighlighter;

public class StringField extends AbstractField {

	@Override
	public boolean valueIsValid(Object value) {
		// A null value throws NullPointerException here, so set(null) fails instead of being
		// ignored.
		return value.getClass().equals(String.class);
	}

	@Override
	public Object getValue() {
		return this.value;
	}

	@Override
	public void setHighlightValue(String value) {
		this.highlightValue = value;
	}

	@Override
	public String getHighlightValue(Query query, Object fieldValue, String highlightStartTag, String highlightEndTag) throws IOException, InvalidTokenOffsetsException {
		// Wraps each scored term in the given tags; the base class passes its span tags.
		SimpleHTMLFormatter formatter = new SimpleHTMLFormatter(highlightStartTag, highlightEndTag);
		Highlighter highlighter = new Highlighter(formatter, new QueryTermScorer(query.getSearchQuery()));
        AnalyzerProvider ap=new AnalyzerProvider();
        Analyzer analyzer=ap.analyzerSource.createAnalyzer();
        // Analyzes the text under getName as the field name and returns the best-scoring fragment,
        // or null when no query term occurs in it.
        return highlighter.getBestFragment(analyzer, this.getName(), (String) fieldValue);
    }

    @Override
    public String getExactHighlightValue(Query query, Object fieldValue, String highlightStartTag, String highlightEndTag) throws IOException, InvalidTokenOffsetsException {
        SnippetHighlighter sh=new SnippetHighlighter();
        // The tag arguments are not used; the markup comes from SnippetHighlighter.
        return sh.highlight((String)fieldValue,query);
    }
}
