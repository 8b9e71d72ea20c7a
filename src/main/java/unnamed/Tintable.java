/*
 * Declares three tint setters: a color state list, a single color, and a Porter-Duff blend mode.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface Tintable {
    void setTintList(ColorStateList tint);

    void setTint(int tintColor);

    void setTintMode(PorterDuff.Mode tintMode);
}
