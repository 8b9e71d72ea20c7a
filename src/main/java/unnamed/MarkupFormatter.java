/*
 * Converts a character sequence into Android Spanned text.
 */
package unnamed;

import android.text.Spanned;

public interface MarkupFormatter {
    Spanned toSpanned(CharSequence charSequence);
}
