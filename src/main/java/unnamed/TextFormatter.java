package unnamed;

import org.valrito.noorreader.app.Configuration;

/**
 * The older screens' name for the text helpers of {@link BidiClassifier}, with the forms they call
 * them in: digits and texts shaped for the app's language.
 */
public class TextFormatter extends BidiClassifier {

    /** Digits as the app's language writes them. */
    public static final int DEFAULT_NUMERALS = 0;

    /** Normalized text with the app language's digits. */
    public static final int DEFAULT_STYLE = 0;

    public static String localizeDigits(String text, int numerals) {
        return localizeDigits(text, Configuration.getInstance().getLanguage());
    }

    public static String format(String text, int style) {
        return localizeDigits(normalize(text), DEFAULT_NUMERALS);
    }
}
