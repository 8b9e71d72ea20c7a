/*
 * Deprecated zj subclass that passes the context and 0 to the superclass constructor.
 */
package unnamed;

import android.content.Context;

@Deprecated
public final class LegacyDialog extends zj {
    public LegacyDialog(Context context) {
        super(context, 0);
    }
}
