/*
 * Defines a free-text field type that accepts only String values. Unlike StringField, both
 * highlight methods first switch the fragmenter on the passed Query object, SUMMERIZE for
 * summaries and EXACT for exact matches. That setting stays on the query after the call. In both
 * methods, the highlighter or highlight text comes from the query or from SnippetHighlighter
 * rather than from the tag arguments.
 */
package org.valrito.nse.common.Document;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.valrito.nse.client.retrieve.Query;

import unnamed.SnippetHighlighter;
import unnamed.AnalyzerProvider;

public class TextField extends AbstractField {

    /**
     * One instance per field, reused by every exact highlight call on that field.
     */
    private SnippetHighlighter exactHighlighter = new SnippetHighlighter();

    public TextField() {
    }

    @Override
    public boolean valueIsValid(Object value) {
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
        // Sets the fragmenter for the SEARCH target, while the highlighter on the next line is
        // built for the HIGHLIGHT target. The tag arguments are not used.
        query.setFragmenter(Query.FragmenterState.SUMMERIZE, Query.queryTarget.SEARCH);
        Highlighter highlighter = query.createHighlighter(Query.queryTarget.HIGHLIGHT);
        AnalyzerProvider sap = new AnalyzerProvider();
        Analyzer analyzer = sap.analyzerSource.createAnalyzer();
        // Returns null when no fragment matches, and the base class passes that null on.
        return highlighter.getBestFragment(analyzer, this.getName(), (String) fieldValue);
    }

    @Override
    public String getExactHighlightValue(Query query, Object fieldValue, String highlightStartTag, String highlightEndTag) throws IOException, InvalidTokenOffsetsException {
        // Puts the query into EXACT mode before the shared highlighter reads it; the tag arguments
        // are ignored here as well.
        query.setFragmenter(Query.FragmenterState.EXACT, Query.queryTarget.SEARCH);
        return this.exactHighlighter.highlight((String) fieldValue,query);
    }
}
