package unnamed;

import org.apache.lucene.analysis.ar.ArabicNormalizer;
import org.apache.lucene.analysis.fa.PersianNormalizer;

/**
 * Brings text to the form the index holds: lower case, one form of each Arabic and Persian letter
 * (Lucene's Arabic and Persian normalizers), no diacritics or tatweel. The index analyzer runs
 * every token through it, so query words normalized here meet the indexed ones.
 */
public final class TextNormalizer {
    private static final ArabicNormalizer ARABIC = new ArabicNormalizer();
    private static final PersianNormalizer PERSIAN = new PersianNormalizer();

    /** Normalizes the first len chars of s in place and returns their new length. */
    public static int normalize(char[] s, int len) {
        for (int i = 0; i < len; i++) {
            s[i] = Character.toLowerCase(s[i]);
        }
        return PERSIAN.normalize(s, ARABIC.normalize(s, len));
    }
}
