package unnamed;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

/** Styles a parsed story's text by the name of its element or format class. */
public final class TagSpanner {
    private static TagSpanner instance;

    public static synchronized TagSpanner getInstance() {
        if (instance == null)
            instance = new TagSpanner();
        return instance;
    }

    /** Spans start..end in the style named; false when the name has no style. */
    public boolean applySpan(SpannableStringBuilder text, String name, int start, int end, int flags) {
        switch (name.toLowerCase()) {
            case "b":
            case "bold":
            case "strong":
                text.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
                return true;
            case "i":
            case "italic":
            case "em":
                text.setSpan(new StyleSpan(Typeface.ITALIC), start, end, flags);
                return true;
            case "u":
            case "underline":
                text.setSpan(new UnderlineSpan(), start, end, flags);
                return true;
            case "s":
            case "strike":
                text.setSpan(new StrikethroughSpan(), start, end, flags);
                return true;
            case "sup":
                text.setSpan(new SuperscriptSpan(), start, end, flags);
                text.setSpan(new RelativeSizeSpan(0.7f), start, end, flags);
                return true;
            case "sub":
                text.setSpan(new SubscriptSpan(), start, end, flags);
                text.setSpan(new RelativeSizeSpan(0.7f), start, end, flags);
                return true;
            default:
                return false;
        }
    }
}
