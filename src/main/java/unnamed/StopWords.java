package unnamed;

import java.util.ArrayList;

import org.apache.lucene.analysis.fa.PersianAnalyzer;

/**
 * Words too common to search for alone: Lucene's Persian stop list (308 words, in the form
 * TextNormalizer gives).
 */
public final class StopWords {
    public static final String[] words;

    static {
        ArrayList<String> list = new ArrayList<String>();
        for (Object w : PersianAnalyzer.getDefaultStopSet()) {
            list.add(new String((char[]) w));
        }
        words = list.toArray(new String[list.size()]);
    }
}
