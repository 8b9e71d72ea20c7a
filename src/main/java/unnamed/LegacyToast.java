/*
 * Deprecated LegacyToastBase subtype that passes 0 as the second constructor argument.
 */
package unnamed;

import android.content.Context;

@Deprecated
public final class LegacyToast extends LegacyToastBase {

    public LegacyToast(Context context) {
        super(context, 0);
    }
}
