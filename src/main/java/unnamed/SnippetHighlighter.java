/*
 * Marks query matches inside a text using the Lucene highlighter.
 */
package unnamed;

import java.io.IOException;
import java.io.Serializable;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.NullFragmenter;
import org.valrito.nse.client.retrieve.Query;

public final class SnippetHighlighter implements Serializable {
    public static String highlight(String text, Query query) throws IOException, InvalidTokenOffsetsException {
        Analyzer analyzer = (new AnalyzerProvider()).analyzerSource.createAnalyzer();
        Highlighter highlighter = query.createHighlighter(Query.queryTarget.HIGHLIGHT);
        // NullFragmenter keeps the whole text as one fragment, so the result is the full marked-up
        // text.
        highlighter.setTextFragmenter(new NullFragmenter());
        String bestFragment = highlighter.getBestFragment(analyzer, "", text);
        // getBestFragment returns null when no query term scores, and the original text is
        // returned unchanged.
        return bestFragment != null ? bestFragment : text;
    }
}
