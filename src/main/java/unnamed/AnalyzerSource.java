/*
 * Builds a new Lucene 4.7 analyzer whose chain is a StandardTokenizer feeding one anonymous
 * filter; the filter passes each token on after rewriting its characters with TextNormalizer, and
 * ends the stream when the tokenizer does.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.util.Version;

/**
 * Makes the analyzer the index is written, searched and highlighted with: words as the standard
 * tokenizer splits them, each normalized by TextNormalizer.
 */
public final class AnalyzerSource {

    public Analyzer createAnalyzer() {
        return new Analyzer() {
            @Override
            protected TokenStreamComponents createComponents(String fieldName, Reader reader) {
                Tokenizer source = new StandardTokenizer(Version.LUCENE_47, reader);
                return new TokenStreamComponents(source, new TokenFilter(source) {
                    // The attribute is shared with the tokenizer, so edits here change the token
                    // later stages see.
                    private final CharTermAttribute term = addAttribute(CharTermAttribute.class);

                    @Override
                    public boolean incrementToken() throws IOException {
                        if (!input.incrementToken()) {
                            return false;
                        }
                        // normalize rewrites the term's own buffer and returns the length to keep,
                        // which setLength applies.
                        term.setLength(TextNormalizer.normalize(term.buffer(), term.length()));
                        return true;
                    }
                });
            }
        };
    }
}
